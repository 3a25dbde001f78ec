/*
 * Shows the payment code screen, first checking for a logged-in user and then fetching payment
 * tokens, refreshing the app constants, user and permission state through LevelUpWorkerFragment
 * requests. Control runs from onSecureCreate through the logged-out check loader into
 * PaymentTokenFetchCallback, whose onRequestReady starts the token request with a
 * PaymentTokenRefreshCallback. The nested tip selector fragments hand each chosen tip to the code
 * fragment, which they find by the LevelUpCodeFragmentImpl class name. Screens this activity
 * launches for a result close it too when they return RESULT_CANCELED.
 */
package com.meldelia.levelup.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.WindowManager;

import com.meldelia.levelup.core.model.tip.PercentageTip;
import com.meldelia.levelup.core.model.tip.Tip;
import com.meldelia.levelup.core.model.tip.USCentTip;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.ServerUrls;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.net.request.factory.AppConstantsRequestFactory;
import com.meldelia.levelup.core.net.request.factory.PermissionStateRequestFactory;
import com.meldelia.levelup.core.storage.provider.AppConstantsUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentUriResolver;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.BuildVersions;
import com.meldelia.levelup.core.util.DeviceFlags;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractPaymentTokenRefreshCallback;
import com.meldelia.levelup.ui.callback.AppConstantsRefreshCallback;
import com.meldelia.levelup.ui.callback.PermissionsRequestLaunchCallback;
import com.meldelia.levelup.ui.callback.UserRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractLevelUpCodeFragment;
import com.meldelia.levelup.ui.fragment.ContentListener;
import com.meldelia.levelup.ui.fragment.CrashlyticsUserInfoSetupFragment;
import com.meldelia.levelup.ui.fragment.FragmentStateListener;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.tip.AbstractGenericTipSelectorFragment;
import com.meldelia.levelup.ui.fragment.tip.AbstractKeypadTipSelectorFragment;
import com.meldelia.levelup.ui.fragment.tip.AbstractSeekbarTipSelectorFragment;
import com.meldelia.levelup.ui.fragment.tip.AbstractTipSelectorFragment;
import com.meldelia.levelup.ui.fragment.tip.CustomTipSelectorFragment;
import com.meldelia.levelup.ui.loader.PaymentTokenLoaderCallbacks;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.LevelUpKeyProvider;
import com.meldelia.levelup.ui.util.RequestCode;
import com.meldelia.levelup.ui.util.SessionUtils;

/**
 * Main interface for viewing barcode and payment token information.
 */
public class LevelUpCodeActivity extends AbstractSecureLevelUpActivity {

    /**
     * A {@link CustomTipSelectorFragment} implementation that passes the selected tip to the code
     * fragment.
     */
    public static final class CustomTipSelectorFragmentImpl extends CustomTipSelectorFragment {

        /**
         * Forwards the chosen amount to the code fragment after the base class records it, so the
         * code fragment must already be attached under the LevelUpCodeFragmentImpl class name.
         */
        @Override
        public final void setTipAmount(final int tipAmountCents) {
            super.setTipAmount(tipAmountCents);
            final AbstractLevelUpCodeFragment fragment =
                    (AbstractLevelUpCodeFragment) getFragmentManager().findFragmentByTag(LevelUpCodeFragmentImpl.class
                            .getName());
            // The same integer is read as a percentage only while percent tipping is on and the
            // custom amount field is hidden; otherwise it is taken as cents.
            boolean validEdit =
                    percentTipping
                            && customAmountEdit.getVisibility() != View.VISIBLE;
            // For example, a value of 15 becomes PercentageTip(15) with percent tipping on and the
            // custom field hidden, but USCentTip(15) once the custom field is visible.
            fragment.setTip(validEdit ? new PercentageTip(tipAmountCents)
                    : new USCentTip(tipAmountCents));
        }
    }

    /**
     * A {@link AbstractKeypadTipSelectorFragment} implementation that passes the selected tip to
     * the code fragment. Also, moves the barcode UI.
     */
    @Deprecated
    public static final class DollarTipSelectorFragmentImpl extends
            AbstractKeypadTipSelectorFragment {

        /**
         * Slides the code fragment's view up by its own height while the keypad is shown and back
         * to its resting place when the keypad is hidden.
         */
        @Override
        public final void onKeypadVisibilityChanged(final int newVisibility) {
            final Fragment levelUpFragment =
                    getFragmentManager().findFragmentByTag(LevelUpCodeFragmentImpl.class
                            .getName());
            // A missing code fragment or a fragment with no view yet means there is nothing to
            // move.
            if (null == levelUpFragment) {
                return;
            }
            final View fragmentView = levelUpFragment.getView();
            if (null != fragmentView) {
                // With a view 400 pixels high, a visible keypad animates translationY to -400, and
                // any other visibility animates it back to 0.
                ObjectAnimator.ofFloat(
                        fragmentView,
                        "translationY",
                        newVisibility == View.VISIBLE ? -fragmentView.getHeight()
                                : 0).setDuration(
                        getResources().getInteger(
                                R.integer.levelup_short_animation_time)).start();
            }
        }

        @Override
        public final void setTipAmount(final int tipAmountCents) {
            super.setTipAmount(tipAmountCents);
            final AbstractLevelUpCodeFragment fragment =
                    (AbstractLevelUpCodeFragment) getFragmentManager().findFragmentByTag(LevelUpCodeFragmentImpl.class
                            .getName());
            // This selector always reports cents, so the value is wrapped as a USCentTip with no
            // percentage check.
            fragment.setTip(new USCentTip(tipAmountCents));
        }
    }

    /**
     * A {@link AbstractSeekbarTipSelectorFragment} implementation that passes the selected tip to
     * the code fragment.
     */
    @Deprecated
    public static final class TipSelectorFragmentImpl extends AbstractSeekbarTipSelectorFragment {

        /**
         * Wraps the seek bar's integer as a percentage tip.
         */
        @Override
        public final Tip<PercentageTip> createTip(final int percentage) {
            return new PercentageTip(percentage);
        }

        @Override
        public final void setTipAmount(final int tipAmountCents) {
            super.setTipAmount(tipAmountCents);
            final AbstractLevelUpCodeFragment fragment =
                    (AbstractLevelUpCodeFragment) getFragmentManager().findFragmentByTag(LevelUpCodeFragmentImpl.class
                            .getName());
            // The amount from this selector is passed to the code fragment as a percentage,
            // through createTip.
            fragment.setTip(createTip(tipAmountCents));
        }
    }

    /**
     * A {@link AbstractLevelUpCodeFragment} implementation.
     */
    public static final class LevelUpCodeFragmentImpl extends AbstractLevelUpCodeFragment {

    }

    /**
     * A {@link AbstractPaymentTokenRefreshCallback} subclass for use with
     * {@link LevelUpCodeActivity}, that uses "not payment eligible" activity if necessary.
     */
    public static final class PaymentTokenRefreshCallback
    extends AbstractPaymentTokenRefreshCallback {

        /**
         * {@link Parcelable.Creator} to inflate an instance of this class from a {@link Parcel}.
         */
        public static final Parcelable.Creator<PaymentTokenRefreshCallback> CREATOR =
                createCreator(PaymentTokenRefreshCallback.class);

        /**
         * Whether payment token retry is disabled in this client.
         */
        private final boolean retryDisabled;

        /**
         * @param originatingRequest see
         *            {@link AbstractPaymentTokenRefreshCallback#AbstractPaymentTokenRefreshCallback(AbstractRequest, String)}.
         * @param fragmentTag see
         *            {@link AbstractPaymentTokenRefreshCallback#AbstractPaymentTokenRefreshCallback(AbstractRequest, String)}.
         * @param isRetryDisabled {@code true} if retry of this request is disabled; {@code null}
         *            is treated as {@code false}.
         */
        public PaymentTokenRefreshCallback(final AbstractRequest originatingRequest,
                final String fragmentTag,
                final Boolean isRetryDisabled) {
            // The base class keeps the request and the fragment tag; this class adds only the
            // retry flag.
            super(originatingRequest, fragmentTag);
            if (null == isRetryDisabled) {
                retryDisabled = false;
            } else {
                retryDisabled = isRetryDisabled.booleanValue();
            }
        }

        /**
         * @param in a {@link Parcel} that was previously written with
         *            {@link #writeToParcel(Parcel, int)}.
         */
        public PaymentTokenRefreshCallback(final Parcel in) {
            // The base fields are read first and the retry byte last, the same order writeToParcel
            // writes them; changing one order without the other would corrupt the restored state.
            super(in);
            // A byte of 1 restores true and any other value restores false.
            retryDisabled = 1 == in.readByte();
        }

        /**
         * Deliberately does nothing when the request starts.
         */
        @Override
        public final void onRequestStarted(final FragmentActivity loaderContext) {

        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (retryDisabled ? 1 : 0));
        }

        /**
         * Ignores the response and the error kind, so retrying depends only on the flag fixed at
         * construction.
         */
        @Override
        public final boolean shouldRetry(final FragmentActivity loaderContext,
                final LevelUpResponse response,
                final boolean containsNodeErrorsOnly) {
            return !retryDisabled;
        }

        /**
         * A not-found status that carries errors sends the user to the not payment eligible screen
         * with the first error; every other failure gets the base class handling.
         */
        @Override
        public final void handleFailure(final FragmentActivity loaderContext,
                final LevelUpResponse response, final boolean isNodeErrorResponse) {
            // Both tests are needed, since the first error is read only when errors exist.
            if ((ResponseCode.ERROR_NOT_FOUND == response.status)
                    && response.hasErrors()) {
                // The cast assumes the loader context is a LevelUpCodeActivity, which holds
                // because only PaymentTokenFetchCallback in this activity creates this callback.
                final LevelUpCodeActivity activity =
                        (LevelUpCodeActivity) loaderContext;
                final Intent notPaymentEligible =
                        ActivityIntents
                                .getActivityIntent(activity,
                                        R.string.levelup_activity_not_payment_eligible);
                NotPaymentEligibleActivity.putError(notPaymentEligible,
                        response.errors
                                .get(0)
                                );
                // The result returns to onActivityResult, which finishes this activity if the user
                // cancels that screen.
                activity.startActivityForResult(notPaymentEligible,
                        RequestCode.NOT_PAYMENT_ELIGIBLE.code);
            } else {
                super.handleFailure(loaderContext, response, isNodeErrorResponse);
            }
        }
    }

    /**
     * {@link LoaderManager.LoaderCallbacks} for use with {@link #loggedOutLoaderId}.
     */
    private final class LoggedOutCheckCallbacks implements LoaderManager.LoaderCallbacks {
        /**
         * Receives a one-row count of stored users and decides between the logged-out landing page
         * and the payment token fetch.
         */
        @Override
        public final void onLoadFinished(
                final Loader loader, final Object data) {
            final Cursor cursor = (Cursor) data;
            // A finishing activity ignores the result, so no screen or request is started while it
            // closes.
            if (!isFinishing()) {
                // Arguments of a debug message.
                // A null cursor starts neither the landing page nor the token fetch, so the screen
                // stays as it is.
                if (null != cursor) {
                    /*
                     * If no user is logged in, show the logged out landing page. Otherwise,
                     * start fetching payment tokens.
                     */
                    cursor.moveToFirst();
                    // Reads the count from the _count column of the first row, so the cursor must
                    // carry the column requested in onCreateLoader.
                    final int numberOfUsers =
                            cursor.getInt(cursor
                                    .getColumnIndexOrThrow("_count"));
                    // A count of 0 means no user is stored; any count of 1 or more starts the
                    // token fetch.
                    if (0 == numberOfUsers) {
                        final Intent loggedOutLanding =
                                ActivityIntents
                                        .getActivityIntent(LevelUpCodeActivity.this,
                                                R.string.levelup_activity_logged_out_landing);
                        startActivityForResult(loggedOutLanding,
                                RequestCode.LOGGED_OUT_LANDING.code);
                    } else {
                        // restartLoader rather than initLoader, so a new fetch with fresh
                        // callbacks starts even when a loader with this ID already exists.
                        getSupportLoaderManager().restartLoader(paymentTokenLoaderId, null,
                                new PaymentTokenFetchCallback());
                    }
                }
            }
        }

        /**
         * Queries the user content URI for only the _count column, giving the row count that
         * onLoadFinished reads.
         */
        @Override
        public final Loader<Cursor> onCreateLoader(final int id,
                final Bundle args) {
            final Uri userUri = ContentUriBuilder.getUri(getApplicationContext());
            return new CursorLoader(
                    getApplicationContext(), userUri,
                    new String[] {
                        "_count"
                    }, null,
                    null, null);
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }
    }

    /**
     * {@link PaymentTokenLoaderCallbacks} that launches the not payment eligible activity.
     */
    private final class PaymentTokenFetchCallback extends
            PaymentTokenLoaderCallbacks {

        public PaymentTokenFetchCallback() {
            super(LevelUpCodeActivity.this);
        }

        /**
         * Requests are refused once the activity is finishing.
         */
        @Override
        protected final boolean isRequestAllowed() {
            return !LevelUpCodeActivity.this.isFinishing();
        }

        /**
         * Opens the not payment eligible screen with no error, in contrast to
         * PaymentTokenRefreshCallback, which passes the server's first error.
         */
        @Override
        protected final void onPaymentDisabled() {
            final Intent intent =
                    ActivityIntents.getActivityIntent(
                            LevelUpCodeActivity.this,
                            R.string.levelup_activity_not_payment_eligible);
            NotPaymentEligibleActivity.putError(
                    intent, null);
            LevelUpCodeActivity.this.startActivityForResult(intent,
                    RequestCode.NOT_PAYMENT_ELIGIBLE.code);
        }

        /**
         * Starts the payment token request, an optional user refresh and a permission state check,
         * each through a LevelUpWorkerFragment.
         */
        @Override
        protected final void onRequestReady(
                final Boolean isRetryDisabled,
                final AbstractRequest request) {
            // The callback is tagged with its class name, so each new fetch uses that same tag.
            final String tag =
                    PaymentTokenRefreshCallback.class.getName();
            final PaymentTokenRefreshCallback callback =
                    new PaymentTokenRefreshCallback(request, tag,
                            isRetryDisabled);
            final FragmentManager fragmentManager =
                    ArgumentUtils.checkNotNull(LevelUpCodeActivity.this.getSupportFragmentManager());
            final Uri uri = ContentUriResolver.getContentUri(
                    LevelUpCodeActivity.this.getApplicationContext());
            // restartRequest is used for all three requests here, so a request already running
            // under the same callback is started again rather than kept.
            LevelUpWorkerFragment.restartRequest(fragmentManager, request,
                    callback, uri, null,
                    null);
            // The user refresh runs only when getAuthState() returns 3; the permission check below
            // runs in every case.
            if (3 == LevelUpCodeActivity.this.getAuthState()) {
                // Also refresh the cached user.
                final AbstractRequest userRequest = new AccessTokenRequest(
                        LevelUpCodeActivity.this.getApplicationContext(),
                        new AccessTokenCacheRetriever())
                        .newUserRequest();
                final UserRefreshCallback userCallback =
                        new UserRefreshCallback(userRequest,
                                UserRefreshCallback.class.getName());
                // Results are stored under the user content URI, the same URI the logged-out check
                // queries.
                LevelUpWorkerFragment.restartRequest(
                        ArgumentUtils.checkNotNull(LevelUpCodeActivity.this.getSupportFragmentManager()),
                        userRequest, userCallback, ContentUriBuilder
                                .getUri(LevelUpCodeActivity.this.getApplicationContext()),
                        null,
                        null);
            }
            /*
             * Check the permission state.
             */
            final AbstractRequest permissionStateRequest = new PermissionStateRequestFactory(
                    LevelUpCodeActivity.this.getApplicationContext(),
                    new AccessTokenCacheRetriever())
                    .newPermissionStateRequest();
            // This call passes only the manager, request and callback, with no content URI.
            LevelUpWorkerFragment.restartRequest(
                    ArgumentUtils.checkNotNull(LevelUpCodeActivity.this.getSupportFragmentManager()),
                    permissionStateRequest, new PermissionsRequestLaunchCallback());
        }
    }

    /**
     * Loader ID for the query that determines whether a user is logged in.
     */
    private static final int loggedOutLoaderId = IdGenerator.generateId();

    /**
     * Loader ID for fetching payment tokens.
     */
    private static final int paymentTokenLoaderId = IdGenerator.generateId();

    /**
     * Sets window security flags and the layout; the network work waits for onSecureCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE is added whenever the platform supports it and is removed again only when
        // the device override flag is set and SessionUtils reports an overriding activity.
        if (BuildVersions.isSecureFlagSupported()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            if (DeviceFlags.isSecureFlagOverridden
                    && null != SessionUtils.getOverridingActivity(getApplicationContext())) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        setContentView(R.layout.levelup_activity_code);
        setTitle(getString(R.string.levelup_title_code));
    }

    /**
     * Runs the startup work in order: an optional Crashlytics fragment, an app initialize
     * broadcast, an app constants request and finally the logged-out check that leads into the
     * payment token fetch.
     */
    @Override
    protected final void onSecureCreate() {
        super.onSecureCreate();

        // The Crashlytics setup fragment is added only when the boolean resource enables it.
        if (getResources().getBoolean(R.bool.levelup_is_crashlytics_enabled)) {
            final FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .add(
                            new CrashlyticsUserInfoSetupFragment(),
                            CrashlyticsUserInfoSetupFragment.class
                                    .getName()).commit();
        }

        /*
         * Broadcast that the app is initializing.
         */
        final Intent appData =
                new Intent("com.meldelia.levelup.core.intent.action.APP_INITIALIZE");
        // Limiting the broadcast to this package keeps it from reaching receivers in other apps.
        appData.setPackage(getPackageName());
        sendBroadcast(appData);

        /*
         * Fetch the current app's constants.
         */
        final AppConstantsRequestFactory appRequestFactory =
                new AppConstantsRequestFactory(this,
                        new AccessTokenCacheRetriever());
        // The app ID from LevelUpKeyProvider is cast to int for the request factory, so only its
        // low 32 bits are sent.
        final AbstractRequest request =
                appRequestFactory.newAppConstantsRequest(
                        ServerUrls.getBaseUrl(this), (int) LevelUpKeyProvider
                                .getAppId(this));
        final AppConstantsRefreshCallback callback =
                new AppConstantsRefreshCallback(request,
                        AppConstantsRefreshCallback.class.getName());
        // startRequest, unlike restartRequest, is used for the app constants fetch.
        LevelUpWorkerFragment.startRequest(getSupportFragmentManager(),
                request, callback, AppConstantsUriBuilder.build(getApplicationContext()),
                null, null);

        // Starts the chain that ends in the payment token fetch; see LoggedOutCheckCallbacks.
        getSupportLoaderManager().restartLoader(loggedOutLoaderId, null, new LoggedOutCheckCallbacks());
    }

    /**
     * Results from the not payment eligible and logged-out landing screens close this activity
     * when canceled; all other request codes go to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (RequestCode.NOT_PAYMENT_ELIGIBLE.matches(requestCode)) {
            finishIfCanceled(resultCode);
        } else if (RequestCode.LOGGED_OUT_LANDING.matches(requestCode)) {
            finishIfCanceled(resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        final AbstractTipSelectorFragment fragment = getTipSelectorFragment();
        // The tip selector gets the back press first; the activity handles it only when no
        // selector is found or the selector leaves it unconsumed.
        if (null == fragment || !fragment.consumeBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Every touch or key interaction tells the code fragment its content changed.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        final ContentListener contentListener =
                (ContentListener) getSupportFragmentManager()
                        .findFragmentByTag(LevelUpCodeFragmentImpl.class
                                .getName());
        if (null != contentListener) {
            // Skipped when the code fragment is not attached.
            contentListener.onContentChanged();
        }
    }

    /**
     * Leaving the app, for example with the home button, resets any found tip selector to its
     * default tip.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        final AbstractGenericTipSelectorFragment fragment = getTipSelectorFragment();
        if (null != fragment) {
            fragment.selectDefaultTip();
        }
    }

    @Override
    protected final void onForegroundStateChanged(final boolean resume) {
        // Always passes false, whatever the argument.
        super.onForegroundStateChanged(false);
    }

    @Override
    protected final void onLockStateChanged(final boolean lock) {
        // The unlocked state is forwarded as the code fragment's has-results state. Nothing
        // happens when the fragment is not attached.
        final FragmentStateListener fragment =
                (FragmentStateListener) getSupportFragmentManager()
                        .findFragmentByTag(
                                LevelUpCodeFragmentImpl.class
                                        .getName());
        if (null != fragment) {
            fragment.setHasResults(!lock);
        }
    }

    /**
     * Returns the active tip selector fragment.
     */
    private AbstractGenericTipSelectorFragment getTipSelectorFragment() {
        // Finds only a selector registered under the TipSelectorFragmentImpl class name and
        // returns null when none is attached.
        return (AbstractGenericTipSelectorFragment) getSupportFragmentManager()
                .findFragmentByTag(TipSelectorFragmentImpl.class.getName());
    }

    /**
     * Finishes if the result code is {@link android.app.Activity#RESULT_CANCELED}.
     * 
     * @param resultCode the result code from onActivityResult.
     */
    private void finishIfCanceled(final int resultCode) {
        // Any other result code, such as RESULT_OK, leaves this activity open.
        if (Activity.RESULT_CANCELED == resultCode) {
            finish();
        }
    }
}

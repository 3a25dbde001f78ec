/*
 * Shows a payment code screen that holds one or two code pages in a ViewPager and keeps the
 * server-side payment preference in step with the page the user picks. Secure creation broadcasts
 * an initialize intent and requests app constants. It then counts the stored users: a count of
 * zero opens the logged-out landing screen, and any other count starts a refresh of the user,
 * permissions, payment methods and payment token. When the payment methods are refreshed, the
 * payment method loader fills the pager with two pages if a method exists, or one page otherwise.
 * Selecting a page submits a preference request, and a failed request flips the pager back; tip
 * selector fragments, found by tag, push tip amounts into the first code page.
 */
package com.meldelia.levelup.ui.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelia.levelup.core.model.PaymentPreference;
import com.meldelia.levelup.core.model.PaymentPreferenceType;
import com.meldelia.levelup.core.model.factory.json.PaymentPreferenceJsonFactory;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.model.tip.PercentageTip;
import com.meldelia.levelup.core.model.tip.Tip;
import com.meldelia.levelup.core.model.tip.USCentTip;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.ServerUrls;
import com.meldelia.levelup.core.net.request.factory.AppConstantsRequestFactory;
import com.meldelia.levelup.core.net.request.factory.PaymentMethodRequestFactory;
import com.meldelia.levelup.core.net.request.factory.PaymentPreferenceRequestFactory;
import com.meldelia.levelup.core.net.request.factory.PermissionStateRequestFactory;
import com.meldelia.levelup.core.net.request.factory.UserRequestFactory;
import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.core.storage.provider.AppConstantsUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentUriResolver;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.BuildVersions;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.DeviceFlags;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.callback.AbstractPaymentTokenRefreshCallback;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.callback.AppConstantsRefreshCallback;
import com.meldelia.levelup.ui.callback.PaymentMethodRefreshCallback;
import com.meldelia.levelup.ui.callback.PermissionsRequestLaunchCallback;
import com.meldelia.levelup.ui.callback.UserRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractLevelUpCodeFragment;
import com.meldelia.levelup.ui.fragment.CrashlyticsUserInfoSetupFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.UserInteractionFragment;
import com.meldelia.levelup.ui.fragment.dialog.ProgressDialogFragment;
import com.meldelia.levelup.ui.fragment.tip.AbstractKeypadTipSelectorFragment;
import com.meldelia.levelup.ui.fragment.tip.AbstractSeekbarTipSelectorFragment;
import com.meldelia.levelup.ui.fragment.tip.AbstractTipSelectorFragment;
import com.meldelia.levelup.ui.loader.PaymentMethodLoader;
import com.meldelia.levelup.ui.loader.PaymentTokenLoaderCallbacks;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.LevelUpKeyProvider;
import com.meldelia.levelup.ui.util.RequestCode;
import com.meldelia.levelup.ui.util.SessionUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.lang.ref.WeakReference;

/**
 * Static nested callbacks reach this activity only by casting the FragmentActivity they receive,
 * so they depend on this class being the host that starts their requests.
 */
public class LevelUpCodeActivityB extends AbstractSecureLevelUpActivity {

    /**
     * state representing whether the toggle code overlay has been shown.
     */
    public static final String toggleCodeOverlayShownKey =
            LevelUpCodeActivityB.class.getName() + ".toggle_code_overlay_shown";

    /**
     * state representing the PaymentMethod being used to generate codes
     */
    public static final String paymentMethodStateKey =
            ExtraKeys.getExtraKey(LevelUpCodeActivityB.class, "payment_method");

    /**
     * the refresh loader ID - used for the task that refreshes the user's data and payment token
     */
    public static final int refreshLoaderId = IdGenerator.generateId();

    /**
     * the loader ID for the cursor which helps to identify if the user is logged in or not
     */
    public static final int loggedOutCheckLoaderId = IdGenerator.generateId();

    /**
     * id for the payment method loader
     */
    public static final int paymentMethodLoaderId = IdGenerator.generateId();

    /*
     * views that need to be changed during animation
     */
    View backgroundView;

    /**
     * Label under the pager; showSingleCodeLabel and showTwoCodeLabel swap its text and top icon
     * together, so the two always match the current page.
     */
    TextView scanCodeText;

    /**
     * Read directly by the nested tip selector fragments and by the static callbacks through a
     * cast of the activity; its adapter stays null until the payment method loader finishes.
     */
    protected ViewPager viewPager;

    /*
     * the callback for page changes
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();

    /**
     * the currently loaded payment method, used when updating the payment preference
     */
    private AbstractPaymentMethod paymentMethod;

    /**
     * keeps track of whether the code is visible or not
     */
    private boolean codeVisible = true;

    /*
     * show the progress spinner if refreshing
     */
    ProgressDialogFragment progressDialog;

    /**
     * Always passes false to the superclass, whatever value the caller gives; the method is final,
     * so subclasses cannot change this.
     */
    @Override
    protected final void onForegroundStateChanged(final boolean isLevelUpAppInForeground) {
        super.onForegroundStateChanged(false);
    }

    /**
     * The flag is stored as well as pushed to the pages, so fragments that the adapters create
     * later start with the same visibility as the ones already shown.
     */
    @Override
    protected final void onLockStateChanged(final boolean locked) {
        codeVisible = !locked;
        // Before the payment method loader finishes there is no adapter, so only the field changes
        // and the loop is skipped.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            // Both adapters cache their fragments, so getItem here returns the existing page
            // instances, and the cast holds because both adapters create only
            // LevelUpCodeFragmentImpl.
            for (int i = 0; i < adapter.getCount(); i++) {
                ((AbstractLevelUpCodeFragment) adapter.getItem(i)).setCodeVisible(!locked);
            }
        }
    }

    /**
     * Runs the startup chain: optional crash-reporting fragment, initialize broadcast, app
     * constants request, then the stored-user count that decides between the landing screen and
     * the refresh.
     */
    @Override
    protected final void onSecureCreate() {
        super.onSecureCreate();

        // The user-info fragment is added only when the boolean resource turns crash reporting on;
        // it is added without a view under its class name as tag.
        if (getResources().getBoolean(AppResources.BoolIds.levelup_is_crashlytics_enabled)) {
            getSupportFragmentManager().beginTransaction()
                    .add(new CrashlyticsUserInfoSetupFragment(),
                            CrashlyticsUserInfoSetupFragment.class.getName()).commit();
        }

        Intent intent = new Intent("com.meldelia.levelup.core.intent.action.APP_INITIALIZE");
        // Restricting the broadcast to this package means only receivers inside the app get the
        // initialize action.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // The app constants result is stored under the AppConstantsUriBuilder URI; the callback is
        // keyed by its class name, so the worker fragment can tell it apart from the other
        // requests it runs.
        AccessTokenCacheRetriever retriever = new AccessTokenCacheRetriever();
        AppConstantsRequestFactory requestFactory =
                new AppConstantsRequestFactory(this, retriever);
        AbstractRequest appConstantsRequest =
                requestFactory.newAppConstantsRequest(ServerUrls.getBaseUrl(this),
                        (int) LevelUpKeyProvider.getAppId(this));
        AppConstantsRefreshCallback callback = new
                AppConstantsRefreshCallback(
                appConstantsRequest, AppConstantsRefreshCallback.class.getName());

        LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), appConstantsRequest,
                callback, AppConstantsUriBuilder.build(getApplicationContext()), null, null);

        /*
         * Check the stored users: if there are none, show the logged-out landing screen,
         * otherwise kick off the refresh task.
         */

        getSupportLoaderManager()
                .restartLoader(loggedOutCheckLoaderId, null, new LoggedOutCheckLoaderCallbacks());
    }

    /**
     * Window flags and views are set up here, before onSecureCreate starts any loader that touches
     * viewPager.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BuildVersions.isSecureFlagSupported()) {
            // FLAG_SECURE keeps the code out of screenshots and the recent-apps thumbnail on
            // versions that support it.
            getWindow().addFlags(LayoutParams.FLAG_SECURE);

            // The flag is removed again only when the device override is on and a session
            // overriding activity is present; both conditions must hold.
            if (DeviceFlags.isSecureFlagOverridden &&
                    null != SessionUtils
                            .getOverridingActivity(getApplicationContext())) {
                getWindow().clearFlags(LayoutParams.FLAG_SECURE);
            }
        }

        setTitle(getString(AppResources.StringIds.levelup_title_code));
        // The layout must be set before the ViewFinder lookups below, or they would find no views.
        setContentView(AppResources.LayoutIds.levelup_activity_code_b);

        backgroundView = ViewFinder.findViewById(this, AppResources.IdResources.code_screen_background);
        scanCodeText = (TextView) ViewFinder.findViewById(this, AppResources.IdResources.scan_code_text);
        viewPager = (ViewPager) ViewFinder.findViewById(this, AppResources.IdResources.view_pager);

        /*
         * set up the peeking for the two code version of the UI
         */

        // 16dp, adjusted for the screen resolution
        int swipePeekWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // With clipping to padding off, the neighbouring page is drawn inside the padding, so it
        // peeks in from the side. For example, at a density of 2, 16dp is 32px, which gives a 32px
        // page margin and 64px of padding on each side.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(swipePeekWidth);
        viewPager.setPadding(swipePeekWidth * 2, 0, swipePeekWidth * 2, 0);

        // A fresh start has no saved state, so paymentMethod stays null until the payment method
        // loader delivers one.
        if (null != savedInstanceState) {
            paymentMethod = savedInstanceState.getParcelable(paymentMethodStateKey);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The loaded method is saved so that, after recreation, PageChangeListener still has the
        // values it copies into a new payment preference.
        outState.putParcelable(paymentMethodStateKey, paymentMethod);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both the not-eligible screen and the logged-out landing screen close this activity when
        // they return RESULT_CANCELED; any other result keeps it open.
        if (RequestCode.NOT_PAYMENT_ELIGIBLE.matches(requestCode)) {
            finishIfCanceled(resultCode);
        } else if (RequestCode.LOGGED_OUT_LANDING.matches(requestCode)) {
            finishIfCanceled(resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Finish the activity if the started activity was canceled.
     *
     * @param resultCode The result code from the started activity.
     */
    private void finishIfCanceled(final int resultCode) {
        // Only RESULT_CANCELED finishes; RESULT_OK or a custom code leaves the code screen
        // showing.
        if (RESULT_CANCELED == resultCode) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // When the user leaves through home or a similar action, the tip selector, if present, is
        // reset to its default tip.
        super.onUserLeaveHint();
        final AbstractTipSelectorFragment fragment = (AbstractTipSelectorFragment)
                getSupportFragmentManager()
                        .findFragmentByTag(TipSelectorFragmentImpl.class.getName());
        if (null != fragment) {
            fragment.selectDefaultTip();
        }
    }

    @Override
    public void onBackPressed() {
        final AbstractTipSelectorFragment fragment = (AbstractTipSelectorFragment)
                getSupportFragmentManager()
                        .findFragmentByTag(TipSelectorFragmentImpl.class.getName());
        // The tip selector gets the first chance to consume the back press; the activity handles
        // it only when no selector exists or the selector declines.
        if (null == fragment || !fragment.consumeBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch is forwarded to each page; the cast assumes the code fragments implement
        // UserInteractionFragment. With no adapter yet, nothing is forwarded.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ((UserInteractionFragment) adapter.getItem(i)).onUserInteraction();
            }
        }
    }

    /**
     * Shows the "earn rewards and pay" label and brings the tip selector in.
     */
    private void showSingleCodeLabel() {
        // Page 0 is the paying code, so the pay label and icon are shown and the tip selector
        // fades in.
        scanCodeText.setText(AppResources.StringIds.levelup_scan_to_earn_rewards_and_pay);
        scanCodeText.setCompoundDrawablesWithIntrinsicBounds(0,
                AppResources.DrawableIds.levelup_ic_scan_code_pay, 0, 0);
        // commitAllowingStateLoss lets this run from loader and network callbacks that can arrive
        // after the activity saved its state.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .show(getTipSelectorFragment()).commitAllowingStateLoss();
    }

    /**
     * Shows the "earn rewards" label and takes the tip selector out.
     */
    private void showTwoCodeLabel() {
        // Page 1, and the single-page mode, use the rewards-only label, and the tip selector fades
        // out because no tip applies.
        scanCodeText.setText(AppResources.StringIds.levelup_scan_to_earn_rewards);
        scanCodeText.setCompoundDrawablesWithIntrinsicBounds(0,
                AppResources.DrawableIds.levelup_ic_scan_code_loyalty, 0, 0);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .hide(getTipSelectorFragment()).commitAllowingStateLoss();
    }

    /**
     * Shows the tutorial overlay once, remembering that it has been shown.
     */
    private void showTutorialIfNeeded() {
        // The preference is written right after the commit, so the overlay appears at most once
        // per stored preference, even if the user closes it at once.
        if (!PreferenceReader.getBoolean(this, toggleCodeOverlayShownKey, false)) {
            FullScreenTutorialDialogFragment fragment = new FullScreenTutorialDialogFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(fragment, FullScreenTutorialDialogFragment.class.getName())
                    .commitAllowingStateLoss();
            PreferenceReader.putBoolean(this, toggleCodeOverlayShownKey, true);
        }
    }

    /**
     * Loader callbacks for the user's payment method. Populates the viewpager with one or two
     * codes depending on whether a payment method was found.
     */
    final class PaymentMethodLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onLoadFinished(final Loader loader, final Object data) {
            // A non-null method means the user can pay, which gives two pages; a null one gives
            // the single-page layout.
            final AbstractPaymentMethod localData = (AbstractPaymentMethod) data;

            if (null != localData) {
                // Assigned before pageChangeListener is attached below, so PageChangeListener
                // never reads a null payment method.
                paymentMethod = localData;

                // This listener only tints the background and switches the label; the preference
                // request is left to pageChangeListener, which is attached separately.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

                    @Override
                    public void onPageScrolled(final int positionBefore,
                            final float percentFromPositionBefore, final int pixelsFromPosition) {
                        final int viewAlpha;
                        // An offset of 0 means the pager is settled: page 0 gets the first
                        // background colour and any other page gets the second.
                        if (0 == percentFromPositionBefore) {
                            if (0 == positionBefore) {
                                viewAlpha = (int) getResources().getColor(AppResources.ColorIds
                                        .levelup_activity_code_b_background);
                            } else {
                                viewAlpha = (int)
                                        getResources()
                                                .getColor(AppResources.ColorIds
                                                        .levelup_activity_code_b_background_2);
                            }
                        } else {
                            final int startColor = (int) getResources().getColor(
                                    AppResources.ColorIds.levelup_activity_code_b_background);
                            final int endColor = (int) getResources().getColor(
                                    AppResources.ColorIds.levelup_activity_code_b_background_2);
                            // While scrolling between the two pages, positionBefore is 0 and the
                            // offset runs from 0 to 1, so ArgbEvaluator blends each channel. For
                            // example, an offset of 0.5 gives the colour halfway between the two
                            // backgrounds.
                            viewAlpha = (Integer) argbEvaluator.evaluate(percentFromPositionBefore,
                                    startColor, endColor);
                        }
                        backgroundView.setBackgroundColor(viewAlpha);
                    }

                    @Override
                    public void onPageSelected(final int position) {
                        // Page 0 is the single paying code and page 1 the two-touch mode; no other
                        // position exists with this adapter.
                        if (0 == position) {
                            showSingleCodeLabel();
                        } else if (1 == position) {
                            showTwoCodeLabel();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(final int state) {
                    }
                });
                // The adapter and the starting page are set before pageChangeListener is added, so
                // choosing the starting page does not submit a payment preference request.
                viewPager.setAdapter(new TwoCodePagerAdapter(getSupportFragmentManager()));
                // A method that forces two-touch in store opens on page 1; otherwise the pager
                // opens on page 0.
                viewPager.setCurrentItem(localData.isForceTwoTouchInStore() ? 1 : 0);
                viewPager.addOnPageChangeListener(pageChangeListener);
                // The label is set here from the actual current item, so it matches the starting
                // page whether or not the tint listener reported the initial selection.
                if (viewPager.getCurrentItem() == 1) {
                    showTwoCodeLabel();
                } else {
                    showSingleCodeLabel();
                }

                // The overlay is offered only in two-page mode, the only mode that has a page to
                // swipe to.
                showTutorialIfNeeded();

            } else {
                // With no payment method, only one code page is shown, with the rewards-only
                // label, and the tip selector is hidden.
                viewPager.setAdapter(new SingleCodePagerAdapter(getSupportFragmentManager()));
                showTwoCodeLabel();
            }
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }

        @Override
        public final Loader<AbstractPaymentMethod> onCreateLoader(final int id, final Bundle arguments) {
            // The application context is used so the loader does not hold a reference to this
            // activity.
            return new PaymentMethodLoader(getApplicationContext());
        }
    }

    /**
     * Loader callbacks that refresh the user's data, permissions, payment methods and payment
     * token.
     */
    private final class RefreshTask extends PaymentTokenLoaderCallbacks {

        /**
         * Constructs a new {@link RefreshTask}.
         */
        RefreshTask() {
            // The activity is passed as the context the base loader callbacks work with.
            super(LevelUpCodeActivityB.this);
        }

        @Override
        protected final boolean isRequestAllowed() {
            // Once the activity is finishing, the base class is told not to start more requests.
            return !isFinishing();
        }

        /**
         * Starts the refresh requests in order: user (only in auth state 3), permissions, then
         * payment methods. The payment method callback closes the progress dialog and reloads the
         * pager.
         */
        @Override
        protected final void onPaymentEnabled() {
            /*
             * Refresh the user only in auth state 3.
             */
            if (3 == getAuthState()) {
                final UserRequestFactory userRequestFactory =
                        new UserRequestFactory(getApplicationContext(), new
                                AccessTokenCacheRetriever());

                final AbstractRequest request = userRequestFactory.buildRequest();

                final UserRefreshCallback userCallback =
                        new UserRefreshCallback(request, UserRefreshCallback.class.getName());

                // The refreshed user is stored under the ContentUriBuilder URI, the same URI the
                // logged-out check counts rows from.
                LevelUpWorkerFragment.startRequest(
                        ArgumentUtils.checkNotNull(getSupportFragmentManager()), request,
                        userCallback, ContentUriBuilder.getUri(getApplicationContext()), null, null);
            }

            /*
             * Start the task to refresh the user's permissions.
             */
            final AbstractRequest permissionTask =
                    new PermissionStateRequestFactory(getApplicationContext(),
                            new AccessTokenCacheRetriever()).newPermissionStateRequest();
            LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(getSupportFragmentManager()),
                    permissionTask, new PermissionsRequestLaunchCallback());

            // The spinner covers the wait for the payment methods; it is closed in onRefreshed
            // below.
            showProgressDialog();

            final AbstractRequest request = new PaymentMethodRequestFactory(
                    LevelUpCodeActivityB.this, new AccessTokenCacheRetriever()).buildRequest();

            LevelUpWorkerFragment.startRequest(getSupportFragmentManager(),
                    request,
                    new PaymentMethodRefreshCallback(request,
                            new PaymentMethodRefreshCallback.OnRefreshListener() {
                        @Override
                        public void onRefreshed() {
                            // The payment methods were refreshed: load them to update the UI.
                            if (null != progressDialog) {
                                // The field is cleared so the next showProgressDialog creates a
                                // new dialog instead of seeing a stale one.
                                progressDialog.dismissAllowingStateLoss();
                                progressDialog = null;
                            }
                            // restartLoader, unlike initLoader, discards any earlier result, so
                            // the pager is rebuilt from the methods just refreshed.
                            getSupportLoaderManager()
                                    .restartLoader(paymentMethodLoaderId, null,
                                            new PaymentMethodLoaderCallbacks());
                        }
                    }));
        }

        @Override
        protected final void onPaymentDisabled() {
            // The user can't pay: show the not payment eligible screen.

            final Intent intent = ActivityIntents.getActivityIntent(
                    LevelUpCodeActivityB.this,
                    AppResources.StringIds.levelup_activity_not_payment_eligible);

            // No server error is attached here, unlike the not-found path in
            // PaymentTokenRefreshCallback, which passes the first error from the response.
            NotPaymentEligibleActivity.putError(intent, null);
            // The not-eligible result code makes onActivityResult finish this activity if that
            // screen is canceled.
            startActivityForResult(
                    intent, RequestCode.NOT_PAYMENT_ELIGIBLE.code);

        }

        /**
         * The eligibility flag is passed on as the callback's disable-retries argument, so a token
         * refresh that needs an eligibility check is never retried.
         */
        @Override
        protected final void onRequestReady(
                final Boolean isPaymentEligibilityCheckRequired,
                final AbstractRequest tokenRefreshRequest) {

            /*
             * Start the payment token refresh.
             */

            final PaymentTokenRefreshCallback callback =
                    new PaymentTokenRefreshCallback(
                            tokenRefreshRequest,
                            PaymentTokenRefreshCallback.class.getName(),
                            isPaymentEligibilityCheckRequired);

            // The new token is stored under the ContentUriResolver URI.
            LevelUpWorkerFragment.startRequest(
                    ArgumentUtils.checkNotNull(getSupportFragmentManager()),
                    tokenRefreshRequest,
                    callback,
                    ContentUriResolver.getContentUri(getApplicationContext()),
                    null,
                    null);
        }
    }

    /**
     * Handles payment token refresh results, including non-eligible payment sources.
     */
    private static final class PaymentTokenRefreshCallback
            extends AbstractPaymentTokenRefreshCallback {
        /**
         * Creator to allow saving/restoring from parcels.
         */
        public static final Parcelable.Creator<PaymentTokenRefreshCallback> CREATOR = createCreator(
                PaymentTokenRefreshCallback.class);
        /**
         * Whether retries are disabled.
         */
        private final boolean retryDisabled;

        /**
         * Instantiates a new payment token refresh callback.
         *
         * @param request the request (may not be null)
         * @param name the key for the request to use when storing it in the fragment
         * @param disableRetries whether or not to disable retries automatically.
         */
        PaymentTokenRefreshCallback(
                final AbstractRequest request,
                final String name,
                final Boolean disableRetries) {
            // A null flag is treated as false, which leaves retries on.
            super(request, name);
            if (null == disableRetries) {
                retryDisabled = false;
            } else {
                retryDisabled = disableRetries;
            }
        }

        /**
         * Unmarshalls a {@link PaymentTokenRefreshCallback} parcel.
         *
         * @param in the parcel.
         */
        public PaymentTokenRefreshCallback(final Parcel in) {
            super(in);

            // Reads one byte after the superclass fields, in the same order writeToParcel writes
            // them; 1 means retries are disabled.
            retryDisabled = (1 == in.readByte());
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // Written last so the parcel constructor can read it after super(in) has consumed the
            // base fields.
            dest.writeByte((byte) ((retryDisabled) ? 1 : 0));
        }


        /**
         * The decision depends only on the stored flag; the response and the error kind are not
         * looked at.
         */
        @Override
        public final boolean shouldRetry(final FragmentActivity fragment,
                final LevelUpResponse response, final boolean isApiError) {
            // Never retry if retries are disabled.
            return !retryDisabled;
        }

        @Override
        public final void handleFailure(
                final FragmentActivity fragment,
                final LevelUpResponse response,
                final boolean isApiError) {

            // A not-found response with errors means the user is not payment-eligible.
            if (ResponseCode.ERROR_NOT_FOUND == response.status && response.hasErrors()) {

                // The cast assumes the activity passed in is this class, which is where
                // RefreshTask starts this callback.
                final LevelUpCodeActivityB concreteFragment =
                        (LevelUpCodeActivityB) fragment;

                // Show a screen explaining the user is not payment-eligible, and why.
                final Intent intent = ActivityIntents.getActivityIntent(
                        concreteFragment,

                        AppResources.StringIds.levelup_activity_not_payment_eligible);

                // Only the first error is shown; hasErrors above ensures there is at least one.
                NotPaymentEligibleActivity.putError(intent,
                        response.errors.get(0));
                concreteFragment.startActivityForResult(
                        intent,
                        RequestCode.NOT_PAYMENT_ELIGIBLE.code);

            } else {
                // Every other failure goes to the base class handling.
                super.handleFailure(fragment, response, isApiError);
            }
        }
    }

    /**
     * Handles the result of a preference submission started by PageChangeListener: it never
     * retries, dismisses the spinner on success, and on failure returns the pager to the page it
     * came from.
     */
    private static final class PaymentPreferenceRefreshCallback
            extends AbstractRetryingRefreshCallback {
        /**
         * Creator to allow saving/restoring from parcels.
         */
        public static final Parcelable.Creator<PaymentPreferenceRefreshCallback> CREATOR = createCreator(
                PaymentPreferenceRefreshCallback.class);


        /**
         * Constructor.
         *
         * @param request the request (may not be null)
         */
        PaymentPreferenceRefreshCallback(final AbstractRequest request) {
            super(request, PaymentPreferenceRefreshCallback.class.getName());
        }

        /**
         * Restores only the base fields, since this subclass adds no state of its own.
         */
        public PaymentPreferenceRefreshCallback(Parcel in) {
            super(in);
        }


        @Override
        public final boolean shouldRetry(final FragmentActivity fragment,
                final LevelUpResponse response, final
        boolean isApiError) {
            // Submissions are never retried; a failure goes straight to handleFailure.
            return false;
        }

        @Override
        public final void handleFailure(final FragmentActivity fragment,
                final LevelUpResponse codedResponse,
                final boolean isPaymentEligibilityCheckRequired) {
            // The base failure handling runs first; the page flip below undoes the swipe that
            // triggered the request.
            super.handleFailure(fragment, codedResponse, isPaymentEligibilityCheckRequired);

            final LevelUpCodeActivityB concreteFragment =
                    (LevelUpCodeActivityB) fragment;

            // Switch back to the other page without triggering the page change listener
            concreteFragment.viewPager.removeOnPageChangeListener(concreteFragment.pageChangeListener);

            // With two pages this toggles between them: if the user swiped to page 1 and the
            // request fails, the pager goes back to page 0, and the other way round.
            concreteFragment.viewPager.setCurrentItem(
                    concreteFragment.viewPager.getCurrentItem() == 0 ? 1 : 0);

            concreteFragment.viewPager.addOnPageChangeListener(concreteFragment.pageChangeListener);
        }

        /**
         * Parses the payment preference from the response body.
         *
         * @return the parsed payment preference
         * @throws LevelUpWorkerFragment.ResponseException if the response has no body
         */
        @Override
        protected final Parcelable parseResponse(final Context applicationContext,
                final LevelUpResponse codedResponse) throws LevelUpWorkerFragment.ResponseException {
            String jsonPayload = codedResponse.body;
            // A response with no body cannot be parsed, so it is reported as a ResponseException
            // rather than passed to the JSON factory.
            if (null == jsonPayload) {
                throw new LevelUpWorkerFragment.ResponseException(codedResponse, null);
            }

            PaymentPreferenceJsonFactory paymentPreferenceJsonFactory =
                    new PaymentPreferenceJsonFactory();
            PaymentPreference paymentPreference =
                    (PaymentPreference) paymentPreferenceJsonFactory.from(jsonPayload);

            return paymentPreference;
        }

        @Override
        protected final void onSuccess(final FragmentActivity fragment, final Parcelable data) {

            // On success the pager already shows the selected page, so the only step left is
            // closing the spinner that PageChangeListener opened.
            final LevelUpCodeActivityB concreteFragment =
                    (LevelUpCodeActivityB) fragment;

            // Cancel the progress dialog.
            if (null != concreteFragment.progressDialog) {
                concreteFragment.progressDialog.dismissAllowingStateLoss();
                // Cleared so showProgressDialog can open a new dialog for the next swipe.
                concreteFragment.progressDialog = null;
            }
        }
    }

    /**
     * Public and static so the fragment manager can recreate it from its class after a
     * configuration change.
     */
    public static class FullScreenTutorialDialogFragment extends DialogFragment {
        @Override
        public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
            //inflate the layout for this tutorial screen
            View tutorialView = inflater.inflate(
                    AppResources.LayoutIds.levelup_code_screen_overlay_tutorial,
                    container,
                    false);

            // Tapping anywhere on the overlay dismisses it; the overlay has no other control.
            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            return tutorialView;
        }

        /**
         * Builds the full-screen window; DialogFragment later replaces this empty layout with the
         * view returned from onCreateView.
         */
        @Override
        public final Dialog onCreateDialog(final Bundle savedInstanceState) {
            // set up a fullscreen dialog
            RelativeLayout fullscreenLayout = new RelativeLayout(getActivity());
            fullscreenLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Dialog dialog = new Dialog(getActivity());
            // The title feature must be requested before content is set, or the request fails.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(fullscreenLayout);
            // The window background comes from the overlay colour resource, which is what shows
            // behind the tutorial layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(AppResources.ColorIds
                            .levelup_activity_code_b_tutorial_overlay_background)));
            // The layout is set after the content so the window fills the screen in both
            // directions.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return dialog;
        }
    }

    /**
     * Counts the stored users; if there are none, shows the logged-out landing screen,
     * otherwise kicks off the refresh task.
     */
    private final class LoggedOutCheckLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * {@inheritDoc}
         */
        @Override
        public final Loader<Cursor> onCreateLoader(final int id, final Bundle arguments) {
            // Asking for the _COUNT column returns the number of stored users in a single row.
            return new CursorLoader(
                    getApplicationContext(),
                    ContentUriBuilder.getUri(
                            getApplicationContext()),
                    new String[] {
                            BaseColumns._COUNT
                    }, null, null, null);
        }

        @Override
        public final void onLoadFinished(final Loader loader, final Object data) {
            // The cursor holds one row with one _COUNT column, giving the number of stored users.
            final Cursor cursor = (Cursor) data;

            // If the activity is already finishing, neither the landing screen nor the refresh is
            // started.
            if (!isFinishing()) {
                // Loader id and cursor contents; not used further.
                // A null cursor starts neither the landing screen nor the refresh.
                if (null != cursor) {
                    // The single row has to be selected before getInt can read it.
                    cursor.moveToFirst();
                    // A count of zero means no user is stored, which is logged out.
                    if (0 == cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(BaseColumns._COUNT))) {

                        // There is no stored user: show the logged-out landing screen.
                        startActivityForResult(
                                ActivityIntents.getActivityIntent(
                                        LevelUpCodeActivityB.this,
                                        AppResources.StringIds.levelup_activity_logged_out_landing),
                                RequestCode.LOGGED_OUT_LANDING.code);

                    } else {
                        // Kick off the refresh task.
                        getSupportLoaderManager()
                                .restartLoader(refreshLoaderId, null, new RefreshTask());
                    }
                }
            }
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }

    }

    /**
     * adapter that handles switching between two code fragments
     */
    final class TwoCodePagerAdapter extends FragmentPagerAdapter {

        /**
         * SparseArray to cache only the Fragments fetched from getItem, to prevent
         * FragmentManager complaining
         */
        SparseArray<WeakReference<Fragment>> fragmentCache = new SparseArray<WeakReference<Fragment>>();

        /**
         * @param fm the fragment manager
         */
        TwoCodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager shows two pages: index 0 is the paying code and index 1 the two-touch code.
         */
        @Override
        public final int getCount() {
            // show two cards
            return 2;
        }



        /**
         * Returns the cached code fragment for the position, creating it if needed.
         *
         * @param position the index in the viewpager, either 0 or 1
         */
        @Override
        public final Fragment getItem(int position) {

            // Return an instance from the cache if there is one for this position
            // Prevents FragmentManager complaining
            if ((fragmentCache.get(position) == null) ||
                    (fragmentCache.get(position).get() == null)) {
                // A new page is made when the position was never filled or its weak reference was
                // cleared; otherwise the cached one is reused.
                LevelUpCodeFragmentImpl fragment = new LevelUpCodeFragmentImpl();
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
                // New pages take the current lock state from codeVisible, so a page made while
                // locked starts with its code hidden.
                fragment.setCodeVisible(codeVisible);
            }

            // Other callers, such as the tip selectors and onLockStateChanged, call getItem
            // directly; the cache makes those calls reach the page the pager shows rather than a
            // new one.
            return fragmentCache.get(position).get();
        }

    }

    /**
     * simple adapter that handles the single mode version of the code screen
     */
    final class SingleCodePagerAdapter extends FragmentPagerAdapter {

        /**
         * @param fm the fragment manager
         */
        SingleCodePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Single mode shows one code page, at index 0.
            return 1;
        }

        /**
         * cache of the fragment fetched from getItem, so later calls return the shown instance
         */
        WeakReference<Fragment> fragmentCache;

        /**
         * The index is ignored because there is only one page; the cache makes repeated calls
         * return the page that is shown.
         */
        @Override
        public final Fragment getItem(int index) {
            // The single-code adapter caches its fragment, so later calls return the same one.
            final Fragment cached = (null == fragmentCache) ? null : fragmentCache.get();
            // A cleared weak reference counts as empty, so a new fragment is made.
            if (null != cached) {
                return cached;
            }
            LevelUpCodeFragmentImpl fragment = new LevelUpCodeFragmentImpl();
            // New pages start with the current lock state from codeVisible.
            fragment.setCodeVisible(codeVisible);
            fragmentCache = new WeakReference<Fragment>(fragment);
            return fragment;
        }
    }

    /**
     * concrete code display fragment used by the pager adapters.
     */
    public static final class LevelUpCodeFragmentImpl extends AbstractLevelUpCodeFragment {

    }

    /**
     * the custom page change listener for the viewpager
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public final void onPageScrolled(final int position, final float percentOffset,
                final int pixelOffset) {
            // This intentionally left blank
        }

        /**
         * Attached only after a payment method is loaded, so paymentMethod is non-null here. Each
         * selection submits a preference where page 1 means two-touch.
         */
        @Override
        public final void onPageSelected(final int position) {

            // The spinner is closed by PaymentPreferenceRefreshCallback.onSuccess; it is not
            // closed on failure.
            showProgressDialog();

            AccessTokenCacheRetriever retriever = new AccessTokenCacheRetriever();
            PaymentPreferenceRequestFactory paymentPreferenceRequestFactory =
                    new PaymentPreferenceRequestFactory(
                    LevelUpCodeActivityB.this, retriever);
            // The preload flag and amount are copied from the loaded method, so only the two-touch
            // choice changes. For example, a swipe to page 1 sends true, and a swipe to page 0
            // sends false.
            PaymentPreference paymentPreference = new PaymentPreference(
                    position == 1,
                    paymentMethod.getPaymentPreferenceType() ==
                            PaymentPreferenceType.PRELOAD,
                    paymentMethod.getPreloadValueAmount());
            AbstractRequest request =
                    paymentPreferenceRequestFactory.buildSubmitRequest(paymentPreference);
            // The callback reverts the page on failure, with this listener detached while it does
            // so.
            PaymentPreferenceRefreshCallback callback =
                    new PaymentPreferenceRefreshCallback(request);

            LevelUpWorkerFragment.startRequest(
                    getSupportFragmentManager(),
                    request,
                    callback);
        }

        @Override
        public final void onPageScrollStateChanged(final int state) {
            // This intentionally left blank
        }

    }

    /**
     * Simple DollarTipSelectorFragment subclass for use in this Activity.
     */
    // public for use as fragment.
    public static final class DollarTipSelectorFragmentImpl
            extends AbstractKeypadTipSelectorFragment {//NOPMD - inheritance needed for framework

        /**
         * Slides the first code page up by its own height while the keypad is visible, and back to
         * 0 when it is not. For example, a 600px page moves to -600 and later returns to 0, over
         * the short animation time.
         */
        @Override
        public final void onKeypadVisibilityChanged(final int keypadVisibility) {
            final FragmentPagerAdapter fragmentPagerAdapter =
                    (FragmentPagerAdapter) ((LevelUpCodeActivityB) getActivity()).viewPager
                            .getAdapter();
            // getItem returns the cached page 0 in either adapter, so the page that is actually
            // shown is the one moved.
            final Fragment currentFragment =
                    fragmentPagerAdapter.getItem(0);
            if (null != currentFragment) {
                final View currentFragmentView = currentFragment.getView();
                // The page may not have a view yet, and then nothing is animated.
                if (null != currentFragmentView) {
                    ObjectAnimator.ofFloat(
                            currentFragmentView,
                            "translationY",
                            (keypadVisibility == View.VISIBLE)
                                    ? (-currentFragmentView.getHeight()) : 0).setDuration(
                            getResources()
                                    .getInteger(AppResources.IntegerIds
                                            .levelup_short_animation_time)).start();
                }
            }
        }

        /**
         * Besides the base handling, the amount is sent to code page 0 as a USCentTip, but only in
         * two-page mode.
         */
        @Override
        public final void setTipAmount(final int amount) {
            super.setTipAmount(amount);


            // may also need to update the fragment that is in the viewpager at this time
            final LevelUpCodeActivityB activity =
                    (LevelUpCodeActivityB) getActivity();

            // In single-page mode the amount is not pushed into a code page.
            if (activity.viewPager.getAdapter() instanceof TwoCodePagerAdapter) {
                final AbstractLevelUpCodeFragment tipSelectorFragment =
                        (AbstractLevelUpCodeFragment) (
                                (TwoCodePagerAdapter) activity.viewPager
                                        .getAdapter()).getItem(
                                0);
                tipSelectorFragment.setTip(new USCentTip(amount));
            }
        }
    }

    /**
     * Simple SeekbarTipSelectorFragment subclass for use in this Activity.
     */
    public static final class TipSelectorFragmentImpl
            extends AbstractSeekbarTipSelectorFragment {// NOPMD - inheritance needed for framework

        /**
         * Sends the amount to code page 0 as a tip built by createTip, but only in two-page mode.
         */
        @Override
        public final void setTipAmount(final int amount) {
            super.setTipAmount(amount);

            // may also need to update the fragment that is in the viewpager at this time
            final LevelUpCodeActivityB activity = (LevelUpCodeActivityB) getActivity();

            if (activity.viewPager.getAdapter() instanceof TwoCodePagerAdapter) {
                final AbstractLevelUpCodeFragment tipSelectorFragment =
                        (AbstractLevelUpCodeFragment) (
                                (TwoCodePagerAdapter) activity.viewPager
                                        .getAdapter()).getItem(
                                0);
                // The tip comes from createTip, so the percentage form is used both here and
                // wherever the base class calls createTip.
                tipSelectorFragment.setTip(createTip(amount));
            }
        }

        @Override
        public final Tip<PercentageTip> createTip(final int amount) {
            // The seekbar amount is wrapped as a PercentageTip.
            return new PercentageTip(amount);
        }
    }

    /**
     * At most one spinner exists at a time: if one is open, later calls do nothing until the field
     * is cleared on dismissal.
     */
    private void showProgressDialog() {
        if (null == progressDialog) {
            // The cast to Integer selects the Integer overload of newInstance for the null
            // argument.
            progressDialog = ProgressDialogFragment.newInstance((Integer) null);
            // commitAllowingStateLoss lets the spinner be added from callbacks that arrive after
            // the state was saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(progressDialog, ProgressDialogFragment.class
                            .getName()).commitAllowingStateLoss();
        }
    }

    /**
     * @return the TipSelectorFragmentImpl that corresponds to this Activity (may be null)
     */
    final AbstractTipSelectorFragment getTipSelectorFragment() {
        // Looks up the fragment by the TipSelectorFragmentImpl class name as tag; it returns null
        // when no fragment with that tag is attached.
        return (AbstractTipSelectorFragment) getSupportFragmentManager()
                .findFragmentByTag(TipSelectorFragmentImpl.class.getName());
    }
}

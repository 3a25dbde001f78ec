package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.model.Error;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentUriResolver;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.callback.AbstractPaymentTokenRefreshCallback;
import com.meldelia.levelup.ui.callback.UserRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.NotPaymentEligibleFragment;
import com.meldelia.levelup.ui.loader.PaymentTokenLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;

/**
 * An {@link Activity} that notifies the user that they aren't eligible to make payments.
 * <p>
 * This should be started using {@link Activity#startActivityForResult(Intent, int)}.
 */
public class NotPaymentEligibleActivity extends BaseDrawerActivity {

    /** The loader ID used to fetch token. */
    private static final int LOADER_ID = IdGenerator.generateId();

    /** Extra key for an {@link Intent} containing an {@link Error} to display. */
    private static final String ERROR_EXTRA_KEY = ExtraKeys.getExtraKey(
            NotPaymentEligibleActivity.class, "error");

    /**
     * Convenience method for putting a {@link Error} into an {@link Intent}.
     *
     * @param intent The {@link Intent} to put the error in.
     * @param error The {@link Error} to put.
     */
    public static void putError(final Intent intent, final Error error) {
        // The error is read back in onCreate under this same key. When no error was put, the
        // fragment receives null.
        intent.putExtra(ERROR_EXTRA_KEY, error);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.levelup_activity_not_payment_eligible);
        setTitle(AppResources.StringIds.levelup_title_not_payment_eligible);

        // Runs only on first creation. It hands the intent's error to the fragment and starts the
        // user refresh, so recreation does not start the request again.
        if (null == savedInstanceState) {

            final Error error = (Error) getIntent().getParcelableExtra(ERROR_EXTRA_KEY);
            final String fragmentTag = NotPaymentEligibleFragment.class.getName();
            // The fragment is not added here. It must already exist under this tag once the
            // content view is set, otherwise setError is called on null.
            final NotPaymentEligibleFragment fragment = (NotPaymentEligibleFragment)
                    getSupportFragmentManager().findFragmentByTag(fragmentTag);
            fragment.setError(error);

            final Context context = getApplicationContext();
            final AbstractRequest getUser = new AccessTokenRequest(context,
                    new AccessTokenCacheRetriever())
                    .newUserRequest();

            final UserRefreshCallback userRefreshCallback = new UserRefreshCallback(getUser,
                    UserRefreshCallback.class.getName());

            final Uri uri = ContentUriBuilder.getUri(context);

            LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(getSupportFragmentManager()), getUser, userRefreshCallback, uri,
                    null, null);
        }
    }

    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();

        // Payment eligibility is reassessed here by fetching the payment token. The callbacks
        // finish with RESULT_OK once payment is enabled.
        getSupportLoaderManager().restartLoader(LOADER_ID, null, new PaymentEligibilityCallbacks());

    }

    @Override
    protected final void configureActionBar(final boolean showMainActions) {
        super.configureActionBar(false);
    }

    /**
     * Handles updated payment tokens while in {@link NotPaymentEligibleActivity}.
     */
    public static final class PaymentTokenRefreshCallback extends
            AbstractPaymentTokenRefreshCallback {

        /**
         * {@link Parcelable.Creator} instance for this callback.
         */
        public static final Parcelable.Creator<PaymentTokenRefreshCallback> CREATOR = createCreator(PaymentTokenRefreshCallback.class);

        /**
         * Creates the callback.
         *
         * @param request The {@link AbstractRequest} used to get this {@link AbstractWorkerCallback}.
         * @param name The fully qualified name of the final subclass of this
         *        {@link AbstractWorkerCallback}.
         */
        public PaymentTokenRefreshCallback(final AbstractRequest request, final String name) {
            super(request, name);
        }

        /**
         * Required constructor for {@link Parcelable} creators.
         *
         * @param in The {@link Parcel} to create this {@link AbstractWorkerCallback} from.
         */
        public PaymentTokenRefreshCallback(final Parcel in) {
            super(in);
        }

        /**
         * This callback is static and parcelable, with a creator and a Parcel constructor, so it
         * holds no reference to the activity. The activity it acts on is passed in with each
         * response.
         */
        @Override
        public final void handleFailure(final FragmentActivity activity, final LevelUpResponse result,
                final boolean hadCachedMe) {
            // A not-found response that carries errors replaces the shown error with its first
            // error. Every other response goes to the default handling. hasErrors guards the
            // get(0).
            if (ResponseCode.ERROR_NOT_FOUND == result.status && result.hasErrors()) {
                final String fragmentTag = NotPaymentEligibleFragment.class.getName();
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final NotPaymentEligibleFragment fragment = (NotPaymentEligibleFragment) fragmentManager
                        .findFragmentByTag(fragmentTag);
                fragment.setError(result.errors.get(0));
            } else {
                super.handleFailure(activity, result, hadCachedMe);
            }
        }
    }

    /**
     * {@link LoaderCallbacks} that we use for fetching the payment token in order to verify payment
     * eligibility.
     */
    private final class PaymentEligibilityCallbacks extends PaymentTokenLoaderCallbacks {

        /** Constructor. */
        public PaymentEligibilityCallbacks() {
            super(NotPaymentEligibleActivity.this);
        }

        /**
         * Skips the token request once the activity is finishing, so a late result cannot act on a
         * closing screen.
         */
        @Override
        protected final boolean isRequestAllowed() {
            //
            // Only assess eligibility if the Activity has not been finished.
            //

            return !NotPaymentEligibleActivity.this.isFinishing();
        }

        /**
         * RESULT_OK reports to the starting activity that payment became possible while this
         * screen was open.
         */
        @Override
        protected final void onPaymentEnabled() {
            NotPaymentEligibleActivity.this.setResult(RESULT_OK);
            NotPaymentEligibleActivity.this.finish();

        }

        /**
         * The Boolean argument is not read. Responses from this token request go to
         * PaymentTokenRefreshCallback, which routes not-found errors to the on-screen fragment.
         */
        @Override
        protected final void onRequestReady(final Boolean alwaysTrue,
                final AbstractRequest getAccessToken) {

            final PaymentTokenRefreshCallback getTokenCallback = new PaymentTokenRefreshCallback(
                    getAccessToken, PaymentTokenRefreshCallback.class.getName());
            LevelUpWorkerFragment.restartRequest(
                    ArgumentUtils.checkNotNull(NotPaymentEligibleActivity.this.getSupportFragmentManager()),
                    getAccessToken, getTokenCallback,
                    ContentUriResolver.getContentUri(NotPaymentEligibleActivity.this.getApplicationContext()),
                    null, null);
        }
    }
}

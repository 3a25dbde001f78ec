package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.CarrierAccount;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.factory.AbstractRequestFactory;
import com.meldelia.levelup.core.net.request.factory.CarrierAccountRequestFactory;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.NullUtils;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.application.LevelUpApplication;
import com.meldelia.levelup.ui.application.VolleyApplication;
import com.meldelia.levelup.ui.callback.AbstractCarrierAccountsRefreshCallback;
import com.meldelia.levelup.ui.credit.MdnStatusListener;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.meldelia.levelup.ui.text.HtmlFormatter;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Fragment responsible for handling Sprint account registration.
 */
public abstract class AbstractAddSprintBillingFragment extends AbstractContentFragment {

    /**
     * {@link #requestProcessed} key to {@link Bundle} instances.
     */
    private static final String STATE_EV_URL_REQUEST_PROCESSED = ExtraKeys.getExtraKey(
            AbstractAddSprintBillingFragment.class, "mEvUrlRequestProcessed");

    /**
     * {@link #currentStage} key to {@link Bundle} instances.
     */
    private static final String STATE_CURRENT_STAGE = ExtraKeys.getExtraKey(
            AbstractAddSprintBillingFragment.class, "mCurrentStage");

    /**
     * {@link #putRequest} key to {@link Bundle} instances.
     */
    private static final String STATE_PUT_REQUEST = ExtraKeys.getExtraKey(
            AbstractAddSprintBillingFragment.class, "mPutRequest");

    /**
     * {@link #carrierAccountCallback} key to {@link Bundle} instances.
     */
    private static final String STATE_CARRIER_ACCOUNT_CALLBACK = ExtraKeys.getExtraKey(
            AbstractAddSprintBillingFragment.class, "mCarrierAccountCallback");

    /**
     * {@link #pollScheduled} key to {@link Bundle} instances.
     */
    private static final String STATE_SCHEDULED_POLL = ExtraKeys.getExtraKey(
            AbstractAddSprintBillingFragment.class, "mScheduledPoll");

    /**
     * {@link #carrierAccountId} key to {@link Bundle} instances.
     */
    private static final String STATE_WEB_SERVICE_ID = ExtraKeys.getExtraKey(
            AbstractAddSprintBillingFragment.class, "mWebServiceId");

    /**
     * {@link #evUrl} key to {@link Bundle} instances.
     */
    private static final String STATE_EV_URL = ExtraKeys.getExtraKey(
            AbstractAddSprintBillingFragment.class, "mEvUrl");

    /**
     * The stage we are currently in.
     */
    enum Stage {
        /**
         * Sent a request to {@code POST /carrier_accounts}.
         */
        POST_CARRIER_ACCOUNT,

        /**
         * Sent a request to poll GET {@code /carrier_accounts/:id}.
         */
        POLL_CARRIER_ACCOUNT,

        /**
         * Sent a request to get the EV URL.
         */
        GET_EVURL,

        /**
         * Sent a request to {@code PUT /carrier_accounts/:id}
         */
        PUT_CARRIER_ACCOUNT,

        /**
         * Sent a request to poll GET {@code /carrier_accounts/:id} after sending the MDN.
         */
        POLL_FINALIZED_CARRIER_ACCOUNT
    }

    /**
     * A {@link Handler} on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True once the EV URL response has been processed.
     */
    boolean requestProcessed;

    /**
     * The request queue we will use for the EV URL fetch.
     */
    private volatile RequestQueue requestQueue;

    /**
     * The put request we will execute when putting the MDN. This will be initialized from the EV
     * URL response.
     */
    private volatile AbstractRequest putRequest;

    /**
     * The current stage in the sign-up process.
     */
    Stage currentStage = Stage.POST_CARRIER_ACCOUNT;

    /**
     * The callback for refreshing carrier accounts.
     */
    private AbstractCarrierAccountsRefreshCallback carrierAccountCallback;

    /**
     * Parcelable boolean representing if we're currently in the polling sleep period.
     */
    private boolean pollScheduled;

    /**
     * Parcelable identifier for our carrier account.
     */
    private long carrierAccountId;

    /**
     * Poll the server for the carrier account, keeping the current stage.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls only when isResumed() holds. Otherwise pollScheduled stays true, so the next
            // onResume() tries again.
            if (isResumed()) {
                pollScheduled = false;
                requestCarrierAccount(currentStage);
            }
        }
    };

    /**
     * The EV URL to {@code GET} from.
     */
    private String evUrl;

    /**
     * Implementation of {@link MdnStatusListener} that builds the PUT request with the carrier and
     * MDN once the EV URL response has been received.
     */
    private final Response.Listener<String> evUrlListener = new MdnStatusListener() {

        @Override
        protected void onSuccess(final String transformedCarrier,
                final String transformedMdnStatusMessage) {

            final AbstractRequestFactory carrierAccountUpdate = new CarrierAccountRequestFactory(
                    getActivity(), new AccessTokenCacheRetriever());
            // The id is read when the response arrives, so it is the one set by the latest carrier
            // account result.
            final long accountId = carrierAccountId;
            final JsonObject carrierAccount = new JsonObject();
            carrierAccount.addProperty("carrier", transformedCarrier);
            carrierAccount.addProperty("mobile_device_number", transformedMdnStatusMessage);
            final JsonObject wrapper = new JsonObject();
            wrapper.add("carrier_account", carrierAccount);
            final JsonElementRequestBody body = new JsonElementRequestBody(wrapper);
            // The path is built from the account id, so id 42 gives "carrier_accounts/42". The
            // body is {"carrier_account": {"carrier": ..., "mobile_device_number": ...}}.
            putRequest = new LevelUpRequest(carrierAccountUpdate.context, HttpMethod.PUT, "v15",
                    ArgumentUtils.format("%s/%d", "carrier_accounts", Long.valueOf(accountId)), null,
                    body, carrierAccountUpdate.accessTokenRetriever);
            // requestProcessed is changed on the UI thread, where onViewCreated and onResume read
            // it. The content is shown only when isAdded() holds.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestProcessed = true;
                    if (isAdded()) {
                        setContentShown(true);
                    }
                }
            });
            // With the stage at PUT_CARRIER_ACCOUNT, the result of the tapped PUT moves on to the
            // finalized poll.
            currentStage = Stage.PUT_CARRIER_ACCOUNT;
        }

        @Override
        protected void onFail() {
            showErrorDialog();
        }
    };

    /**
     * Invoked when fetching the EV URL fails.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {

        // Any Volley error on the EV URL fetch ends in the error dialog.
        @Override
        public void onErrorResponse(final VolleyError error) {
            showErrorDialog();
        }
    };

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is restored under the same key onSaveInstanceState writes it with, so a
        // change on one side must be matched on the other.
        if (null != savedInstanceState) {
            requestProcessed = savedInstanceState.getBoolean(STATE_EV_URL_REQUEST_PROCESSED);

            currentStage = (Stage) savedInstanceState.getSerializable(STATE_CURRENT_STAGE);
            putRequest = savedInstanceState.getParcelable(STATE_PUT_REQUEST);
            carrierAccountCallback = savedInstanceState.getParcelable(
                    STATE_CARRIER_ACCOUNT_CALLBACK);

            pollScheduled = savedInstanceState.getBoolean(STATE_SCHEDULED_POLL);
            carrierAccountId = savedInstanceState.getLong(STATE_WEB_SERVICE_ID);
            evUrl = savedInstanceState.getString(STATE_EV_URL);
        }

        // With no saved callback, a new one is made and the carrier accounts request is started.
        // Its first result arrives while the stage is still POST_CARRIER_ACCOUNT.
        if (null == carrierAccountCallback) {
            final AbstractRequest request =
                    AbstractCarrierAccountsRefreshCallback.createCarrierAccountsRequest(getActivity());
            carrierAccountCallback = new CarrierAccountCallbackImpl(request,
                    AbstractCarrierAccountsRefreshCallback.class.getName());
            LevelUpWorkerFragment.startRequest(getFragmentManager(), request, carrierAccountCallback);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.levelup_fragment_add_sprint_billing, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Content stays hidden until the EV URL response has been processed. After recreation, the
        // restored flag decides.
        setContentShown(requestProcessed);

        ((TextView) ViewFinder.findViewById(view, IdResources.levelup_sprint_instructions))
                .setText(HtmlFormatter.fromHtml(getString(StringIds.levelup_sprint_instructions_html_format,
                        getString(StringIds.app_name),
                        getString(StringIds.app_name))));

        ((TextView) ViewFinder.findViewById(view, IdResources.levelup_sprint_disclaimer))
                .setText(HtmlFormatter.fromHtml(getString(StringIds.levelup_sprint_disclaimer_html_format,
                        getString(StringIds.app_name))));

        ((Button) ViewFinder.findViewById(view,
                android.R.id.button1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A tap does nothing until the callback exists and the EV URL listener has built
                // putRequest.
                if (null != carrierAccountCallback) {
                    final AbstractRequest request = putRequest;
                    if (request != null) {
                        startWorker(request);
                    }
                }
            }
        });
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_EV_URL_REQUEST_PROCESSED, requestProcessed);

        outState.putSerializable(STATE_CURRENT_STAGE, currentStage);
        outState.putParcelable(STATE_PUT_REQUEST, putRequest);
        outState.putParcelable(STATE_CARRIER_ACCOUNT_CALLBACK, carrierAccountCallback);

        outState.putBoolean(STATE_SCHEDULED_POLL, pollScheduled);
        outState.putLong(STATE_WEB_SERVICE_ID, carrierAccountId);
        outState.putString(STATE_EV_URL, evUrl);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs a pending poll at once instead of waiting out the delay. This also covers a poll
        // flag restored from saved state.
        if (pollScheduled) {
            pollScheduled = false;
            pollRunnable.run();
        }

        // If the EV URL response was not processed before a pause or recreation, the URL is
        // fetched again.
        if (!requestProcessed && null != evUrl) {
            requestEvUrl(evUrl, currentStage);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The queue may be the application's shared one, so this filter matches only the EV URL
        // fetch, tagged with its listener.
        if (null != requestQueue) {
            // Cancel the pending EV URL request.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(final Request<?> request) {
                    return request.getTag() == evUrlListener;
                }
            });
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (null != requestQueue
                && !(getActivity().getApplicationContext() instanceof VolleyApplication)) {
            requestQueue.stop();
        }
    }

    /**
     * Fetches the carrier account and moves to the given stage.
     *
     * @param stage the stage in the sign-up process.
     */
    private void requestCarrierAccount(final Stage stage) {
        final AbstractRequestFactory carrierAccountUpdate = new CarrierAccountRequestFactory(getActivity(),
                new AccessTokenCacheRetriever());
        startWorker(new LevelUpRequest(carrierAccountUpdate.context, HttpMethod.GET, "v15",
                ArgumentUtils.format("%s/%d", "carrier_accounts", Long.valueOf(carrierAccountId)), null,
                null, carrierAccountUpdate.accessTokenRetriever));
        currentStage = stage;
    }

    /**
     * Do a request against the EV URL and update the stage.
     *
     * @param completeEvUrl EV URL to request.
     * @param stage the stage in the sign-up process.
     */
    private void requestEvUrl(final String completeEvUrl, final Stage stage) {
        // The queue is obtained once and then reused. It is the application's own queue when the
        // application is a VolleyApplication, otherwise the one from the toolbox call.
        if (null == requestQueue) {
            final Context appContext = getActivity().getApplicationContext();
            if (appContext instanceof VolleyApplication) {
                requestQueue = ((VolleyApplication) appContext).getRequestQueue();
            } else {
                requestQueue = NullUtils.nonNull(Volley.newRequestQueue(getActivity()));
            }
        }

        currentStage = stage;


        // Kept so the URL is saved with the instance state and onResume can request it again.
        evUrl = completeEvUrl;
        final Request<String> request = new StringRequest(completeEvUrl, evUrlListener,
                errorListener);
        request.setTag(evUrlListener);
        requestQueue.add(request);
    }

    /**
     * Shows an error dialog.
     */
    private void showErrorDialog() {
        final FragmentManager fragmentManager = getFragmentManager();

        // A dialog already under this tag suppresses a new one, so only one error dialog is shown
        // at a time. The transaction is added to the back stack.
        if (null == fragmentManager.findFragmentByTag(BasicDialogFragment.class.getName())) {
            final BasicDialogFragment errorDialog = BasicDialogFragment.newInstance(
                    getString(StringIds.levelup_sprint_generic_error_title),
                    getString(StringIds.levelup_sprint_generic_error_message), true);
            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(errorDialog, BasicDialogFragment.class.getName()).addToBackStack(null).commit();
        }

        if (getActivity().getApplication() instanceof LevelUpApplication) {
            getActivity().getApplication();
        }
    }

    /**
     * Replaces the current worker fragment with one running the given {@link AbstractRequest}.
     *
     * @param request the {@link AbstractRequest} instance to run.
     */
    private void startWorker(final AbstractRequest request) {
        // Without a callback nothing could receive the result, so the error dialog is shown
        // instead.
        if (null == carrierAccountCallback) {
            showErrorDialog();
        } else {
            final LevelUpWorkerFragment worker =
                    LevelUpWorkerFragment.newInstance(request,
                            carrierAccountCallback);

            final FragmentManager fragmentManager = getFragmentManager();
            // Any earlier worker under the same tag is removed before the new one is added.
            final Fragment oldWorker = fragmentManager.findFragmentByTag(worker.getClass()
                    .getName());
            if (null != oldWorker) {
                fragmentManager.beginTransaction().remove(oldWorker).commit();
            }
            fragmentManager.beginTransaction().add(worker, worker.getClass()
                    .getName()).commit();
        }
    }

    /**
     * Invoked when registration is completed.
     */
    public abstract void onRegistrationComplete();

    /**
     * {@link AbstractCarrierAccountsRefreshCallback} implementation.
     */
    private static final class CarrierAccountCallbackImpl extends
            AbstractCarrierAccountsRefreshCallback {

        public static final Parcelable.Creator<CarrierAccountCallbackImpl> CREATOR = createCreator(
                CarrierAccountCallbackImpl.class);

        /**
         * @param request the {@link AbstractRequest} used to fetch the results being tracked.
         * @param listenerKey the key for this listener.
         */
        public CarrierAccountCallbackImpl(
                final AbstractRequest request, final String listenerKey) {
            super(request, listenerKey);
        }

        /**
         * @param in {@link Parcel} from which to inflate.
         */
        public CarrierAccountCallbackImpl(final Parcel in) {
            super(in);
        }

        /**
         * The sign-up flow runs POST_CARRIER_ACCOUNT, then POLL_CARRIER_ACCOUNT until an EV URL
         * appears, then GET_EVURL. The EV URL listener builds the PUT and moves to
         * PUT_CARRIER_ACCOUNT, and the user's tap sends it. After that comes
         * POLL_FINALIZED_CARRIER_ACCOUNT and then onRegistrationComplete. Any other combination
         * shows the error dialog.
         */
        @Override
        protected void onCarrierAccountRefreshed(
                final FragmentActivity fragmentManager, final CarrierAccount result) {
            final AbstractAddSprintBillingFragment fragment = getFragment(fragmentManager);

            // With no listening fragment, the result is dropped.
            if (null == fragment) {
            } else if (result == null) {
                fragment.showErrorDialog();
            } else {
                fragment.carrierAccountId = result.getId();

                if (fragment.currentStage == Stage.POST_CARRIER_ACCOUNT) {
                    fragment.requestCarrierAccount(Stage.POLL_CARRIER_ACCOUNT);
                } else if (fragment.currentStage == Stage.POLL_CARRIER_ACCOUNT
                        && result.getEvUrl() != null) {
                    // In POLL_CARRIER_ACCOUNT, a result with no EV URL falls through to the error
                    // branch below.
                    fragment.requestEvUrl(result.getEvUrl(), Stage.GET_EVURL);
                } else if (fragment.currentStage == Stage.PUT_CARRIER_ACCOUNT) {
                    fragment.requestCarrierAccount(Stage.POLL_FINALIZED_CARRIER_ACCOUNT);
                } else if (fragment.currentStage == Stage.POLL_FINALIZED_CARRIER_ACCOUNT) {
                    fragment.onRegistrationComplete();
                } else if (fragment.currentStage == Stage.GET_EVURL
                        && result.getEvUrl() != null) {
                    // A further result while in GET_EVURL fetches the EV URL again.
                    fragment.requestEvUrl(result.getEvUrl(), Stage.GET_EVURL);
                } else {
                    fragment.showErrorDialog();
                }
            }
        }

        @Override
        public void onResponse(final FragmentActivity fragmentManager,
                final LevelUpResponse response, final Parcelable resultData,
                final boolean allowStateLoss) {
            final CarrierAccount carrierAccount = (CarrierAccount) resultData;
            // While polling, a PROCESSING response is not passed on. The poll is rescheduled and
            // super.onResponse is skipped. Other stages and response codes go through as usual.
            if (ResponseCode.PROCESSING == response.status) {
                final AbstractAddSprintBillingFragment fragment = getFragment(fragmentManager);
                if (null != fragment && (fragment.currentStage == Stage.POLL_CARRIER_ACCOUNT
                        || fragment.currentStage == Stage.POLL_FINALIZED_CARRIER_ACCOUNT)) {
                    // pollScheduled is saved with the instance state, so a pending poll can be
                    // rerun by onResume after recreation.
                    fragment.pollScheduled = true;

                    // Poll again after 500 ms.
                    fragment.mainHandler.postDelayed(fragment.pollRunnable, 500);
                    return;
                }
            }

            super.onResponse(fragmentManager, response, carrierAccount, allowStateLoss);
        }

        /**
         * @param fragmentManager the {@link android.support.v4.app.h} instance.
         * @return the fragment that is listening for this callback
         */
        private static AbstractAddSprintBillingFragment getFragment(final FragmentActivity fragmentManager) {
            // The lookup uses the abstract class name as tag, so subclasses must be added under
            // that tag.
            return (AbstractAddSprintBillingFragment) fragmentManager.getSupportFragmentManager()
                    .findFragmentByTag(AbstractAddSprintBillingFragment.class.getName());
        }
    }
}

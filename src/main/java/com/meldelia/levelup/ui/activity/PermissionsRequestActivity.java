package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.PermissionsRequest;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.PermissionStateRequestFactory;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractPermissionsRequestCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.connectedapps.PermissionsRequestFragment;

/**
 * Allows the user to handle connected application permissions requests.
 * <p/>
 * The activity takes one argument. Either a PermissionsRequest or the
 * permissions request's ID. This activity will finish() with a RESULT_OK if the
 * request is accepted, or RESULT_CANCELED if the request is rejected.
 */
public final class PermissionsRequestActivity extends AbstractSecureLevelUpActivity {
    /**
     * Holds the request ID as a decimal string. When it is absent, onCreate treats the ID as 0,
     * which means no ID was given.
     */
    private static final String permissionsRequestIdKey =
            ExtraKeys.getExtraKey(PermissionsRequestActivity.class, "permissionsRequestId");

    private static final String permissionsRequestKey =
            ExtraKeys.getExtraKey(PermissionsRequestActivity.class, "permissionsRequest");

    /**
     * Kept in a field so restoreFragmentListener can give a restored fragment this same listener.
     * Accepting ends the activity with RESULT_OK and rejecting ends it with RESULT_CANCELED.
     */
    private final PermissionsRequestFragment.PermissionsRequestListener fragmentListener =
            new PermissionsRequestFragment.PermissionsRequestListener() {
        @Override
        public void onRequestAccepted(final PermissionsRequest request) {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onRequestRejected() {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Set the permissions request in the intent.
     *
     * @param intent the PermissionsRequestActivity intent to set the request
     *        in.
     * @param request the request to set
     */
    public static void putPermissionsRequest(final Intent intent, final PermissionsRequest request) {
        // When this extra is set, onCreate uses it and does not fetch anything, even if an ID
        // extra is also present.
        intent.putExtra(permissionsRequestKey, request);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the exit transition is replaced: this window slides down
        // while the one below holds.
        overridePendingTransition(R.anim.hold, R.anim.levelup_window_slide_down);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.levelup_title_permissions_request);

        setContentView(R.layout.levelup_activity_permissions_request);

        final Intent intent = getIntent();

        final String permissionsRequestIdString = intent.getStringExtra(permissionsRequestIdKey);

        try {
            // A missing ID extra becomes 0, and the branch below treats 0 as no ID given.
            final int permissionsRequestId =
                    permissionsRequestIdString != null ? Integer.valueOf(permissionsRequestIdString)
                            .intValue() : 0;

            final PermissionsRequest permissionsRequest =
                    (PermissionsRequest) intent.getParcelableExtra(permissionsRequestKey);

            // Check for the presence of the PermissionsRequest extra.
            if (permissionsRequest != null) {
                // Validate the request's state is pending.
                if (PermissionsRequest.State.PENDING == permissionsRequest.getState()) {
                    // The request was provided, we can move forward.
                    if (savedInstanceState == null) {
                        // Only on first creation. After recreation the fragment manager brings the
                        // fragment back, and restoreFragmentListener reattaches the listener.
                        addPermissionsRequestFragment(permissionsRequest);
                    }
                } else {
                    // A request in any state other than PENDING is refused. The catch below then
                    // ends the activity with RESULT_CANCELED.
                    throw new FormattedException("Request '%s' is not pending.", permissionsRequest);
                }
            } else if (permissionsRequestId != 0) {
                // Otherwise, we must fetch the permissions request from the API.
                final PermissionStateRequestFactory requestFactory =
                        new PermissionStateRequestFactory(getApplicationContext(),
                                new AccessTokenCacheRetriever());
                final AbstractRequest request = requestFactory.newPermissionStateRequest(permissionsRequestId);

                // The callback class name serves as the callback tag.
                final String callbackTag = PermissionsRequestCallback.class.getName();
                final PermissionsRequestCallback callback = new PermissionsRequestCallback(request, callbackTag);

                LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(getSupportFragmentManager()),
                        request, callback);
            } else {
                throw new FormattedException("Missing arguments. Intent extras %s or %s must be set",
                        permissionsRequestKey, permissionsRequestIdKey);
            }
        } catch (final FormattedException e) {
            // Any argument problem ends the activity as a rejection, so the caller gets
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onLockStateChanged(final boolean isLocked) {
        // Nothing to do here.
    }

    @Override
    protected void restoreFragmentListener() {
        final PermissionsRequestFragment fragment =
                (PermissionsRequestFragment) getSupportFragmentManager().findFragmentByTag(
                        PermissionsRequestFragment.class.getName());

        if (fragment != null) {
            // A restored fragment is given this activity's listener again, so accepting or
            // rejecting still ends the activity.
            fragment.listener = fragmentListener;
        }

        super.restoreFragmentListener();
    }

    @Override
    protected void configureActionBar(final boolean isLocked) {
        // The action bar is always configured as unlocked, whatever isLocked is.
        super.configureActionBar(false);
    }

    /**
     * Add a fragment to handle this permissions request.
     *
     * @param permissionsRequest the permissions request to handle
     */
    private void addPermissionsRequestFragment(final PermissionsRequest permissionsRequest) {
        final PermissionsRequestFragment fragment = new PermissionsRequestFragment();
        fragment.putRequestArguments(new Bundle(), permissionsRequest);
        fragment.listener = fragmentListener;

        // The tag is the fragment's class name, the same name restoreFragmentListener looks it up
        // by.
        getSupportFragmentManager().beginTransaction().replace(R.id.levelup_activity_content, fragment,
                PermissionsRequestFragment.class.getName()).commit();
    }

    /**
     * Handle the result of fetching the permissions request.
     */
    public static class PermissionsRequestCallback extends AbstractPermissionsRequestCallback {
        /**
         * Used by the framework.
         */
        public static final Parcelable.Creator<PermissionsRequestCallback> CREATOR =
                createCreator(PermissionsRequestCallback.class);

        /**
         * Create the callback with information from the fetch request.
         *
         * @param request the request that fetched the permissions request
         * @param callbackTag unique identifier for this callback
         */
        protected PermissionsRequestCallback(final AbstractRequest request, final String callbackTag) {
            super(request, callbackTag);
        }

        /**
         * Used by the framework.
         *
         * @param source the parcel containing parceled data
         */
        public PermissionsRequestCallback(final Parcel source) {
            super(source);
        }

        @Override
        protected void onPermissionsRequestReceived(final FragmentActivity activity,
                final PermissionsRequest permissionsRequest) {
            // The callback is started from PermissionsRequestActivity.onCreate, so the activity it
            // gets back is expected to be one.
            final PermissionsRequestActivity requestActivity = (PermissionsRequestActivity) activity;
            requestActivity.addPermissionsRequestFragment(permissionsRequest);
        }
    }
}

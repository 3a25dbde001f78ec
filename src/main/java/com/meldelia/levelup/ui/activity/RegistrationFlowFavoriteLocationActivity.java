/*
 * Replaces two fragments of the base registration flow through its onRetry() and onDismiss2()
 * overrides and leaves every other step to RegistrationFlowActivity. When a new user submits an
 * email, its registration fragment starts a location list refresh in a worker fragment, reusing
 * the callback of a worker that is already present, and then moves on to sign-up. Its user info
 * step uses a favorite location fragment whose submit callback stores the user and then either
 * loads the assimilation campaign or finishes, as the base callback does.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.model.Registration;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.factory.json.UserJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.ContextDataRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.LocationRequestFactory;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.LocationContract;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.ui.AppResources.IntegerResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.callback.LocationListRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractAssimilationFragment;
import com.meldelia.levelup.ui.fragment.AbstractUserInfoFavoriteLocationFragment;
import com.meldelia.levelup.ui.fragment.AbstractUserInfoFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.registration.AbstractLoginFragment;
import com.meldelia.levelup.ui.fragment.registration.AbstractRegistrationFragment;
import com.meldelia.levelup.ui.fragment.registration.AbstractSignUpFragment;
import com.meldelia.levelup.ui.util.LocationUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version of {@link RegistrationFlowActivity} that refreshes the location list when an email is
 * submitted and uses a user info fragment with a favorite location.
 */
public final class RegistrationFlowFavoriteLocationActivity extends
        RegistrationFlowActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // super.onCreate already calls the overridden onRetry(), so on a fresh start the first
        // fragment is a RegistrationFavoriteLocationFragmentImpl.
        super.onCreate(savedInstanceState);

        // Replaces the content view set by the base onCreate with a layout of its own.
        setContentView(LayoutIds.levelup_activity_registration_flow_favorite_location);

        setTitle(StringIds.levelup_title_registration);
    }

    @Override
    protected AbstractRegistrationFragment onRetry() {
        // Called from the base onCreate to pick the first fragment of the flow.
        return new RegistrationFavoriteLocationFragmentImpl();
    }

    @Override
    protected AbstractUserInfoFragment onDismiss2() {
        // Every base path that ends payment setup calls this, so all of them lead to the favorite
        // location user info step.
        return new UserInfoFavoriteLocationFragmentImpl();
    }

    /**
     * The default implementation of {@link AbstractUserInfoFavoriteLocationFragment}.
     */
    public static final class UserInfoFavoriteLocationFragmentImpl extends
            AbstractUserInfoFavoriteLocationFragment {
        @Override
        public void onActivityCreated(final Bundle sis) {
            super.onActivityCreated(sis);
            getActivity().setTitle(
                    StringIds.levelup_title_optional_user_info);
        }

        @Override
        protected int getLayoutResId() {
            return LayoutIds.levelup_fragment_optional_user_info_favorite_location;
        }

        @Override
        protected LevelUpWorkerFragment<?> createWorkerFragment(
                final AbstractRequest request) {
            // Submissions report to this class's own UserSubmitCallback rather than to the base
            // one.
            return LevelUpWorkerFragment.newInstance(request,
                    new UserSubmitCallback());
        }

        /**
         * Callback for submitting the user info of {@link UserInfoFavoriteLocationFragmentImpl}.
         * 
         * @see UserInfoFavoriteLocationFragmentImpl
         */
        public static final class UserSubmitCallback extends
                AbstractSubmitRequestCallback {
            /**
             * The {@link android.os.Parcelable.Creator} that instantiates
             * {@link UserSubmitCallback} objects.
             */
            public static final Parcelable.Creator<UserSubmitCallback> CREATOR = createCreator(UserSubmitCallback.class);

            @Override
            protected Parcelable parseResponse(
                    final Context context, final LevelUpResponse response)
                    throws JSONException {
                // Parses and stores the user exactly as the base UserSubmitCallback does; a
                // malformed body throws JSONException.
                final User parcelableUser =
                        new UserJsonFactory()
                                .from(new JSONObject(response.body));

                // Store the user in the content provider, keyed by id.
                ProviderSelectionBuilder.insertOrUpdate(context, ContentUriBuilder.getUri(context),
                        ContentUriBuilder.toContentValues(parcelableUser), "id");

                return parcelableUser;
            }

            @Override
            protected void onSuccess(final FragmentActivity fragmentActivity,
                    final Parcelable userResult) {
                final Resources resources =
                        fragmentActivity.getResources();

                // A campaign id above zero adds the assimilation step and clears the back stack;
                // zero or below finishes the activity.
                if (resources.getInteger(
                        IntegerResources.levelup_assimilation_campaign_id) > 0) {
                    loadAssimilationCampaign(fragmentActivity);

                    replaceFragment(
                            fragmentActivity,
                            new RegisterFlowAssimilationFragment(),
                            AbstractAssimilationFragment.class.getName(), false);
                } else {
                    fragmentActivity.finish();
                }
            }

            /**
             * No-args constructor.
             */
            public UserSubmitCallback() {
                // Do nothing.
            }

            public UserSubmitCallback(final Parcel in) {
                super(in);
            }
        }
    }

    /**
     * The default implementation of {@link AbstractRegistrationFragment} for this activity.
     */
    public static final class RegistrationFavoriteLocationFragmentImpl extends AbstractRegistrationFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(StringIds.levelup_title_registration);
        }

        @Override
        protected void onRegistrationFound(final String email, final Registration registration) {
            // Resolves to the inherited RegistrationFlowActivity.LoginFragmentImpl, so login
            // behaves as in the base flow.
            final LoginFragmentImpl loginFragment =
                    new LoginFragmentImpl();

            loginFragment.saveRegistrationState(new Bundle(), registration, email);

            replaceFragment(getActivity(), loginFragment, AbstractLoginFragment.class.getName(), true);
        }

        @Override
        protected void onEmailSubmitted(final String email) {
            final RegistrationFlowFavoriteLocationActivity favoriteFragmentActivity =
                    ((RegistrationFlowFavoriteLocationActivity) getActivity());
            // Builds a locations request from the cached access token, context data and the
            // current location that LocationUtils reports.
            final LocationRequestFactory locationRequest =
                    new LocationRequestFactory(favoriteFragmentActivity,
                            new AccessTokenCacheRetriever(), new ContextDataRetriever(favoriteFragmentActivity),
                            LocationUtils.getLocation(favoriteFragmentActivity), null);

            final AbstractRequest currentLocationRequest =
                    locationRequest.buildLocationsRequest();

            final FragmentManager fragmentManager = favoriteFragmentActivity.getSupportFragmentManager();
            // Looks up a worker tagged with LocationListRefreshCallback's class name; the raw cast
            // assumes whatever holds that tag is a LevelUpWorkerFragment.
            final LevelUpWorkerFragment workerFragment = (LevelUpWorkerFragment) fragmentManager
                    .findFragmentByTag(LocationListRefreshCallback.class
                            .getName());

            final Uri uri =
                    LocationContract.getContentUri(this.getActivity());

            // Null selection and arguments: unlike the campaign fetch, no row filter is passed
            // with this refresh.
            final String selection = null;
            final String[] selectionArgs = null;

            // Reuse the callback of a running refresh, if any.
            final LocationListRefreshCallback callback;
            // When a worker exists, its callback is cast to LocationListRefreshCallback and
            // reused; otherwise a new callback is created with the current time.
            if (workerFragment != null) {
                callback = (LocationListRefreshCallback) workerFragment.getCallback();
            } else {
                callback = new LocationListRefreshCallback(new Date());
            }

            // The refresh is only started here, and the navigation below does not wait for it to
            // finish.
            LevelUpWorkerFragment.startRequest(fragmentManager,
                    currentLocationRequest,
                    callback, uri, selection, selectionArgs);

            final SignUpFragmentImpl signUpFragment =
                    new RegistrationFlowActivity.SignUpFragmentImpl();
            // Hands the submitted email to the sign-up fragment in a fresh Bundle before the swap.
            signUpFragment.saveEmailState(new Bundle(), email);

            // Added to the back stack so back returns to the email step, as in the base flow.
            replaceFragment(getActivity(), signUpFragment, AbstractSignUpFragment.class.getName(), true);
        }
    }
}

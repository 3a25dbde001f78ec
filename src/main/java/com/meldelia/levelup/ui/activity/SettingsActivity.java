/*
 * Shows the settings screen, refreshes the stored user once on first creation, and hosts an edit
 * form that submits user changes. The form's worker fragment carries a UserUpdateCallback. That
 * callback parses the server's user JSON, writes it to the content provider keyed on the id
 * column, and then finishes the activity. The first refresh uses a separate UserRefreshCallback
 * with the same provider URI.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.factory.json.UserJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.callback.UserRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractUserInfoFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the settings and refreshes the user when first created.
 */
public class SettingsActivity extends AbstractSecureLevelUpActivity {

    /**
     * The edit-profile form (in the settings layout), filled from the stored user.
     */
    public static final class UserInfoFragment extends AbstractUserInfoFragment {

        @Override
        protected int getLayoutResId() {
            return R.layout.levelup_fragment_optional_user_info;
        }

        /**
         * Every worker fragment made here gets its own new callback instance.
         */
        @Override
        protected LevelUpWorkerFragment<?> createWorkerFragment(final AbstractRequest request) {
            return LevelUpWorkerFragment.newInstance(request, new UserUpdateCallback());
        }
    }

    /**
     * Stores the updated user the server answers, then closes the screen.
     */
    public static final class UserUpdateCallback extends AbstractSubmitRequestCallback<User> {

        /**
         * Parcelable creator.
         */
        public static final Creator<UserUpdateCallback> CREATOR =
                createCreator(UserUpdateCallback.class);

        /**
         * Creates the callback.
         */
        public UserUpdateCallback() {
            super();
        }

        /**
         * @param in the parcel.
         */
        public UserUpdateCallback(@NonNull final Parcel in) {
            // CREATOR rebuilds the callback from a parcel through this constructor.
            super(in);
        }

        @Override
        protected User parseResponse(@NonNull final Context context,
                @NonNull final LevelUpResponse response) throws JSONException {
            // Throws JSONException if the body is not a JSON object, before anything is stored.
            final User user = new UserJsonFactory().from(new JSONObject(response.body));
            // insertOrUpdate matches on the id column, so a user that is already stored is updated
            // rather than added twice.
            ProviderSelectionBuilder.insertOrUpdate(context, ContentUriBuilder.getUri(context),
                    ContentUriBuilder.toContentValues(user), "id");
            return user;
        }

        @Override
        protected void onSuccess(@NonNull final FragmentActivity activity,
                @Nullable final User result) {
            // The base success handling runs before finish, so it still has a live activity.
            super.onSuccess(activity, result);
            activity.finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_settings);
        setTitle(R.string.levelup_title_settings);

        // Only first creation refreshes the user; recreation after a rotation does not repeat the
        // request.
        if (null == savedInstanceState) {
            // Using the application context keeps the request and URI from holding this activity.
            final Context appContext = getApplicationContext();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final AbstractRequest request =
                    new AccessTokenRequest(appContext, new AccessTokenCacheRetriever()).newUserRequest();
            // No selection or arguments are passed, only the user content URI.
            LevelUpWorkerFragment.startRequest(fragmentManager,
                    request,
                    new UserRefreshCallback(request, UserRefreshCallback.class.getName()),
                    ContentUriBuilder.getUri(appContext), null, null);
        }
    }

    @Override
    protected final void onLockStateChanged(final boolean isLocked) {
        // Nothing to do when the lock state changes.
    }
}

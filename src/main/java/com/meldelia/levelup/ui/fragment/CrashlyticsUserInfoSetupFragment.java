package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.loader.PreferenceLoader;
import com.meldelia.levelup.ui.loader.UserLoader;
import com.meldelia.levelup.ui.util.IdGenerator;

/**
 * Fragment that, when attached to an Activity, populates CrashLytics with the current user's email
 * address and user ID.
 */
public final class CrashlyticsUserInfoSetupFragment extends Fragment {

    /**
     * ID for the user loader.
     */
    private static final int userLoaderId = IdGenerator.generateId();

    /**
     * ID for the long user ID loader.
     */
    private static final int userIdLoaderId = IdGenerator.generateId();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike initLoader, restartLoader discards any existing loader with this ID, so each
        // creation reads the user and user ID afresh instead of reusing an earlier result.
        getLoaderManager().restartLoader(userLoaderId, null, new UserLoaderCallbacks());
        getLoaderManager().restartLoader(userIdLoaderId, null, new UserIdLoaderCallbacks());
    }

    /**
     * Callbacks for the user ID loader. If a user ID is found, set user information on CrashLytics
     * for more targeted crash reports.
     */
    private final class UserIdLoaderCallbacks implements LoaderManager.LoaderCallbacks<Long> {

        @Override
        public void onLoadFinished(final Loader<Long> loader, final Long userId) {
            // Discard results once the Activity is finishing.
            if (getActivity().isFinishing()) {
                return;
            }

            // Nothing is sent when the user ID is missing, and nothing at all when the
            // levelup_is_crashlytics_enabled resource is false.
            if (userId != null) {
                if (getResources().getBoolean(AppResources.BoolIds.levelup_is_crashlytics_enabled)) {
                    // For user ID 42 the string passed is "uid:42".
                    Crashlytics.setUserIdentifier("uid:" + userId);
                }
            }
        }

        @Override
        public Loader<Long> onCreateLoader(final int id, final Bundle args) {
            // This key must match the preference key the long user ID is stored under.
            return new PreferenceLoader<>("com.meldelia.levelup.core.storage.preference.long_user_id",
                    Long.class, getActivity());
        }

        @Override
        public void onLoaderReset(final Loader<Long> loader) {
            // There is nothing to clear, so no action is taken.
        }
    }

    /**
     * Callbacks for the user loader. Sets the user's email on CrashLytics, or clears it if no
     * user is found.
     */
    private final class UserLoaderCallbacks implements LoaderManager.LoaderCallbacks<User> {

        @Override
        public void onLoadFinished(final Loader<User> loader, final User user) {

            // Discard results once the Activity is finishing.
            if (getActivity().isFinishing()) {
                return;
            }

            // Unlike the user ID callback, a missing user still leads to a call, with null in
            // place of an email.
            if (getResources().getBoolean(AppResources.BoolIds.levelup_is_crashlytics_enabled)) {
                if (user != null) {
                    Crashlytics.setUserEmail(user.getEmail());
                } else {
                    Crashlytics.setUserEmail(null);
                }
            }
        }

        @Override
        public Loader<User> onCreateLoader(final int id, final Bundle args) {
            FragmentActivity activity = ArgumentUtils.checkNotNull(getActivity());
            return new UserLoader(activity);
        }

        @Override
        public void onLoaderReset(final Loader<User> loader) {
            // There is nothing to clear, so no action is taken.
        }
    }
}

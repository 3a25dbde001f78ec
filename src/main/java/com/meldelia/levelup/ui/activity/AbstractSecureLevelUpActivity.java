package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.meldelia.levelup.core.storage.provider.LevelUpProvider;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.IntegerIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.fragment.AbstractIdleTimeoutFragment;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.RequestCode;

import java.util.Locale;

/**
 * An abstract activity used as a basis for acting on security events as they impact the LevelUp
 * app.
 *
 * <p>
 * Subclasses will be notified when the locked state of the app changes.
 * </p>
 */
public abstract class AbstractSecureLevelUpActivity extends BaseActivity {

    /**
     * The fragment which manages security checks on behalf of this activity.
     */
    public static class SecurityCheckFragment extends AbstractIdleTimeoutFragment {

        /**
         * The static state key for {@link #appLocked}.
         */
        private static final String appLockedKey = ExtraKeys.getExtraKey(SecurityCheckFragment.class,
                "mIsAppLocked");

        /**
         * The state key for {@link #presentingLock}.
         */
        private static final String presentingLockKey = ExtraKeys.getExtraKey(SecurityCheckFragment.class,
                "mIsPresentingLock");

        /**
         * The state key for {@link #pin}.
         */
        private static final String pinKey = ExtraKeys.getExtraKey(SecurityCheckFragment.class, "mPin");

        /**
         * The loader ID used to retrieve {@link #pin}.
         */
        private static final int passwordLoaderId = IdGenerator.generateId();

        /**
         * The last moment in time when user activity occurred.
         */
        private static long lastActivityTime = Long.MIN_VALUE;

        /**
         * {@code true} if the app is locked (i.e., requires a password to be entered).
         */
        private boolean appLocked = true;

        /**
         * {@code true} if we are already presenting a lock to the user.
         */
        private boolean presentingLock;

        /**
         * The stored security password. If empty, then the app is unlocked.
         */
        private String pin;

        /**
         * Loader callbacks for {@link #passwordLoaderId}
         */
        private final class PasswordLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
            @Override
            public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
                // This selects the "value" column of the preference row whose key is the security
                // password key.
                return new CursorLoader(getActivity().getApplicationContext(),
                        LevelUpProvider.getContentUri(getActivity().getApplicationContext()),
                        new String[] { "value" },
                        String.format(Locale.US, "%s = ?", "key"),
                        new String[] { "com.meldelia.levelup.ui.storage.preference.string_security_password" }, null);
            }

            @Override
            public final void onLoaderReset(final Loader<Cursor> loader) {
                // This space left intentionally blank.
            }

            @Override
            public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
                // An empty pin means no row exists and the app never locks. A null pin means the
                // pin is not loaded yet, and checkLock does nothing.
                pin = "";
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    final int column = cursor.getColumnIndexOrThrow("value");
                    pin = cursor.getString(column);
                }

                checkLock();
            }
        }

        @Override
        public final void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (null != savedInstanceState) {
                // If no saved value exists, the app is assumed locked.
                appLocked = savedInstanceState.getBoolean(appLockedKey, true);
                presentingLock = savedInstanceState.getBoolean(presentingLockKey);
                pin = savedInstanceState.getString(pinKey);
            }

            // The pin is reloaded on every creation, even when restored state already holds one.
            getLoaderManager().initLoader(passwordLoaderId, null,
                    new PasswordLoaderCallbacks());
        }

        @Override
        public final void onResume() {
            super.onResume();
            // The lock is rechecked here only if the idle window has already elapsed.
            if (isIdleTimedOut()) {
                checkLock();
            }
        }

        @Override
        public final void onSaveInstanceState(@NonNull final Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(appLockedKey, appLocked);
            outState.putBoolean(presentingLockKey, presentingLock);
            outState.putString(pinKey, pin);
        }

        @Override
        public final void onActivityResult(final int requestCode, final int resultCode,
                final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (RequestCode.SECURITY.matches(requestCode)) {
                switch (resultCode) {
                    // After a successful unlock, the timer restarts so the following checkLock
                    // sees no timeout and unlocks.
                    case Activity.RESULT_OK:
                        presentingLock = false;
                        resetActivityTimer();
                        checkLock();
                        return;
                    // Backing out of the lock screen finishes the host activity. Other result
                    // codes are ignored.
                    case Activity.RESULT_CANCELED:
                        getActivity().finish();
                        return;
                    default:
                }
            }
        }

        @Override
        public final void onIdleTimeout() {
            checkLock();
        }

        @Override
        public final void onUserActivity() {
            // Activity after a timeout does not extend the timer, so the lock must be passed
            // first.
            if (!isIdleTimedOut()) {
                resetActivityTimer();
            }
            super.onUserActivity();
        }

        /**
         * @return {@code true} if the idle timeout has elapsed, {@code false} otherwise
         */
        private boolean isIdleTimedOut() {
            // The check is inclusive. For example, with the last activity at 10000 ms and a
            // timeout of 300000 ms, the app is idle from 310000 ms on. The initial Long.MIN_VALUE
            // makes the first check time out.
            return lastActivityTime + timeoutMillis <= SystemClock.elapsedRealtime();
        }

        /**
         * Checks to see if we should re-lock/unlock the app.
         */
        private void checkLock() {
            if (null != pin) {
                final boolean shouldLock = !TextUtils.isEmpty(pin) && isIdleTimedOut();
                // presentingLock stops a second lock screen from being launched while one is
                // already showing.
                if (shouldLock && !presentingLock) {
                    presentingLock = true;
                    final Intent i = ActivityIntents.getActivityIntent(getActivity().getApplicationContext(),
                        StringIds.levelup_activity_lock);
                    startActivityForResult(i, RequestCode.SECURITY.code);
                }
                // While unlocked, every check refreshes the timer and reports activity to the base
                // fragment.
                if (!shouldLock) {
                    resetActivityTimer();
                    super.onUserActivity();
                    ((AbstractSecureLevelUpActivity) getActivity()).onSecurityCheckPassed();
                }
                // The host is told only about changes. Because appLocked starts true, the first
                // unlocked check reports false.
                if (shouldLock != appLocked) {
                    ((AbstractSecureLevelUpActivity) getActivity()).onLockStateChanged(shouldLock);
                }
                appLocked = shouldLock;
            }
        }

        /**
         * Resets the activity timer, indicating user activity just occurred.
         */
        private static void resetActivityTimer() {
            // The timer is static, so it is shared by every secured activity in the process.
            // elapsedRealtime is unaffected by changes to the wall clock.
            lastActivityTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Called when the 'locked' state of the app changes.
     *
     * @param isLocked {@code true} if the app should be considered locked.
     */
    protected abstract void onLockStateChanged(boolean isLocked);

    /**
     * The authentication state of a logged-in user whose stored details the home screen keeps
     * current, so the secure screens need not refresh them.
     */
    protected static final int AUTH_STATE_LOGGED_IN = 1;

    /**
     * Whether {@link #onSecureCreate()} has run for this instance.
     */
    private boolean secureCreated;

    /**
     * Called once per instance, after the first security check that leaves the app unlocked
     * (at once without a PIN, after the PIN is entered otherwise).
     */
    protected void onSecureCreate() {
    }

    /**
     * Called when the activity comes to the foreground (true) or leaves it (false).
     *
     * @param isInForeground true if the activity is in the foreground.
     */
    protected void onForegroundStateChanged(final boolean isInForeground) {
    }

    /**
     * @return the authentication state; the secure screens are only reached logged in, so it is
     *         {@link #AUTH_STATE_LOGGED_IN}.
     */
    protected int getAuthState() {
        return AUTH_STATE_LOGGED_IN;
    }

    /**
     * Runs {@link #onSecureCreate()} the first time the security check passes. It is posted, as
     * the check may run inside a loader callback, where fragment transactions are not allowed.
     */
    final void onSecurityCheckPassed() {
        if (!secureCreated) {
            secureCreated = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onSecureCreate();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onForegroundStateChanged(true);
    }

    @Override
    protected void onPause() {
        onForegroundStateChanged(false);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. On recreation the fragment manager
        // restores it, so a duplicate is avoided.
        if (null == savedInstanceState) {
            final SecurityCheckFragment fragment = new SecurityCheckFragment();
            // The idle timeout comes from an integer resource, in milliseconds.
            fragment.setTimeoutArguments(new Bundle(),
                getResources().getInteger(IntegerIds.levelup_security_timeout_millis));
            getSupportFragmentManager().beginTransaction().add(fragment, SecurityCheckFragment.class.getName()).commit();
        }
    }

    @Override
    public void onUserInteraction() {
        // The cast assumes the fragment was added under its class name, as done in onCreate.
        super.onUserInteraction();
        ((SecurityCheckFragment) getSupportFragmentManager().findFragmentByTag(
            SecurityCheckFragment.class.getName())).onUserActivity();
    }
}

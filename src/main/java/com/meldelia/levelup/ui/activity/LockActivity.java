/*
 * Shows the password lock screen and checks each entered PIN against the stored `pin` in the
 * nested fragment. The activity passes key-up events to that fragment, which it finds by its
 * class-name tag. The fragment loads the failed-attempt count from preferences through a loader. A
 * PIN entered before the count arrives is held and a progress dialog is shown; once the count
 * loads, the PIN is checked and a handler message dismisses the dialog. A correct PIN resets the
 * count, sets RESULT_OK and finishes; enough wrong PINs in a row bring up the logout dialog.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.meldelia.levelup.analytics.tracking.AnalyticsTracker;
import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.AbstractLockFragment;
import com.meldelia.levelup.ui.fragment.dialog.ProgressDialogFragment;
import com.meldelia.levelup.ui.loader.PreferenceLoader;
import com.meldelia.levelup.ui.util.DialogUtils;
import com.meldelia.levelup.ui.util.IdGenerator;

import java.lang.ref.WeakReference;

/** An {@link Activity} that presents the user with the password lock screen. */
public class LockActivity extends BaseDrawerActivity {

    @Override
    protected final void configureActionBar(final boolean showMainActions) {
        // Ignores the caller's flag and always passes false, so this screen never asks the base
        // class to show the main actions.
        super.configureActionBar(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.levelup_activity_lock);
        setTitle(AppResources.StringIds.levelup_title_lock);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The tag is the fragment's class name; when no such fragment is attached the lookup
        // yields null and the key goes straight to the default handling.
        final LevelUpLockFragment fragment = (LevelUpLockFragment) getSupportFragmentManager()
                .findFragmentByTag(LevelUpLockFragment.class.getName());

        final boolean keyHandled;

        // The base class's onKeyUp runs only when the fragment did not consume the key, so a key
        // is never handled twice.
        if (null != fragment && fragment.onKey(keyCode, event)) { // NOPMD
            keyHandled = true;
        } else {
            keyHandled = super.onKeyUp(keyCode, event);
        }
        return keyHandled;
    }

    /** {@link AbstractLockFragment} shown by this activity. */
    public static final class LevelUpLockFragment extends AbstractLockFragment {

        /**
         * Limit on consecutive wrong PINs: failures one to five show the incorrect-password
         * message, and the sixth (attemptCount reaching 6) shows the logout dialog.
         */
        private final int maxAttempts = 6;

        /**
         * Static, so one ID is generated when the class loads and every instance of the fragment
         * shares it.
         */
        private static final int LOADER_ID = IdGenerator.generateId();

        /**
         * Result reported both when the correct PIN is entered and when the PIN is removed.
         */
        private final int lockResultCode = Activity.RESULT_OK;

        /** The number of attempts in the current lock session. */
        private int attemptCount = -1;

        /**
         * Built in onCreate and used by the loader callbacks to dismiss the progress dialog after
         * a held PIN has been checked.
         */
        private DialogDismissHandler finishHandler;

        /** {@link LoaderManager.LoaderCallbacks} for attempt count retrieval. */
        private final PasswordAttemptCallbacks attemptCallbacks = new PasswordAttemptCallbacks();

        /** We store a pending password if the user enters one before the count loads. */
        private String pendingPassword;

        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            finishHandler = new DialogDismissHandler(ArgumentUtils.checkNotNull(getActivity()));
        }

        @Override
        public final void onResume() {
            super.onResume();
            // initLoader reuses a loader that already exists for this ID, so the count is read
            // from storage once and passed to the callbacks again on a later resume.
            getLoaderManager().initLoader(LOADER_ID, null, attemptCallbacks);
        }

        @Override
        public final void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Sets the default prompt only when no message is set yet, so a message already on
            // screen stays.
            if (TextUtils.isEmpty(message)) {
                setMessage(getString(AppResources.StringIds.levelup_lock_enter_password));
            }
        }

        @Override
        public final void onPause() {
            super.onPause();

            // Saving on pause keeps the failure count across sessions; saveAttemptCount writes
            // nothing if the count never loaded.
            saveAttemptCount(getActivity());
        }

        @Override
        protected final void onPinEntered(final String variablePin) {

            // -1 means the stored count has not loaded, so the PIN cannot be judged yet; it is
            // kept (a later entry replaces it) and checked in onLoadFinished.
            if (-1 == attemptCount) {
                pendingPassword = variablePin;
                final FragmentManager fragmentManager = getFragmentManager();
                // The tag check stops repeated early entries from stacking a second progress
                // dialog.
                if (null == fragmentManager.findFragmentByTag(ProgressDialogFragment.class.getName())) {
                    final Integer progressTextId = Integer
                            .valueOf(AppResources.StringIds.levelup_progress_dialog_default_text);
                    final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment
                            .newInstance(progressTextId);
                    progressDialogFragment.show(fragmentManager, ProgressDialogFragment.class.getName());
                }

            } else if (TextUtils.equals(variablePin, pin)) {
                // The count is reset and saved before finishing, so the next lock session starts
                // from zero failures.
                attemptCount = 0;
                saveAttemptCount(getActivity());
                getActivity().setResult(lockResultCode);
                getActivity().finish();
            } else {
                // Incremented before tracking, so the event reports the 1-based number of this
                // failed attempt.
                attemptCount += 1;
                final Activity activity = ArgumentUtils.checkNotNull(getActivity());
                AnalyticsTracker.trackEvent(activity,
                        AppResources.StringIds.levelup_analytics_category_ui_action,
                        AppResources.StringIds.levelup_analytics_action_password_lock_attempt,
                        AppResources.StringIds.levelup_analytics_label_password_attempt_number,
                        Long.valueOf(attemptCount));

                // With a count of 5 the message is shown; a count of 6 or more brings up the
                // logout dialog.
                if (maxAttempts > attemptCount) {
                    setMessage(getString(AppResources.StringIds.levelup_lock_incorrect_password));
                } else {
                    // A second event without a numeric value records that the user is being sent
                    // to log out.
                    AnalyticsTracker.trackEvent(activity,
                            AppResources.StringIds.levelup_analytics_category_ui_action,
                            AppResources.StringIds.levelup_analytics_action_password_lock_attempt,
                            AppResources.StringIds.levelup_analytics_label_log_out);
                    DialogUtils.showLogoutDialog(activity, AppResources.StringIds.levelup_lock_too_many_attempts);

                }
            }
        }

        @Override
        protected final void setPin(final String variablePin) {
            // Only interested in the case where the pin was removed
            if (variablePin.isEmpty()) {
                getActivity().setResult(lockResultCode);
                getActivity().finish();
            } else {
                super.setPin(variablePin);
            }
        }

        /**
         * @param activity The {@link Activity} to build preference storage around.
         */
        private void saveAttemptCount(final Activity activity) {
            // Skips the write while the count is unloaded, so -1 never overwrites the stored
            // count. The value is written as a string under the same key the loader reads.
            if (-1 != attemptCount) {
                PreferenceReader.putString(ArgumentUtils.checkNotNull(activity),
                        "com.meldelia.levelup.ui.storage.preference.integer_password_attempt_count",
                        Integer.toString(attemptCount));
            }
        }

        /**
         * Static with only a weak reference, so a queued message does not keep the activity or the
         * fragment in memory.
         */
        private static final class DialogDismissHandler extends Handler {
            /** Dialog-dismissing message. */
            private static final int MESSAGE_DISMISS_DIALOG = 0;

            /** Reference to the activity showing the dialog. */
            private final WeakReference<FragmentActivity> activityRef;

            /**
             * @param activity the {@link FragmentActivity} whose progress dialog is dismissed.
             */
            DialogDismissHandler(final FragmentActivity activity) {
                activityRef = new WeakReference<FragmentActivity>(activity);
            }

            @Override
            public final void handleMessage(final Message msg) {
                final FragmentActivity activity = activityRef.get();
                switch (msg.what) {

                case MESSAGE_DISMISS_DIALOG:
                    // The activity may have been collected or may be finishing by the time the
                    // message runs; in either case nothing is dismissed.
                    if (null != activity && !activity.isFinishing()) {
                        ProgressDialogFragment.dismiss(activity.getSupportFragmentManager());
                    }
                    break;
                // Other message codes are ignored.
                default:
                }
            }
        }

        /**
         * {@link LoaderManager.LoaderCallbacks} for attempt count retrieval.
         */
        private final class PasswordAttemptCallbacks implements LoaderManager.LoaderCallbacks<Integer> {

            /** Empty constructor. */
            public PasswordAttemptCallbacks() {
            }

            @Override
            public final Loader<Integer> onCreateLoader(final int id, final Bundle args) {
                // Reads, as an Integer, the same preference key that saveAttemptCount writes.
                return new PreferenceLoader<Integer>(
                        "com.meldelia.levelup.ui.storage.preference.integer_password_attempt_count",
                        Integer.class,
                        ArgumentUtils.checkNotNull(getActivity()));
            }

            /**
             * Nothing from the loader is held beyond the copied int, so there is nothing to
             * release.
             */
            @Override
            public final void onLoaderReset(final Loader<Integer> loader) {
            }

            @Override
            public final void onLoadFinished(final Loader<Integer> loader, final Integer data) {
                // Results that arrive while the activity is finishing are dropped, and
                // attemptCount keeps its previous value.
                if (!getActivity().isFinishing()) {
                    if (null != data) {
                        // Once the count is set it is no longer -1, so the replayed PIN below is
                        // checked instead of being held again.
                        attemptCount = data.intValue();

                        if (null != pendingPassword) {
                            // After the held PIN is checked it is cleared, and the dismissal is
                            // posted as a message so it runs after this callback returns rather
                            // than inside it.
                            onPinEntered(pendingPassword);
                            pendingPassword = null;
                            finishHandler.sendEmptyMessage(DialogDismissHandler.MESSAGE_DISMISS_DIALOG);
                        }

                    } else {
                        // No stored count means no failures recorded yet, so counting starts at
                        // zero.
                        attemptCount = 0;
                        if (null != pendingPassword) {
                            onPinEntered(pendingPassword);
                            pendingPassword = null;
                            finishHandler.sendEmptyMessage(DialogDismissHandler.MESSAGE_DISMISS_DIALOG);
                        }
                    }
                }
            }
        }
    }
}

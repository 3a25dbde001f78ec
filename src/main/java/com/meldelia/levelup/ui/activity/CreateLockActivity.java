/*
 * Lets the user set or clear a PIN lock kept as a string preference. LevelUpLockFragment works in
 * two modes. In locked mode, a PIN equal to the stored one removes the preference. In create mode,
 * the first entry is held in lastPassword and an equal second entry is saved as the new lock. The
 * mode flag and the pending first entry go into saved instance state, so a rotation mid-entry
 * keeps them. The activity forwards key-up events to the fragment, found by its class-name tag.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.fragment.AbstractLockFragment;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;

/**
 * Activity that lets the user create or remove a lock pin.
 */
public class CreateLockActivity extends BaseDrawerActivity {

    /**
     * The main fragment.
     */
    public static final class LevelUpLockFragment
            extends AbstractLockFragment {

        /**
         * Key for retainable state: whether this fragment should show a
         * 'unlock' pin pad.
         */
        private static final String lockedStateKey =
                ExtraKeys.getExtraKey(LevelUpLockFragment.class,
                        "mIsLocked");

        /**
         * Key for state retainable state: the last pin set by the user.
         */
        private static final String lastPasswordKey =
                ExtraKeys.getExtraKey(LevelUpLockFragment.class,
                        "mLastPassword");

        /**
         * The last password set by the user.
         */
        private String lastPassword;

        /**
         * Whether this fragment should show a 'unlock' pin pad.
         */
        private boolean isLocked = true;

        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (null != savedInstanceState) {
                // Restores what onSaveInstanceState stored; without saved state the fragment
                // starts in locked mode with no pending entry.
                isLocked = savedInstanceState
                        .getBoolean(lockedStateKey);
                lastPassword = savedInstanceState
                        .getString(lastPasswordKey);
            }
        }

        @Override
        public final void onSaveInstanceState(final Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saving both values lets a rotation between the first and second entries keep the
            // confirmation step.
            outState.putBoolean(lockedStateKey, isLocked);
            outState.putString(lastPasswordKey, lastPassword);
        }

        @Override
        protected final void updateViews(final boolean shouldAnimate) {

            if (shouldAnimate) {

                // An empty stored pin means there is no lock to remove, so the mode switches to
                // create before a prompt is chosen.
                if (TextUtils.isEmpty(pin)) {
                    // No lock set, so switch to creating one
                    isLocked = false;
                }

                // A message already set, such as an error, is kept; the default prompt only fills
                // an empty message.
                if (TextUtils.isEmpty(message)) {
                    if (isLocked) {
                        setMessage(getString(StringIds.levelup_lock_enter_password));
                    } else {
                        setMessage(getString(StringIds.levelup_lock_create_a_lock_password));
                    }
                }
            }

            // Base rendering runs after the mode and prompt are settled so that it shows them.
            super.updateViews(shouldAnimate);
        }

        @Override
        protected final void onPinEntered(final String pinEntry) {

            // isLocked picks the path: compare against the stored pin, or build a new PIN from two
            // entries; in create mode a mismatch leaves lastPassword unchanged, so every later
            // entry is compared with the first one.
            if (isLocked) {

                // We are unlocking
                if (TextUtils.equals(pinEntry, pin)) {
                    // Remove their lock
                    PreferenceReader.remove(getActivity(),
                            "com.meldelia.levelup.ui.storage.preference.string_security_password");

                    // The cast requires this fragment to be hosted by CreateLockActivity.
                    final CreateLockActivity activity =
                            (CreateLockActivity) getActivity();

                    // Display a dialog
                    if (null == activity.getSupportFragmentManager().findFragmentByTag(
                            BasicDialogFragment.class.getName())) {
                        // The tag check keeps a second dialog from appearing while one is already
                        // showing.
                        final BasicDialogFragment fragment =
                                BasicDialogFragment.newInstance(
                                        getString(StringIds.levelup_lock_disabled_dialog_title),
                                        getString(StringIds.levelup_lock_disabled_dialog_message),
                                        true);
                        fragment.show(activity.getSupportFragmentManager(),
                                BasicDialogFragment.class.getName());
                    }
                    // After the lock is removed the fragment is in create mode, so the next
                    // entries start setting a new PIN.
                    isLocked = false;

                } else {

                    // Incorrect pin, display an error.
                    setMessage(getString(StringIds.levelup_lock_incorrect_password));
                }

            } else {

                // We are setting a lock
                if (TextUtils.isEmpty(lastPassword)) {
                    // New lock

                    // Set last password
                    lastPassword = pinEntry;

                    // Request confirmation of the lock pin
                    setMessage(getString(StringIds.levelup_lock_confirm_the_lock_password));

                } else if (TextUtils.equals(lastPassword, pinEntry)) {

                    // Set the user's lock
                    PreferenceReader.putString(getActivity(),
                            "com.meldelia.levelup.ui.storage.preference.string_security_password", pinEntry);

                    // Reached when the second entry equals the first, for example 1234 then 1234;
                    // the PIN was just written under the same preference key the unlock path
                    // removes.
                    final CreateLockActivity activity =
                            (CreateLockActivity) getActivity();

                    // Display a dialog
                    if (null == activity.getSupportFragmentManager().findFragmentByTag(
                            BasicDialogFragment.class.getName())) {
                        // Same tag check as the unlock path, so one confirmation dialog shows at a
                        // time.
                        final BasicDialogFragment fragment =
                                BasicDialogFragment.newInstance(
                                        getString(StringIds.levelup_lock_enabled_dialog_title),
                                        getString(StringIds.levelup_lock_enabled_dialog_message),
                                        true);
                        fragment.show(activity.getSupportFragmentManager(),
                                BasicDialogFragment.class.getName());
                    }

                } else {

                    // Inform the user their password did not match
                    setMessage(getString(StringIds.levelup_lock_passwords_do_not_match));
                }

            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.levelup_activity_create_lock);
        setTitle(StringIds.levelup_title_create_lock);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final LevelUpLockFragment fragment =
                (LevelUpLockFragment) getSupportFragmentManager().findFragmentByTag(LevelUpLockFragment.class
                        .getName());

        // If the fragment is missing or does not consume the key, the activity's default handling
        // runs.
        if (null != fragment && fragment.onKey(keyCode, event)) {
            // Consume the event
            return true;
        } else {
            // Let the system continue to handle the event
            return super.onKeyUp(keyCode, event);
        }
    }
}

package com.meldelia.levelup.ui.activity;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.teldania.teldania.android.Screens;

import org.robolectric.RuntimeEnvironment;

/**
 * Works the PIN pad of the lock screens.
 */
final class PinLock {

    /** The preference that holds the PIN. */
    static final String PIN_KEY =
            "com.meldelia.levelup.ui.storage.preference.string_security_password";

    /** @return the PIN pad fragment of a lock screen. */
    static Fragment pad(final FragmentActivity screen) {
        for (final Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals("LevelUpLockFragment")) {
                return fragment;
            }
        }
        throw new AssertionError("no PIN pad on " + screen);
    }

    /** Presses the keys of the PIN. */
    static void enter(final FragmentActivity screen, final String pin) {
        for (final char digit : pin.toCharArray()) {
            pad(screen).getView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        Screens.settle();
    }

    /** @return the pad's message. */
    static String message(final FragmentActivity screen) {
        return ((TextView) pad(screen).getView().findViewById(android.R.id.text1)).getText()
                .toString();
    }

    /**
     * @return whether the dialog shown under {@code tag} is showing and holds {@code text}.
     */
    static boolean dialogShows(final FragmentActivity screen, final String tag, final String text) {
        final DialogFragment dialog =
                (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return null != dialog && null != dialog.getDialog() && dialog.getDialog().isShowing()
                && Screens.shows(dialog.getDialog().getWindow().getDecorView(), text);
    }

    /** @return the stored PIN, or null. */
    static String storedPin() {
        return PreferenceReader.getString(RuntimeEnvironment.getApplication(), PIN_KEY, null);
    }

    /** Stores a PIN, as creating a lock does. */
    static void store(final String pin) {
        PreferenceReader.putString(RuntimeEnvironment.getApplication(), PIN_KEY, pin);
    }

    private PinLock() {
    }
}

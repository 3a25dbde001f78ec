package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.storage.provider.LevelUpProvider;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.IdGenerator;

import java.util.Arrays;
import java.util.Locale;

/**
 * A numeric lock screen.
 */
public abstract class AbstractLockFragment extends AbstractContentFragment {

    /**
     * The ID of the loader this fragment will initialize.
     */
    protected static final int loaderId = IdGenerator.generateId();

    /**
     * The key for the entered password.
     */
    private static final String stateEnteredPasswordKey = ExtraKeys.getExtraKey(
            AbstractLockFragment.class, "mEnteredPassword");

    /**
     * The key for the message.
     */
    private static final String stateMessageKey = ExtraKeys.getExtraKey(AbstractLockFragment.class,
            "mMessage");

    /**
     * The key for the current PIN.
     */
    private static final String statePinKey = ExtraKeys.getExtraKey(AbstractLockFragment.class, "mPin");

    /**
     * The entered password.
     */
    private final StringBuilder enteredDigits = new StringBuilder();

    /**
     * The message to display.
     */
    public String message;

    /**
     * The PIN to lock against.
     */
    public String pin;

    /**
     * The key values.
     */
    private int[] keyValues;

    /**
     * The PIN indicator container.
     */
    private ViewGroup indicatorContainer;

    /**
     * The key names.
     */
    private String[] keyNames;

    /**
     * A view for displaying this fragment's status message.
     */
    private TextView messageView;

    /**
     * A loader callbacks for loading the current PIN.
     */
    private final class PinLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            final String[] projection = {
                "value"
            };

            final Context appContext = getActivity().getApplicationContext();

            final Uri settingsUri = LevelUpProvider.getContentUri(appContext);

            // Reads only the value column of the settings row whose key is the stored security
            // password.
            return new CursorLoader(appContext, settingsUri, projection, String.format(Locale.US,
                    "%s = ?", "key"),
                    new String[] { "com.meldelia.levelup.ui.storage.preference.string_security_password" }, null);
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onLoadFinished(final Loader loader, final Object obj) {
            final Cursor cursor = (Cursor) obj;

            // With no row the PIN becomes the empty string rather than null, and input is still
            // enabled.
            String value = "";

            if (0 < cursor.getCount()) {
                // If several rows match, only the first is used.
                cursor.moveToFirst();

                value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }

            // setPin uses the views found in onViewCreated, so it needs the view to exist when the
            // load finishes.
            setPin(value);
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
            // Ignore
        }
    }

    /**
     * Handles clicking on keys.
     */
    private final class KeyClickListener implements OnClickListener {

        @Override
        public final void onClick(final View keyClicked) {
            final int buttonId = keyClicked.getId();

            // Backspace is recognised by its ID; every other key by its tag.
            if (buttonId == R.id.levelup_lock_key_backspace) {
                handleBackspace();
            } else {
                onKeyPressed(keyClicked);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            // Typed digits, message and PIN survive a restore through the saved state.
            enteredDigits.append(savedInstanceState.getCharSequence(stateEnteredPasswordKey));
            message = savedInstanceState.getString(stateMessageKey);
            pin = savedInstanceState.getString(statePinKey);
        }

        // The PIN is loaded even after a restore, so a restored PIN is replaced once the load
        // finishes.
        getLoaderManager().initLoader(loaderId, null, new PinLoaderCallbacks());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_lock, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A restored PIN shows the content at once; otherwise it stays hidden until setPin.
        if (pin == null) {
            // Stay hidden until the PIN has been loaded.
            setContentShown(false);
        }

        indicatorContainer = (ViewGroup) view.findViewById(R.id.levelup_lock_indicators);
        messageView = (TextView) view.findViewById(android.R.id.text1);

        // keyNames and keyValues are parallel arrays: a tag's index in keyNames selects the digit
        // in keyValues, and keyNames must be sorted for the binary search in onKeyPressed.
        keyNames = getActivity().getResources().getStringArray(
                R.array.levelup_lock_key_names);
        keyValues = getActivity().getResources().getIntArray(R.array.levelup_lock_key_values);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence(stateEnteredPasswordKey, enteredDigits);
        outState.putString(stateMessageKey, message);
        outState.putString(statePinKey, pin);
    }

    /**
     * Handles a key event from a hardware keyboard.
     *
     * @param keyCode The key code.
     * @param event The key event.
     * @return {@code true} if the key was handled.
     */
    public final boolean onKey(final int keyCode, final KeyEvent event) {
        // getNumber yields a non-digit character for keys without a number, which falls through to
        // the delete check.
        final char digit = event.getNumber();

        if (Character.isDigit(digit)) {
            // A hardware digit is routed through the on-screen key tagged with that digit; with no
            // such tag the key is reported as unhandled.
            final View view = getView().findViewWithTag(String.valueOf(digit));

            if (view != null) {
                onKeyPressed(view);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            handleBackspace();
            return true;
        }

        return false;
    }

    /**
     * Sets the message, showing it if the message view exists.
     *
     * @param messageText The new message to set.
     */
    public final void setMessage(final String messageText) {
        message = messageText;
        if (null != messageView) {
            messageView.setText(message);
        }
    }

    /**
     * Sets the lock's pin. This causes the fragment to change its state from
     * loading to non-loading and take input.
     *
     * @param pinValue The PIN value.
     */
    protected void setPin(final String pinValue) {
        this.pin = pinValue;
        // A message set before the views existed is shown now.
        updateViews(true);

        final OnClickListener keyListener = new KeyClickListener();

        // Every key name must match a view tag; a missing one fails here.
        for (final String key : keyNames) {
            final View keyButton = getView().findViewWithTag(key);

            keyButton.setOnClickListener(keyListener);
        }

        final View backspace = getView().findViewById(R.id.levelup_lock_key_backspace);

        backspace.setOnClickListener(keyListener);

        updateIndicators();
        setContentShown(true);
    }

    /**
     * Shows the message and the PIN indicators. Subclasses choose the message first.
     *
     * @param shouldAnimate true when the lock's state changed, e.g. its PIN was loaded.
     */
    protected void updateViews(final boolean shouldAnimate) {
        messageView.setText(message);
        updateIndicators();
    }

    /**
     * Called when a key gets pressed.
     *
     * @param keyView The key view.
     */
    private void onKeyPressed(final View keyView) {
        // Binary search requires keyNames sorted; a tag missing from the array raises
        // AssertionError.
        final int index = Arrays.binarySearch(keyNames, keyView.getTag());

        if (0 > index) {
            throw new AssertionError("No PIN lock key named: " + keyView.getTag());
        }

        enteredDigits.append(keyValues[index]);
        updateIndicators();

        final String entered = enteredDigits.toString();

        final int length = entered.length();
        // The PIN is submitted once the length from resources is reached; with a length of 4, the
        // fourth digit triggers onPinEntered.
        if (length >= getResources().getInteger(R.integer.levelup_lock_pin_length)) {
            onPinEntered(entered);

            // Digits are cleared right after submission so the next attempt starts empty, while
            // the indicators keep showing the full entry for now.
            enteredDigits.delete(0, enteredDigits.length());

            // After 500 ms the indicators are redrawn empty, but only while the fragment is resumed.
            indicatorContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isResumed()) {
                        updateIndicators();
                    }
                }

            }, 500L);
        }
    }

    /**
     * Called when enough digits have been entered to be used as the password.
     *
     * @param enteredPassword The entered password.
     */
    protected abstract void onPinEntered(String enteredPassword);

    /**
     * Handle when the backspace key gets pressed.
     */
    private void handleBackspace() {
        // Backspace on an empty entry leaves the digits unchanged.
        if (enteredDigits.length() > 0) {
            enteredDigits.delete(enteredDigits.length() - 1, enteredDigits.length());
        }
        updateIndicators();
    }

    /**
     * Update the PIN indicator state to reflect how much of the PIN the user
     * has entered.
     */
    /* package */final void updateIndicators() {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            final View indicator = indicatorContainer.getChildAt(i);
            // Indicators fill from the first child, one per entered digit; digits beyond the child
            // count show nothing more.
            if (i < enteredDigits.length()) {
                indicator.setSelected(true);
            } else {
                indicator.setSelected(false);
            }
        }
    }
}

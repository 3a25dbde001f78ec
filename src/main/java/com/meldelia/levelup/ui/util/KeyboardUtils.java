package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    /**
     * Focuses the view and shows the keyboard for it.
     *
     * @param view the view that takes the input.
     */
    public static void showKeyboard(@NonNull final View view) {
        view.requestFocus();
        getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard shown for the view's window.
     *
     * @param view a view of the window.
     */
    public static void hideKeyboard(@NonNull final View view) {
        getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs an action when the field's keyboard action (done, go, next...) is pressed.
     *
     * @param editText the field.
     * @param action what to run.
     */
    public static void setImeActionListener(@NonNull final EditText editText,
            @NonNull final Runnable action) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId,
                    final android.view.KeyEvent event) {
                if (EditorInfo.IME_NULL == actionId && null != event
                        && android.view.KeyEvent.ACTION_DOWN != event.getAction()) {
                    return true;
                }
                action.run();
                return true;
            }
        });
    }

    @NonNull
    private static InputMethodManager getInputMethodManager(@NonNull final View view) {
        return (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    private KeyboardUtils() {
        throw new UnsupportedOperationException();
    }
}

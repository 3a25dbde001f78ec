package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An {@link EditText} that reports the back key pressed while it has the keyboard.
 */
public class EditTextWithBackListener extends EditText {

    /**
     * Told when back is pressed in the field.
     */
    public interface OnBackPressedListener {

        /**
         * Back was pressed while the field had the keyboard.
         */
        void onBackPressed();
    }

    @Nullable
    private OnBackPressedListener onBackPressedListener;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public EditTextWithBackListener(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param listener told when back is pressed in the field, or null.
     */
    public void setOnBackPressedListener(@Nullable final OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()
                && null != onBackPressedListener) {
            onBackPressedListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

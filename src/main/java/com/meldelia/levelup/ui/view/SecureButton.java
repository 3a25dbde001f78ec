package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that ignores touches made while another window covers it (tap-jacking), and reports
 * them to its {@link SuspiciousTouchListener}.
 */
public class SecureButton extends Button {

    /**
     * Told of a touch that was ignored because the button was covered.
     */
    public interface SuspiciousTouchListener {

        /**
         * Called when a touch on the covered button starts.
         */
        void onSuspiciousTouch();
    }

    @Nullable
    private SuspiciousTouchListener suspiciousTouchListener;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public SecureButton(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setFilterTouchesWhenObscured(true);
    }

    /**
     * @param listener the listener told of ignored touches, or null.
     */
    public void setOnSuspiciousTouchListener(@Nullable final SuspiciousTouchListener listener) {
        suspiciousTouchListener = listener;
    }

    @Override
    public boolean onFilterTouchEventForSecurity(final MotionEvent event) {
        if (0 != (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED)) {
            if (MotionEvent.ACTION_DOWN == event.getActionMasked()
                    && null != suspiciousTouchListener) {
                suspiciousTouchListener.onSuspiciousTouch();
            }
            return false;
        }
        return super.onFilterTouchEventForSecurity(event);
    }
}

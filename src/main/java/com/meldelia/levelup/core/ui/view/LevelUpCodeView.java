package com.meldelia.levelup.core.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a code (for example a QR code) rendered from its text.
 */
public class LevelUpCodeView extends ImageView {

    /**
     * Told whether a code was shown.
     */
    public interface OnCodeLoadListener {

        /**
         * @param success true if the code is shown, false if it could not be rendered.
         */
        void onCodeLoad(boolean success);
    }

    @Nullable
    private OnCodeLoadListener onCodeLoadListener;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public LevelUpCodeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * @param listener the listener, or null to remove it.
     */
    public void setOnCodeLoadListener(@Nullable final OnCodeLoadListener listener) {
        onCodeLoadListener = listener;
    }

    /**
     * Renders the data and shows it, then tells the listener.
     *
     * @param data the text to encode.
     * @param renderer the renderer.
     */
    public void showCode(@NonNull final String data, @NonNull final CodeRenderer renderer) {
        boolean success;
        try {
            setImageBitmap(renderer.render(data));
            success = true;
        } catch (final RuntimeException e) {
            setImageDrawable(null);
            success = false;
        }

        if (null != onCodeLoadListener) {
            onCodeLoadListener.onCodeLoad(success);
        }
    }
}

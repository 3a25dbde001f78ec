package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A {@link WebImageView} with a band of text over its bottom edge: a title and two lines. Lines
 * without text are hidden.
 */
public final class WebImageViewWithOverlay extends FrameLayout {

    /**
     * The overlay's background: translucent black.
     */
    private static final int OVERLAY_COLOR = 0x99000000;

    /**
     * The overlay's padding in dp.
     */
    private static final int OVERLAY_PADDING_DP = 8;

    @NonNull
    private final WebImageView mWebImageView;

    @NonNull
    private final TextView mTitle;

    @NonNull
    private final TextView mText1;

    @NonNull
    private final TextView mText2;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public WebImageViewWithOverlay(@NonNull final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);

        mWebImageView = new WebImageView(context, null);
        mWebImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mWebImageView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        final LinearLayout overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(OVERLAY_COLOR);
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                OVERLAY_PADDING_DP, getResources().getDisplayMetrics());
        overlay.setPadding(padding, padding, padding, padding);
        mTitle = addLine(overlay, TypedValue.COMPLEX_UNIT_SP, 20);
        mText1 = addLine(overlay, TypedValue.COMPLEX_UNIT_SP, 14);
        mText2 = addLine(overlay, TypedValue.COMPLEX_UNIT_SP, 14);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * @return the image view.
     */
    @NonNull
    public WebImageView getWebImageView() {
        return mWebImageView;
    }

    /**
     * @param title the overlay's title, or null for none.
     */
    public void setOverlayTitle(@Nullable final String title) {
        setLine(mTitle, title);
    }

    /**
     * @param text the overlay's first line, or null for none.
     */
    public void setOverlayText1(@Nullable final String text) {
        setLine(mText1, text);
    }

    /**
     * @param text the overlay's second line, or null for none.
     */
    public void setOverlayText2(@Nullable final String text) {
        setLine(mText2, text);
    }

    @NonNull
    private static TextView addLine(@NonNull final LinearLayout overlay, final int unit,
            final float size) {
        final TextView line = new TextView(overlay.getContext());
        line.setTextColor(Color.WHITE);
        line.setTextSize(unit, size);
        line.setVisibility(GONE);
        overlay.addView(line);
        return line;
    }

    private static void setLine(@NonNull final TextView line, @Nullable final String text) {
        line.setText(text);
        line.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}

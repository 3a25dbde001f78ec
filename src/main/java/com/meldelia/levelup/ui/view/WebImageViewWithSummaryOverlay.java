package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A web image with a title over its bottom edge.
 */
public class WebImageViewWithSummaryOverlay extends FrameLayout {

    @NonNull
    private final NetworkImageView imageView;

    @NonNull
    private final TextView titleView;

    /**
     * @param context the context.
     * @param attrs the layout attributes, or null.
     */
    public WebImageViewWithSummaryOverlay(@NonNull final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
        imageView = new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x99000000);
        final int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * @param url the image's URL.
     * @param imageLoader the loader that fetches it.
     */
    public void setImageUrl(@Nullable final String url, @NonNull final ImageLoader imageLoader) {
        imageView.setImageUrl(url, imageLoader);
    }

    /**
     * @param title the title shown over the image.
     */
    public void setOverlayTitle(@Nullable final String title) {
        titleView.setText(title);
    }
}

package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between two adjacent rows of a {@link RecyclerView}, but only where
 * {@link #shouldDecorate(View, View)} accepts the pair.
 */
public abstract class ViewPairDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = 0x1F000000;

    @NonNull
    private final Paint paint = new Paint();

    private final int height;

    /**
     * @param context the context.
     */
    public ViewPairDecoration(@NonNull final Context context) {
        paint.setColor(DIVIDER_COLOR);
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    /**
     * @param child a row.
     * @param sibling the row below it.
     * @return true to draw a divider between them.
     */
    protected abstract boolean shouldDecorate(@NonNull View child, @NonNull View sibling);

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent,
            final RecyclerView.State state) {
        for (int i = 0; i + 1 < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (shouldDecorate(child, parent.getChildAt(i + 1))) {
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom() - height,
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom(), paint);
            }
        }
    }
}

/*
 * Draws a ring gauge: a faint full-circle track, then a coloured arc over it that starts at twelve
 * o'clock and sweeps clockwise through the stored fraction of a full turn. The setter clamps the
 * value and invalidates, so each onDraw paints the latest fraction. Stroke width and bounds are
 * recomputed from the view's current size on every draw.
 */
package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled to a fraction between 0 and 1. The fraction is animated through
 * {@code ObjectAnimator.ofFloat(gauge, "progressDecimal", ...)}.
 */
public final class DecimalProgressGauge extends View {

    /**
     * Stroke width as a share of the smaller side: a 200 px view gets a 20 px ring.
     */
    private static final float STROKE_FRACTION = 0.1f;

    private static final float FULL_SWEEP = 360f;

    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 puts the arc's start at
     * twelve o'clock.
     */
    private static final float START_ANGLE = -90f;

    @NonNull
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @NonNull
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @NonNull
    private final RectF bounds = new RectF();

    private float progressDecimal;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public DecimalProgressGauge(@NonNull final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFF00897B);
    }

    /**
     * @return the fraction shown, 0 to 1.
     */
    public float getProgressDecimal() {
        return progressDecimal;
    }

    /**
     * @param progressDecimal the fraction to show; clamped to 0..1.
     */
    public void setProgressDecimal(final float progressDecimal) {
        // Clamping keeps the sweep within 0..360 degrees: 1.3 becomes 1 and -0.2 becomes 0.
        this.progressDecimal = Math.max(0f, Math.min(1f, progressDecimal));
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final float size = Math.min(getWidth(), getHeight());
        final float stroke = size * STROKE_FRACTION;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside the view: with size 200 and
        // stroke 20, the bounds run from 10 to 190 on both axes, anchored at the top-left corner.
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        canvas.drawArc(bounds, 0, FULL_SWEEP, false, trackPaint);
        // The sweep is the full turn times the fraction, so 0.25 draws a 90-degree quarter ring.
        canvas.drawArc(bounds, START_ANGLE, FULL_SWEEP * progressDecimal, false, progressPaint);
    }
}

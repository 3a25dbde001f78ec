package com.meldelia.levelup.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a countdown: the seconds left inside a turning arc. The animators that drive
 * {@link #setAngle(int)} and {@link #setCountdownValue(int)} tell {@link #countdownListener} when
 * the countdown is over.
 */
public class CountdownProgressView extends View {

    /**
     * Told when the countdown is over.
     */
    public interface OnCountdownFinishedListener {

        /**
         * @param view the view whose countdown is over.
         */
        void onCountdownFinished(CountdownProgressView view);
    }

    /**
     * Ends the endlessly turning arc's animator once the countdown's animator ends.
     */
    public static final class CountdownEndListener extends AnimatorListenerAdapter {

        @NonNull
        private final ObjectAnimator angleAnimator;

        /**
         * @param view the view counted down.
         * @param angleAnimator the arc's animator.
         */
        public CountdownEndListener(@NonNull final CountdownProgressView view,
                @NonNull final ObjectAnimator angleAnimator) {
            this.angleAnimator = angleAnimator;
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            angleAnimator.end();
        }
    }

    /**
     * Tells the view's {@link #countdownListener} once all its animators have ended.
     */
    public static final class CountdownFinishedListener extends AnimatorListenerAdapter {

        @NonNull
        private final CountdownProgressView view;

        /**
         * @param view the view counted down.
         */
        public CountdownFinishedListener(@NonNull final CountdownProgressView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (null != view.countdownListener) {
                view.countdownListener.onCountdownFinished(view);
            }
        }
    }

    /**
     * Told when the countdown is over, or null.
     */
    @Nullable
    public OnCountdownFinishedListener countdownListener;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    private int angle;

    private int countdownValue;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public CountdownProgressView(@NonNull final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(0xff808080);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(0xff808080);
    }

    /**
     * @param angle the arc's angle in degrees; from 360 on, the arc shrinks again.
     */
    public void setAngle(final int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * @param countdownValue the seconds left.
     */
    public void setCountdownValue(final int countdownValue) {
        this.countdownValue = countdownValue;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final float inset = arcPaint.getStrokeWidth();
        final float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
                (getHeight() + size) / 2);
        final int turn = angle % 720;
        if (turn < 360) {
            canvas.drawArc(bounds, -90, turn, false, arcPaint);
        } else {
            canvas.drawArc(bounds, turn - 90, 720 - turn, false, arcPaint);
        }
        canvas.drawText(String.valueOf(countdownValue), getWidth() / 2f,
                (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}

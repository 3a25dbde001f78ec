/*
 * Lets the user pick a tip percentage by dragging a seek bar whose progress is an index into the
 * percentage list from TipValidator, with a row of value labels and a floating label over the
 * thumb. The list is loaded in onCreateView, and onViewCreated starts the bar at the index of 0.
 * Drag changes flow through onProgressChanged into setTipAmount, which repositions the label and
 * maps an amount back to an index with Arrays.binarySearch. The floating label is visible only
 * while the bar is pressed.
 */
package com.meldelia.levelup.ui.fragment.tip;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldelia.levelup.core.model.tip.PercentageTip;
import com.meldelia.levelup.core.model.tip.Tip;
import com.meldelia.levelup.tip.TipValidator;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.view.SupportSeekBar;

import java.util.Arrays;

public abstract class AbstractSeekbarTipSelectorFragment extends AbstractGenericTipSelectorFragment {
    /**
     * Percentages in bar order, where index i is progress i; the binarySearch lookups assume
     * ascending order.
     */
    private int[] mAmounts;
    private TextView mLabel;
    private final ProgressChangeListener mProgressListener = new ProgressChangeListener();
    private SupportSeekBar mSeekBar;
    private final LabelTouchListener mTouchListener = new LabelTouchListener();

    private final class LabelTouchListener implements View.OnTouchListener {
        /**
         * The first ACTION_DOWN positions the label before showing it; later presses rely on
         * setTipAmount having moved it.
         */
        private boolean mLabelShown;

        private LabelTouchListener() {
        }

        @Override // android.view.View.OnTouchListener
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!this.mLabelShown) {
                        AbstractSeekbarTipSelectorFragment.this.positionLabel();
                        this.mLabelShown = true;
                    }
                    AbstractSeekbarTipSelectorFragment.this.mLabel.setVisibility(View.VISIBLE);
                    // Returning false leaves the event to the seek bar, so dragging still works.
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // INVISIBLE keeps the label's layout space and margins.
                    AbstractSeekbarTipSelectorFragment.this.mLabel.setVisibility(View.INVISIBLE);
                    return false;
                default:
                    return false;
            }
        }
    }

    private final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
        private ProgressChangeListener() {
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress indexes the list fetched again from TipValidator. setTipAmount then sets
            // the same progress, and since an unchanged progress is not reported again, the round
            // trip ends there.
            int[] tipPercentages = TipValidator.getTipPercentages(AbstractSeekbarTipSelectorFragment.this.getActivity());
            AbstractSeekbarTipSelectorFragment.this.setTipAmount(tipPercentages[progress]);
        }
    }

    /**
     * Wraps the amount as a PercentageTip; subclasses can override this to build another tip type.
     */
    public Tip<?> createTip(int amount) {
        return new PercentageTip(amount);
    }

    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(AppResources.LayoutIds.levelup_fragment_seekbar_tip_selector, viewGroup, false);
        // Loaded here so it is ready when onViewCreated sets the bar's range.
        this.mAmounts = TipValidator.getTipPercentages(getActivity());
        try {
            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(AppResources.IdResources.tip_slider_text_layout);
            if (linearLayout != null) {
                // Adds one text label per amount in list order, matching the bar positions.
                for (int amount : this.mAmounts) {
                    TextView textView = (TextView) layoutInflater.inflate(AppResources.LayoutIds.levelup_seekbar_label_text_view, (ViewGroup) linearLayout, false);
                    textView.setText(String.format("%d", Integer.valueOf(amount)));
                    linearLayout.addView(textView);
                }
                linearLayout.invalidate();
                linearLayout.requestLayout();
            }
        } catch (NoSuchFieldError e) {
            // Without the label resources the labels are skipped.
        }
        return inflate;
    }

    @Override // android.support.v4.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.mSeekBar = (SupportSeekBar) view.findViewById(android.R.id.progress);
        this.mLabel = (TextView) view.findViewById(android.R.id.text1);
        // Progress runs from 0 to length - 1, so five percentages give a maximum of 4.
        this.mSeekBar.setMax(this.mAmounts.length - 1);
        // The change listener is attached only afterwards, so this initial progress does not call
        // setTipAmount.
        this.mSeekBar.setProgress(Arrays.binarySearch(this.mAmounts, 0));
        updateLabel();
        this.mSeekBar.setOnSeekBarChangeListener(this.mProgressListener);
        this.mSeekBar.setOnTouchListener(this.mTouchListener);
    }

    @Override // com.meldelia.levelup.ui.fragment.tip.AbstractGenericTipSelectorFragment
    public void setTipAmount(int amount) {
        // The label is placed for the current progress before it changes. If the progress changes,
        // the listener calls back here and places it again. With amounts {0, 10, 15} at progress
        // 0, setTipAmount(15) places the label for 0, sets progress 2, and the callback places it
        // for 15.
        positionLabel();
        this.mSeekBar.setProgress(Arrays.binarySearch(this.mAmounts, amount));
    }

    private void positionLabel() {
        updateLabel();
        Rect bounds = this.mSeekBar.getThumb().getBounds();
        // Centers the label on the thumb. Thumb bounds 100..140 and a label width of 60 give 100 +
        // 20 - 30 = 90.
        int centered = (bounds.left + ((bounds.right - bounds.left) / 2)) - (this.mLabel.getWidth() / 2);
        int max = Math.max(centered, this.mSeekBar.getLeft());
        // Right limit: the bar's width plus paddings minus the label's width plus paddings. A
        // 400-wide bar with no padding and a 60-wide label gives 340, so 90 stays.
        int left = ((this.mSeekBar.getWidth() + this.mSeekBar.getPaddingLeft()) + this.mSeekBar.getPaddingRight()) - (this.mLabel.getWidth() + this.mLabel.getPaddingRight() + this.mLabel.getPaddingLeft());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mLabel.getLayoutParams();
        // Only the left margin changes; the label must sit in a RelativeLayout for this cast.
        layoutParams.setMargins(Math.min(max, left), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        this.mLabel.setLayoutParams(layoutParams);
    }

    private void updateLabel() {
        // Reads the percentage at the bar's current progress into the tooltip format.
        this.mLabel.setText(getString(AppResources.StringIds.levelup_seekbar_tip_selector_tooltip_format, Integer.valueOf(this.mAmounts[this.mSeekBar.getProgress()])));
    }
}

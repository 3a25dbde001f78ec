/*
 * Lets the user type a tip amount on an on-screen digit keypad, keeping the digits in a
 * StringBuilder that outlives the view and is saved in the instance state. Tapping the amount
 * field shows the keypad and resets the amount to 0, while the confirm button or a back press
 * hides it and normalizes the digits. Key presses append or remove digits and reject any digit
 * that would push the amount over an integer resource maximum, and each change repaints the field
 * through updateAmountDisplay. View references are set in onViewCreated and cleared in
 * onDestroyView, and the helpers that touch them check for null.
 */
package com.meldelia.levelup.ui.fragment.tip;

import android.animation.LayoutTransition;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.BuildVersions;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.util.ViewFinder;

public abstract class AbstractKeypadTipSelectorFragment extends AbstractGenericTipSelectorFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the entered digits and onCreate reads them
     * back.
     */
    private static final String sEnteredTipKey = ExtraKeys.getExtraKey(AbstractKeypadTipSelectorFragment.class, "mEnteredTip");
    private View mConfirmButton;
    private View mKeypadContainer;
    private EditText mTextView;
    /**
     * Decimal digits of the amount, possibly with leading zeros such as "05"; empty reads as 0. It
     * is not tied to the view, so the amount survives onDestroyView.
     */
    private final StringBuilder mEnteredTip = new StringBuilder();

    private final class KeypadKeyListener implements View.OnClickListener {
        private KeypadKeyListener() {
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            // Backspace is matched by id; the other keys carry their digit as a tag, and views
            // without a tag are ignored.
            if (view.getId() == AppResources.IdResources.levelup_keypad_key_backspace) {
                deleteLastDigit();
                return;
            }
            Object tag = view.getTag();
            if (tag != null) {
                // Integer.valueOf parses the tag and append writes it back as its digit, so tag
                // "5" on "12" gives "125".
                AbstractKeypadTipSelectorFragment.this.mEnteredTip.append(Integer.valueOf(tag.toString()));
                // The digit is appended first and checked afterwards: if the new amount exceeds
                // the integer resource maximum, deleteLastDigit removes it again and repaints, so
                // a key press cannot raise the amount past that limit.
                if (AbstractKeypadTipSelectorFragment.this.getResources().getInteger(AppResources.IntegerIds.levelup_tip_us_cents_maximum_value) < AbstractKeypadTipSelectorFragment.this.getEnteredAmount()) {
                    deleteLastDigit();
                } else {
                    updateAmountDisplay();
                }
            }
        }
    }

    private final class KeypadToggleListener implements View.OnClickListener {
        private KeypadToggleListener() {
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            switch (view.getId()) {
                case android.R.id.text1:
                    // Tapping the amount only opens a hidden keypad; while it is open, taps do
                    // nothing. Opening resets the builder to "0", and a following 7 gives "07",
                    // which parses as 7.
                    if (AbstractKeypadTipSelectorFragment.this.mKeypadContainer != null && AbstractKeypadTipSelectorFragment.this.mKeypadContainer.getVisibility() != View.VISIBLE) {
                        AbstractKeypadTipSelectorFragment.this.mKeypadContainer.setVisibility(View.VISIBLE);
                        AbstractKeypadTipSelectorFragment.this.setTipAmount(0);
                        AbstractKeypadTipSelectorFragment.this.onKeypadVisibilityChanged(View.VISIBLE);
                        return;
                    }
                    return;
                // The confirm button closes the keypad.
                case android.R.id.button1:
                    AbstractKeypadTipSelectorFragment.this.hideKeypad();
                    return;
                default:
                    return;
            }
        }
    }

    @Override // android.support.v4.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restores the digits saved by onSaveInstanceState(). Without a bundle the builder stays empty, which reads
        // as 0.
        if (bundle != null) {
            this.mEnteredTip.append(bundle.getCharSequence(sEnteredTipKey));
        }
    }

    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(AppResources.LayoutIds.levelup_fragment_keypad_tip_selector, viewGroup, false);
    }

    @Override // android.support.v4.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ViewGroup viewGroup = (ViewGroup) ViewFinder.findViewById(view, AppResources.IdResources.levelup_fragment_content);
        // Zero start delays make the views around the keypad move at once when it appears or
        // disappears.
        if (BuildVersions.supportsLayoutTransition()) {
            LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
        }
        this.mTextView = (EditText) ViewFinder.findViewById(view, android.R.id.text1);
        this.mConfirmButton = ViewFinder.findViewById(view, android.R.id.button1);
        this.mKeypadContainer = ViewFinder.findViewById(view, AppResources.IdResources.levelup_keypad_container);
        KeypadToggleListener keypadToggleListener = new KeypadToggleListener();
        this.mTextView.setOnClickListener(keypadToggleListener);
        this.mConfirmButton.setOnClickListener(keypadToggleListener);
        // One listener instance serves all ten digit keys and the backspace key.
        KeypadKeyListener keyListener = new KeypadKeyListener();
        // Digit keys are tagged with their digit.
        for (int i = 0; i < 10; i++) {
            ((Button) ArgumentUtils.checkNotNull(view.findViewWithTag(Integer.toString(i)))).setOnClickListener(keyListener);
        }
        ImageButton imageButton = (ImageButton) ViewFinder.findViewById(view, AppResources.IdResources.levelup_keypad_key_backspace);
        imageButton.setOnClickListener(keyListener);
        // Tints the backspace icon (MULTIPLY) with the text color of the theme's button style so
        // it matches the digit keys; an unset color falls back to 0.
        Resources.Theme theme = ArgumentUtils.checkNotNull(getActivity().getTheme());
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(android.R.attr.buttonStyle, typedValue, true);
        TypedArray typedArray = ArgumentUtils.checkNotNull(theme.obtainStyledAttributes(typedValue.resourceId, new int[]{android.R.attr.textColor}));
        imageButton.setColorFilter(typedArray.getColor(0, 0), PorterDuff.Mode.MULTIPLY);
        typedArray.recycle();
    }

    @Override // android.support.v4.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after onViewCreated, so the field exists. Rewriting the restored digits through
        // setTipAmount normalizes them ("007" becomes "7", empty becomes "0") and paints the
        // display.
        setTipAmount(getEnteredAmount());
    }

    @Override // android.support.v4.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // The digits stay in mEnteredTip; until a new view is created, calls only change the
        // builder because the display helpers check for null.
        this.mConfirmButton = null;
        this.mKeypadContainer = null;
        this.mTextView = null;
    }

    @Override // android.support.v4.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putCharSequence(sEnteredTipKey, this.mEnteredTip);
    }

    @Override // com.meldelia.levelup.ui.fragment.tip.AbstractTipSelectorFragment
    public final boolean consumeBackPress() {
        // Back closes an open keypad and consumes the press; otherwise it defers to the base,
        // which returns false.
        if (this.mKeypadContainer == null || this.mKeypadContainer.getVisibility() != View.VISIBLE) {
            return super.consumeBackPress();
        }
        hideKeypad();
        return true;
    }

    /**
     * Hook called with VISIBLE or GONE right after the keypad is shown or hidden; empty by
     * default.
     */
    public void onKeypadVisibilityChanged(int visibility) {
    }

    @Override // com.meldelia.levelup.ui.fragment.tip.AbstractGenericTipSelectorFragment
    public void setTipAmount(int amount) {
        // Replaces the digits with the decimal form of amount, e.g. 250 gives "250", then
        // repaints.
        this.mEnteredTip.setLength(0);
        this.mEnteredTip.append(Integer.toString(amount));
        updateAmountDisplay();
    }

    private int getEnteredAmount() {
        if (this.mEnteredTip.length() > 0) {
            // Leading zeros are accepted: "05" parses as 5.
            return Integer.valueOf(this.mEnteredTip.toString()).intValue();
        }
        return 0;
    }

    private void hideKeypad() {
        // Acts only when the keypad is not already GONE, so repeated hides do not notify again.
        if (this.mKeypadContainer != null && View.GONE != this.mKeypadContainer.getVisibility()) {
            this.mKeypadContainer.setVisibility(View.GONE);
            // Normalizes the digits, e.g. an empty builder after backspacing becomes "0".
            setTipAmount(getEnteredAmount());
            onKeypadVisibilityChanged(View.GONE);
        }
    }

    private void deleteLastDigit() {
        if (this.mEnteredTip.length() > 0) {
            // Removes only the last character. On an empty builder nothing changes and no repaint
            // happens.
            this.mEnteredTip.delete(this.mEnteredTip.length() - 1, this.mEnteredTip.length());
            updateAmountDisplay();
        }
    }

    private void updateAmountDisplay() {
        int colorResId;
        if (this.mTextView != null) {
            int enteredAmount = getEnteredAmount();
            this.mTextView.setText(OrdinalSuffixes.format(getActivity(), AppResources.StringIds.levelup_keypad_tip_selector_tip_format, new MonetaryValue(enteredAmount)));
            // At 0 the color depends on the keypad: positive while it is VISIBLE, neutral when it
            // is hidden or absent. Any amount above 0 is positive.
            if (enteredAmount > 0) {
                colorResId = AppResources.ColorIds.levelup_keypad_tip_selector_text_positive;
            } else if (this.mKeypadContainer == null || this.mKeypadContainer.getVisibility() != View.VISIBLE) {
                colorResId = AppResources.ColorIds.levelup_keypad_tip_selector_text_neutral;
            } else {
                colorResId = AppResources.ColorIds.levelup_keypad_tip_selector_text_positive;
            }
            this.mTextView.setTextColor(ContextCompat.getColor(getActivity(), colorResId));
        }
    }
}

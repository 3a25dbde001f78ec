package com.meldelia.levelup.ui.fragment.tip;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * A dialog that lets the user enter a dollar tip with a custom keypad input view.
 */
public class DollarTipDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Defines the callback interface for the OnTipSelected listener for dollar based tip
     * selectors.
     */
    public interface OnTipSelectedListener {
        /**
         * Indicates the tip value selected by the user.
         * 
         * @param tipValue The tip value.
         */
        void onTipSelected(MonetaryValue tipValue);
    }
    
    /**
     * Key for a {@link String} identifier indicating the tip that the user has entered.
     */
    private static final String ENTERED_TIP_KEY = ExtraKeys.getExtraKey(
            DollarTipDialogFragment.class, "enteredTip");
    
    /**
     * Key for the initial value for the dollar tip selector.
     */
    private static final String INITIAL_VALUE_KEY = ExtraKeys.getExtraKey(
            DollarTipDialogFragment.class, "initialValue");
    
    /**
     * Constructs a new instance of the {@link DollarTipDialogFragment} dialog.
     * 
     * @param target The fragment for which the DollarTipDialogFragment is being created. The target
     *        fragment must implement {@link OnTipSelectedListener}.
     * @param value The value that should initially be displayed.
     * @return A new instance of DollarTipDialogFragment.
     */
    public static DollarTipDialogFragment newInstance(final Fragment target,
            final MonetaryValue value) {
        
        // A target that does not implement the listener is rejected here. onClick delivers the
        // result only through that interface.
        if (!(target instanceof OnTipSelectedListener)) {
            throw new IllegalArgumentException(
                    "DollarTipDialogFragment's target fragment must implement OnTipSelectedListener");
        }
        
        final DollarTipDialogFragment fragment = new DollarTipDialogFragment();
        fragment.setTargetFragment(target, 0);
        
        final Bundle arguments = new Bundle();
        // A null value is allowed; the digits then start empty and show as zero.
        arguments.putParcelable(INITIAL_VALUE_KEY, value);
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
    /**
     * The {@link EditText} that the user-entered amount of money is displayed in.
     */
    private EditText amountText;
    
    /**
     * The entered set of digits. This is treated as a stack - with the most recent entries being at
     * the end of the reference. Deleting characters is therefore trivial, as they can be removed
     * from the end of the {@link StringBuilder}.
     */
    private final StringBuilder enteredDigits = new StringBuilder();
    
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        {
            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.windowAnimations = R.style.levelup_slide_up_down_animation;
        }
        
        return dialog;
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.getParcelable(INITIAL_VALUE_KEY) != null) {
            final MonetaryValue initialTip =
                    (MonetaryValue) arguments.getParcelable(INITIAL_VALUE_KEY);
            // An initial amount of 250 becomes the digits "250". An amount of 0 becomes "0", so
            // typing 5 next gives "05", which is 5 cents.
            enteredDigits.delete(0, enteredDigits.length());
            enteredDigits.append(Long.toString(initialTip.getAmount()));
        }
        
        // Saved state is applied after the argument, so a restored entry overrides the initial
        // value.
        if (savedInstanceState != null) {
            enteredDigits.delete(0, enteredDigits.length());
            enteredDigits.append(savedInstanceState.getCharSequence(ENTERED_TIP_KEY));
        }
    }
    
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        ViewFinder.findViewById(view, R.id.levelup_keypad_container).setVisibility(View.VISIBLE);
        amountText = (EditText) ViewFinder.findViewById(view, android.R.id.text1);
        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(this);
        
        // Each digit key must carry its digit, "0" to "9", as its tag.
        for (int keyNum = 0; keyNum < 10; keyNum++) {
            final Button keypadButton = (Button) ArgumentUtils.checkNotNull(
                    view.findViewWithTag(Integer.toString(keyNum)));
            keypadButton.setOnClickListener(this);
        }
        
        ViewFinder.findViewById(view, R.id.levelup_keypad_key_backspace).setOnClickListener(this);
        
        updateDisplay();
    }
    
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entered digits are saved as they stand, so a rotation keeps a partial entry.
        outState.putCharSequence(ENTERED_TIP_KEY, enteredDigits);
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_keypad_tip_selector, container, false);
    }
    
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == android.R.id.button1) {
            final Fragment target = getTargetFragment();
            // The current entry, zero when empty, is sent before the dialog closes.
            if (target != null && target instanceof OnTipSelectedListener) {
                ((OnTipSelectedListener) target).onTipSelected(getEnteredValue());
            }
            dismiss();
        } else if (id == R.id.levelup_keypad_key_backspace) {
            removeLastDigit();
        } else {
            // Views without a tag are ignored. Tagged views append the digit parsed from the tag.
            if (view.getTag() != null) {
                final int keyValue = Integer.valueOf(view.getTag().toString());
                // Example: "12" plus a 5 gives "125", or $1.25. An entry over the cents maximum is
                // undone at once, and removeLastDigit also refreshes the display.
                enteredDigits.append(keyValue);
                
                // ensure the user does not crazy tip.
                if (getEnteredValue().getAmount() > getResources()
                        .getInteger(R.integer.levelup_tip_us_cents_maximum_value)) {
                    removeLastDigit();
                } else {
                    updateDisplay();
                }
            }
        }
    }
    
    /**
     * Removes the last entered digit.
     */
    private void removeLastDigit() {
        // An empty entry leaves the digits and display unchanged.
        if (enteredDigits.length() > 0) {
            enteredDigits.delete(enteredDigits.length() - 1, enteredDigits.length());
            updateDisplay();
        }
    }
    
    /**
     * Gets the value entered by the user (represents units of cents).
     * 
     * @return The value represented by the digits entered by the user.
     */
    private MonetaryValue getEnteredValue() {
        // Digits are cents, so "125" is 125 cents. An empty entry counts as zero.
        int enteredTip = 0;
        if (enteredDigits.length() > 0) {
            enteredTip = Integer.valueOf(enteredDigits.toString());
        }
        
        return new MonetaryValue(enteredTip);
    
    }
    
    /**
     * Updates the amount displayed in the {@link DollarTipDialogFragment} by reformatting the
     * entered digit set as a monetary value.
     */
    private void updateDisplay() {
        final MonetaryValue amount = getEnteredValue();
        
        amountText.setText(amount.getFormattedAmountWithCurrencySymbol(getContext()));
        
        // color the text by whether the amount is positive.
        final int textColor;
        // Only an amount above zero gets the positive color; zero uses the neutral one.
        if (amount.getAmount() > 0) {
            textColor = R.color.levelup_keypad_tip_selector_text_positive;
        } else {
            textColor = R.color.levelup_keypad_tip_selector_text_neutral;
        }
        
        amountText.setTextColor(getResources().getColor(textColor));
        
    }
}

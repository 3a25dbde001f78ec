package com.meldelia.levelup.ui.fragment.tip;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.text.TextWatcherAdapter;
import com.meldelia.levelup.ui.util.KeyboardUtils;

import java.util.regex.Pattern;

/**
 * The custom tip selector includes a group of radio buttons and an EditText field
 * to enter a custom amount.
 */
public class CustomTipSelectorFragment extends AbstractGenericTipSelectorFragment {
    /**
     * This is used to remove all non-digit characters.
     */
    /* package */static final Pattern NON_DIGIT_PATTERN = Pattern.compile("[^\\d]");
    /**
     * Indicates if we are using percent or dollar tipping.
     */
    public boolean percentTipping;
    /**
     * The EditText field used to enter a custom amount (along with a radio button to indicate the
     * custom amount was selected).
     */
    public EditText customAmountEdit;
    /**
     * The default selection (the first tip button).
     */
    private RadioButton defaultRadioButton;
    /**
     * The radio button used to indicate a custom amount tip.
     */
    /* package */RadioButton customRadioButton;
    /**
     * The radio group.
     */
    private RadioGroup radioGroup;
    /**
     * The tip values.
     */
    private int[] tipValues;
    
    /**
     * Parses an amount from a formatted string. Non-digits are stripped out before parsing into a
     * long.
     * 
     * @param amount an amount formatted in currency.
     * @return a new {@link MonetaryValue} object.
     */
    /* package */static MonetaryValue parseAmount(final CharSequence amount) {
        // Empty text, or text with no digits, gives a zero amount. A digit run too long for a long
        // makes Long.valueOf throw NumberFormatException.
        long value = 0;
        if (amount.length() > 0) {
            // Every non-digit, including a decimal point or minus sign, is dropped. For example
            // "$12.34" becomes "1234", so the value is in minor units and never negative.
            final String digitString = NON_DIGIT_PATTERN.matcher(amount).replaceAll("");
            if (digitString.length() > 0) {
                value = Long.valueOf(digitString);
            }
        }
        return new MonetaryValue(value);
    }
    
    /**
     * @param textView the text view.
     * @return the trimmed and converted to string body of the TextView.
     */
    /* package */static String getTrimmedText(final TextView textView) {
        return textView.getText().toString().trim();
    }
    
    /**
     * @param fragment the fragment
     */
    /* package */static void hideCustomRadioButton(final CustomTipSelectorFragment fragment) {
        // hide our custom tip radio button and show the amount field for editing
        fragment.customRadioButton.setVisibility(View.GONE);
        // The edit field takes the slot the custom button held, with the same 2.0 layout weight.
        fragment.customAmountEdit.setVisibility(View.VISIBLE);
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_custom_tip_selector, container, false);
    }
    
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // This flag decides which array fills tipValues and how each button label is formatted.
        percentTipping = getResources().getBoolean(R.bool.levelup_is_percent_tipping_enabled);
        
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        
        if (percentTipping) {
            tipValues = getResources().getIntArray(R.array.levelup_tip_percentages);
        } else {
            tipValues = getResources().getIntArray(R.array.levelup_tip_dollars);
        }
        
        // Buttons are added in tipValues order, so child index i of the group matches
        // tipValues[i]. setTipAmount depends on this.
        for (final int tipAmount : tipValues) {
            final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(
                    R.layout.levelup_tip_radio_button, null);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT,
                    1.0f));
            
            // The indicator circle is removed, so only the background selector shows the checked
            // state.
            radioButton.setButtonDrawable(null);
            radioButton.setOnClickListener(new TipButtonClickListener(tipAmount));
            // Only a zero value gets the left-edge background; every other value gets the middle
            // one.
            if (tipAmount == 0) {
                radioButton
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.levelup_tip_radio_button_selector_left));
            } else {
                radioButton
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.levelup_tip_radio_button_selector));
            }
            
            // Dollar values are in cents and divided with integer division, so 250 shows as 2 and
            // 99 shows as 0.
            radioButton
                    .setText(percentTipping ? getString(
                            R.string.levelup_tip_selector_tip_percent_format,
                            tipAmount) : getString(
                            R.string.levelup_tip_selector_tip_dollar_format, tipAmount / 100));
            
            radioGroup.addView(radioButton);
        }
        
        final RadioButton rb = (RadioButton) getLayoutInflater().inflate(
                R.layout.levelup_tip_radio_button, null);
        // A weight of 2.0 against 1.0 for the fixed buttons makes the custom slot twice as wide.
        rb.setLayoutParams(new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 2.0f));
        
        rb.setButtonDrawable(null);
        
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // setTipAmount runs while the edit field is still hidden. If tipValues holds 0,
                // that button gets checked here.
                if (isChecked) {
                    setTipAmount(0);
                    hideCustomRadioButton(CustomTipSelectorFragment.this);
                    KeyboardUtils.showKeyboard(customAmountEdit);
                    // The text watcher calls setTipAmount(0) again. The field is visible by then,
                    // so the checked button does not change.
                    customAmountEdit.setText("0");
                }
            }
        });
        rb.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.levelup_tip_radio_button_selector_right));
        rb.setText(R.string.levelup_tip_selector_custom);
        
        radioGroup.addView(rb);
        
        final EditText et = (EditText) getLayoutInflater().inflate(
                R.layout.levelup_tip_edit_text, null);
        et.setLayoutParams(new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 2.0f));
        
        // The field stays hidden until the custom button is checked.
        et.setVisibility(View.GONE);
        
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap moves the cursor to the end, so typed digits append to the amount.
                et.setSelection(et.getText().length());
            }
        });
        
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                    final KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; returning false lets other actions take their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final MonetaryValue tip = parseAmount(getTrimmedText(et));
                    // The cast to int truncates amounts beyond the int range.
                    setTipAmount((int) tip.getAmount());
                    KeyboardUtils.hideKeyboard(et);
                    handled = true;
                }
                return handled;
            }
        });
        
        et.addTextChangedListener(new TextWatcherAdapter());
        
        // selects the matching tip whenever the entered amount changes.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
                
            }
            
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
                
            }
            
            @Override
            public void afterTextChanged(final Editable s) {
                // This runs on every edit. While the field is visible, setTipAmount leaves the
                // radio buttons alone, so typed amounts never move the checked button.
                final MonetaryValue tip = parseAmount(getTrimmedText(et));
                setTipAmount((int) tip.getAmount());
            }
        });
        
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    // Clearing the text fires the watcher with an empty string, which sets the tip
                    // to 0.
                    et.getText().clear();
                    KeyboardUtils.hideKeyboard(et);
                }
            }
        });
        
        radioGroup.addView(et);
        
        // The last two children are the custom button and then the edit field, because they were
        // added last in that order.
        defaultRadioButton = (RadioButton) radioGroup.getChildAt(0);
        customRadioButton = (RadioButton) radioGroup.getChildAt(radioGroup.getChildCount() - 2);
        customAmountEdit = (EditText) radioGroup.getChildAt(radioGroup.getChildCount() - 1);
        
        defaultRadioButton.setChecked(true);
        
    }
    
    @Override
    public final void selectDefaultTip() {
        defaultRadioButton.setChecked(true);
        showCustomRadioButton();
        super.selectDefaultTip();
    }
    
    /**
     * Hides the custom tip amount text field and shows the radio button.
     */
    private void showCustomRadioButton() {
        // show our custom tip radio button, hide when editing
        customAmountEdit.setVisibility(View.GONE);
        customRadioButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setTipAmount(final int amount) {
        // Without a break, a value listed twice selects its last index. An amount not in tipValues
        // stays at -1 and changes nothing.
        int selectedPosition = -1;
        for (int i = 0; i < tipValues.length; i++) {
            if (tipValues[i] == amount) {
                selectedPosition = i;
            }
        }
        // if the button isn't on the radio group (i.e. the custom button), don't do anything
        // with it.
        if (-1 != selectedPosition && customAmountEdit.getVisibility() != View.VISIBLE) {
            final RadioButton rb = (RadioButton) radioGroup.getChildAt(selectedPosition);
            rb.setChecked(true);
            showCustomRadioButton();
        }
    }
    
    /**
     * A click listener for radio buttons in the radio group tip selector.
     */
    private final class TipButtonClickListener implements View.OnClickListener {
        /**
         * The tip amount to set when the button is clicked.
         */
        private final int tipAmount;
        
        /**
         * Constructs this click listener with the given {@code tipAmount}.
         * 
         * @param tipAmount the amount to set when the button is clicked.
         */
        TipButtonClickListener(final int tipAmount) {
            this.tipAmount = tipAmount;
        }
        
        @Override
        public final void onClick(final View v) {
            // The edit field is hidden first so the visibility check in setTipAmount passes and
            // the matching button gets checked.
            showCustomRadioButton();
            setTipAmount(tipAmount);
        }
    }
}

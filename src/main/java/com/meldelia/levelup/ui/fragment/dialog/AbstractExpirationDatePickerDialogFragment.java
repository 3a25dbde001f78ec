/*
 * Lets the user pick a card expiration date with two NumberPicker wheels, one for the month and
 * one for the year. The starting month and year come from saved state when the fragment is
 * recreated, and otherwise from the arguments kept by the base class. onSaveInstanceState writes
 * the wheels' current values back under this class's own keys, so the next onCreate and
 * onCreateDialog reopen at the same place. Pressing OK passes the year and the 1-based month to
 * onExpirationDateSet and then dismisses the dialog.
 */
package com.meldelia.levelup.ui.fragment.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;

/**
 * Dialog to select a credit card expiration year and month.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractExpirationDatePickerDialogFragment extends
AbstractExpirationDateDialogFragment {

    /**
     * Saved-state key for the selected month.
     */
    private static final String monthKey = ExtraKeys.getExtraKey(
            AbstractExpirationDatePickerDialogFragment.class, "mMonth");

    /**
     * Saved-state key for the selected year.
     */
    private static final String yearKey = ExtraKeys.getExtraKey(
            AbstractExpirationDatePickerDialogFragment.class, "mYear");

    /**
     * The month picker.
     */
    protected NumberPicker monthPicker;

    /**
     * The month the user has selected. This value is ignored unless positive.
     */
    private int selectedMonth;

    /**
     * The year picker.
     */
    protected NumberPicker yearPicker;

    /**
     * The year the user has selected. This value is ignored unless positive.
     */
    private int selectedYear;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read before the arguments so a recreated fragment keeps what the user
        // last scrolled to rather than the initial date. With neither source, both fields stay 0.
        // The argument getters return -1 for a missing key. In both cases the value is not
        // positive, so onCreateDialog falls back to its defaults.
        if (savedInstanceState != null) {
            selectedMonth = savedInstanceState.getInt(monthKey);
            selectedYear  = savedInstanceState.getInt(yearKey);
        } else if (getArguments() != null) {
            selectedMonth = getMonthArgument();
            selectedYear  = getYearArgument();
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The wheels are null until onCreateDialog has run, so the restored or argument value is
        // saved in their place.
        outState.putInt(monthKey, monthPicker != null ? monthPicker.getValue() : selectedMonth);
        outState.putInt(yearKey, yearPicker != null ? yearPicker.getValue() : selectedYear);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout = inflater.inflate(
            AppResources.LayoutIds.levelup_fragment_expiration_date_picker, null);
        builder.setView(layout);

        // set dialog title & buttons
        builder.setTitle(AppResources.StringIds.levelup_cc_add_expiration_date_dialog_title);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getDialog().cancel();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // The month wheel's values run from 1 to 12, so the month already fits the range
                // onExpirationDateSet expects, for example 3 for March.
                onExpirationDateSet(yearPicker.getValue(), monthPicker.getValue());
                dismiss();
            }
        });

        // Month picker
        monthPicker = (NumberPicker) layout
                .findViewById(AppResources.IdResources.levelup_expiration_date_picker_month);
        // The twelve labels from getMonthLabels map onto values 1 through 12, so value 1 shows the
        // January label stored at index 0.
        monthPicker.setDisplayedValues(getMonthLabels());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        }

        // Year picker
        yearPicker = (NumberPicker) layout
                .findViewById(AppResources.IdResources.levelup_expiration_date_picker_year);
        // The range runs from the year read when the class loaded up to getMaxYear, which is
        // twenty years past the later of that year and now, so it gives twenty-one choices when
        // the two agree.
        yearPicker.setMinValue(currentYear);
        yearPicker.setMaxValue(getMaxYear());
        // When no positive year was saved or passed in, the wheel starts at the first year of its
        // range.
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            // Set to earliest value
            yearPicker.setValue(yearPicker.getMinValue());
        }

        return builder.create();
    }
}

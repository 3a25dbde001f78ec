package com.meldelia.levelup.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog fragment that allows the user to select a date of birth.
 */
public abstract class AbstractDateOfBirthPickerDialogFragment extends DialogFragment {

    /**
     * The argument bundle key for the date of birth.
     */
    private static final String dateOfBirthKey = ExtraKeys.getExtraKey(
            AbstractDateOfBirthPickerDialogFragment.class, "mDateOfBirth");

    /**
     * The currently-selected date of birth. A default is set in onCreate.
     */
    private Date dateOfBirth;

    /**
     * Set the date of birth in the provided bundle.
     *
     * @param arguments the argument bundle in which to set the date of birth.
     * @param date the date of birth to set.
     */
    public final void putDateOfBirth(final Bundle arguments, final Date date) {
        // The bundle is given to setArguments first and filled in afterwards. A null bundle fails
        // at the put call below. A null date is stored as it is, and onCreate then replaces it
        // with the default.
        super.setArguments(arguments);

        arguments.putSerializable(dateOfBirthKey, date);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        Date retrievedDateOfBirth = null;
        if (arguments != null) {
            retrievedDateOfBirth = (Date) arguments.getSerializable(dateOfBirthKey);
        }

        // Missing arguments, a missing key and a stored null all lead to the default.
        if (retrievedDateOfBirth == null) {
            final Calendar calendar = Calendar.getInstance(DateUtils.getTimeZone());
            // Default to January 1st, 18 years ago.
            calendar.add(Calendar.YEAR, -18);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            // The default keeps the current time of day; only the year, month and day change. If
            // the current year is Y, the result is January 1 of Y - 18.
            retrievedDateOfBirth = ArgumentUtils.checkNotNull(calendar.getTime());
        }

        dateOfBirth = retrievedDateOfBirth;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = getActivity();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout =
                inflater.inflate(AppResources.LayoutIds.levelup_fragment_date_of_birth_picker,
                        null);

        final DatePicker datePicker =
                (DatePicker) ViewFinder.findViewById(layout,
                        AppResources.IdResources.levelup_date_picker);

        // This uses the same time zone as onCreate, so the picker shows the stored calendar day.
        // DatePicker months are 0-based like Calendar.MONTH, so no shift is needed.
        final Calendar calendar = Calendar.getInstance(DateUtils.getTimeZone());
        calendar.setTime(dateOfBirth);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        dialogBuilder.setView(layout);
        dialogBuilder.setTitle(AppResources.StringIds.levelup_date_of_birth_picker_dialog_title);

        // Cancel only dismisses; onDateOfBirthSet is not called.
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Calendar selectedDate = Calendar.getInstance(DateUtils.getTimeZone());

                // Clear out the time-of-day fields.
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                selectedDate.set(Calendar.MINUTE, 0);
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MILLISECOND, 0);

                // set(year, month, day) leaves the cleared time fields alone, so the reported Date
                // is midnight of the picked day in the DateUtils time zone.
                selectedDate.set(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth());
                onDateOfBirthSet(
                    ArgumentUtils.checkNotNull(selectedDate.getTime()));
                dismiss();
            }
        });

        return ArgumentUtils.checkNotNull(dialogBuilder.create());
    }

    /**
     * Called when the user completes selection of a date of birth.
     *
     * @param dateOfBirth the date of birth selected. The time-of-day aspect of this date is not
     *        specified.
     */
    protected abstract void onDateOfBirthSet(final Date dateOfBirth);
}

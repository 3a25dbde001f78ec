/*
 * Shows every expiration month from the current year onward as one spinner of labelled options and
 * reports the chosen option when OK is pressed. The fragment itself listens to both buttons, but
 * only the positive button reports a date.
 */
package com.meldelia.levelup.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.meldelia.levelup.ui.AppResources;

/**
 * Expiration date dialog that shows the month and year options in a spinner.
 */
public abstract class AbstractExpirationDateSpinnerDialogFragment
        extends AbstractExpirationDateDialogFragment implements DialogInterface.OnClickListener {

    /**
     * The spinner that shows the expiration dates.
     */
    Spinner spinner;

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View spinnerView = getActivity().getLayoutInflater().inflate(
            AppResources.LayoutIds.levelup_fragment_expiration_date_spinner, null);
        spinner =
            (Spinner) spinnerView
                    .findViewById(AppResources.IdResources.levelup_expiration_date_spinner);
        final ArrayAdapter<ExpirationDateOption> adapter =
            new ArrayAdapter<ExpirationDateOption>(getActivity(),
                android.R.layout.simple_spinner_item, buildItems());

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Search for previously selected date
        final int selectedYear = getYearArgument();
        final int selectedMonth = getMonthArgument();
        // Stays -1 when either argument is unset, because the getters return -1 in that case and
        // the check below then fails.
        int initialIndex = -1;

        if (currentYear <= selectedYear && 0 <= selectedMonth) {
            // Options run month by month from January of the current year, monthCount per year.
            // With 12 months, a stored year two past the current one and month 3 give 2 * 12 + 2 =
            // 26. The result is capped at the last option.
            final int tmpIndex = (selectedYear - currentYear) * monthCount + (selectedMonth - 1);

            initialIndex = Math.min(tmpIndex, spinner.getCount() - 1);
        }

        spinner.setSelection(initialIndex, true);

        builder.setView(spinnerView);
        builder.setTitle(getString(
            AppResources.StringIds.levelup_cc_add_expiration_date_dialog_title));
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            final ExpirationDateOption option = (ExpirationDateOption) spinner.getSelectedItem();
            if (null != option) {
                // Options hold 0-based months, so one is added to match the 1 to 12 range of
                // onExpirationDateSet. A null selection reports nothing.
                onExpirationDateSet(option.year, option.month + 1);
            }
        }
    }
}

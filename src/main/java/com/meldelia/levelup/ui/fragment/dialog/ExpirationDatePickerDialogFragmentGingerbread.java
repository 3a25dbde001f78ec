package com.meldelia.levelup.ui.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.fragment.AbstractCreditCardAddFragment;

/**
 * The expiry date picker shown with a spinner of months; the chosen date goes to the card form whose tag it
 * was given.
 */
public final class ExpirationDatePickerDialogFragmentGingerbread extends
        AbstractExpirationDateSpinnerDialogFragment {

    private static final String TARGET_TAG_KEY =
            ExtraKeys.getExtraKey(ExpirationDatePickerDialogFragmentGingerbread.class, "targetTag");

    /**
     * @param year the year to preselect.
     * @param month the month to preselect, 1 to 12.
     * @param tag the tag of the card form to deliver the date to.
     * @return the dialog.
     */
    @NonNull
    public static ExpirationDatePickerDialogFragmentGingerbread newInstance(final int year,
            final int month, @NonNull final String tag) {
        final ExpirationDatePickerDialogFragmentGingerbread fragment =
                new ExpirationDatePickerDialogFragmentGingerbread();
        final Bundle arguments = new Bundle();
        fragment.putExpirationDate(arguments, year, month);
        arguments.putString(TARGET_TAG_KEY, tag);
        return fragment;
    }

    @Override
    protected void onExpirationDateSet(final int year, final int month) {
        final Fragment target = getFragmentManager().findFragmentByTag(
                getArguments().getString(TARGET_TAG_KEY));
        if (target instanceof AbstractCreditCardAddFragment) {
            ((AbstractCreditCardAddFragment) target).setExpirationDate(year, month);
        }
    }
}

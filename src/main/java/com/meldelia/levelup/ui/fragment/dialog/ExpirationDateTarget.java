package com.meldelia.levelup.ui.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.fragment.AbstractCreditCardAddFragment;

/**
 * Ties an expiry date picker to the card form, found by its tag, that gets the chosen date.
 */
final class ExpirationDateTarget {

    private static final String TARGET_TAG_KEY =
            ExtraKeys.getExtraKey(ExpirationDateTarget.class, "targetTag");

    private ExpirationDateTarget() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param fragment the new picker.
     * @param year the year to preselect.
     * @param month the month to preselect, 1 to 12.
     * @param tag the tag of the card form to deliver the date to.
     * @param <F> the picker type.
     * @return the picker, with its arguments set.
     */
    @NonNull
    static <F extends AbstractExpirationDateDialogFragment> F withTarget(@NonNull final F fragment,
            final int year, final int month, @NonNull final String tag) {
        final Bundle arguments = new Bundle();
        fragment.putExpirationDate(arguments, year, month);
        arguments.putString(TARGET_TAG_KEY, tag);
        return fragment;
    }

    /**
     * Gives the chosen date to the picker's card form, if it is still there.
     *
     * @param fragment the picker.
     * @param year the chosen year.
     * @param month the chosen month, 1 to 12.
     */
    static void deliver(@NonNull final Fragment fragment, final int year, final int month) {
        final Fragment target = fragment.getFragmentManager().findFragmentByTag(
                fragment.getArguments().getString(TARGET_TAG_KEY));
        if (target instanceof AbstractCreditCardAddFragment) {
            ((AbstractCreditCardAddFragment) target).setExpirationDate(year, month);
        }
    }
}

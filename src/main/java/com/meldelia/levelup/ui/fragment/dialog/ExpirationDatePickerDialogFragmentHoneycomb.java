package com.meldelia.levelup.ui.fragment.dialog;

import android.support.annotation.NonNull;

/**
 * The expiry date picker shown with two number pickers; the chosen date goes to the card form whose tag it
 * was given.
 */
public final class ExpirationDatePickerDialogFragmentHoneycomb extends
        AbstractExpirationDatePickerDialogFragment {

    /**
     * @return the dialog; see {@link ExpirationDateTarget#withTarget} for the arguments.
     */
    @NonNull
    public static ExpirationDatePickerDialogFragmentHoneycomb newInstance(final int year,
            final int month, @NonNull final String tag) {
        return ExpirationDateTarget.withTarget(
                new ExpirationDatePickerDialogFragmentHoneycomb(), year, month, tag);
    }

    @Override
    protected void onExpirationDateSet(final int year, final int month) {
        ExpirationDateTarget.deliver(this, year, month);
    }
}

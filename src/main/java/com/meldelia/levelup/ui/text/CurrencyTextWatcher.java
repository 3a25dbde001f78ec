package com.meldelia.levelup.ui.text;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Formats an amount field as US dollars while it is typed: the digits are the amount in cents,
 * so typing "1250" shows "$12.50".
 */
public final class CurrencyTextWatcher implements TextWatcher {

    /**
     * True while this watcher rewrites the text, so that its own change is not formatted again.
     */
    private boolean formatting;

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
        if (formatting) {
            return;
        }
        final String digits = s.toString().replaceAll("[^\\d]", "");
        final String formatted;
        if (digits.isEmpty()) {
            formatted = "";
        } else {
            final long cents = Long.parseLong(digits.length() > 15 ? digits.substring(0, 15) : digits);
            formatted = String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
        }
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}

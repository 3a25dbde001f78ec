package com.meldelia.levelup.ui.util;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

import com.meldelia.levelup.ui.R;

/**
 * Checks form fields and shows the error of an invalid one on the field.
 */
public final class EditTextValidator {

    /**
     * A field is valid if it is not blank and, for an email field (input type variation
     * {@link InputType#TYPE_TEXT_VARIATION_EMAIL_ADDRESS}), holds an email address. An invalid field
     * shows its error; a valid one clears it.
     *
     * @param editText the field.
     * @return true if the field is valid.
     */
    public static boolean isValid(@NonNull final EditText editText) {
        final String text = editText.getText().toString().trim();
        final int variation = editText.getInputType() & InputType.TYPE_MASK_VARIATION;
        final int error;
        if (text.isEmpty()) {
            error = R.string.levelup_global_error_field_cannot_be_blank;
        } else if (InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS == variation
                && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            error = R.string.levelup_global_error_field_email_not_valid;
        } else {
            editText.setError(null);
            return true;
        }
        editText.setError(editText.getContext().getString(error));
        return false;
    }

    /**
     * @param editText the field.
     * @return the field's text, trimmed.
     */
    @NonNull
    public static String getText(@NonNull final EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Shows the blank-field error on the field if its text is empty.
     *
     * @param editText the field.
     * @param text the field's text.
     * @return true if the text is empty.
     */
    public static boolean isEmpty(@NonNull final EditText editText, @NonNull final String text) {
        if (text.isEmpty()) {
            showError(editText, R.string.levelup_global_error_field_cannot_be_blank);
            return true;
        }
        return false;
    }

    /**
     * @param editText the field.
     * @param error the error's string resource.
     */
    public static void showError(@NonNull final EditText editText, @StringRes final int error) {
        editText.setError(editText.getContext().getString(error));
    }

    private EditTextValidator() {
        throw new UnsupportedOperationException();
    }
}

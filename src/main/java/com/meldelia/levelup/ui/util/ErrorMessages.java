package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.ui.R;

/**
 * Title and message to show the user for a failed response.
 */
public final class ErrorMessages {

    private ErrorMessages() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * @param context the context.
     * @param response the failed response, or null.
     * @return the error dialog's title, a {@link String}.
     */
    @NonNull
    public static CharSequence getErrorTitle(@NonNull final Context context,
            @Nullable final LevelUpResponse response) {
        return context.getString(R.string.levelup_error_dialog_title_default);
    }

    /**
     * The server's first error message when it sent one, otherwise a message for the response's
     * status.
     *
     * @param context the context.
     * @param response the failed response, or null when there is none.
     * @return the error message, a {@link String}.
     */
    @NonNull
    public static CharSequence getErrorMessage(@NonNull final Context context,
            @Nullable final LevelUpResponse response) {
        if (null != response && response.hasErrors()) {
            final String message = response.errors.get(0).getMessage();
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
        }

        return context.getString(getMessageResId(null == response ? null : response.status));
    }

    /**
     * @param status the response's status, or null.
     * @return the string resource of the message for that status.
     */
    @StringRes
    private static int getMessageResId(@Nullable final ResponseCode status) {
        if (null == status) {
            return R.string.levelup_error_dialog_msg_unknown;
        }

        switch (status) {
            case ERROR_SERVER:
                return R.string.levelup_error_dialog_msg_server;
            case ERROR_NOT_FOUND:
                return R.string.levelup_error_dialog_msg_not_found;
            case ERROR_PARSING:
                return R.string.levelup_error_dialog_msg_parsing;
            case UPGRADE:
                return R.string.levelup_error_dialog_msg_upgrade;
            case LOGIN_REQUIRED:
                return R.string.levelup_error_dialog_msg_login_required;
            default:
                return R.string.levelup_error_dialog_msg_unknown;
        }
    }
}

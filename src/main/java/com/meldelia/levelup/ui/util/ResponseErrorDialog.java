package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;

/**
 * Shows the error of a failed response in a dialog, with the title and message of
 * {@link ErrorMessages}.
 */
public final class ResponseErrorDialog {

    @NonNull
    private final Context context;

    @Nullable
    private final LevelUpResponse response;

    /**
     * @param context the activity to show the dialog in.
     * @param response the failed response, or null.
     */
    public ResponseErrorDialog(@NonNull final Context context,
            @Nullable final LevelUpResponse response) {
        this.context = context;
        this.response = response;
    }

    /**
     * Shows the dialog, unless one is showing already or the context is no activity.
     */
    public void show() {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        final FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        final String tag = ResponseErrorDialog.class.getName();
        if (null == fm.findFragmentByTag(tag) && !fm.isStateSaved()) {
            BasicDialogFragment.newInstance(ErrorMessages.getErrorTitle(context, response),
                    ErrorMessages.getErrorMessage(context, response)).show(fm, tag);
        }
    }
}

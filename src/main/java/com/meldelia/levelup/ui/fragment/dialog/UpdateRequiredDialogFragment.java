package com.meldelia.levelup.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.ui.R;

/**
 * Tells the user that the server no longer accepts this version of the app. Its button opens the
 * app's page in the app store and closes the activity; Back only closes the dialog.
 */
public final class UpdateRequiredDialogFragment extends DialogFragment {

    /**
     * Argument key of the package name to update.
     */
    private static final String PACKAGE_NAME_KEY =
            UpdateRequiredDialogFragment.class.getName() + ".packageName";

    /**
     * @param activity the activity that will show the dialog; its package is the one to update.
     * @return a new dialog fragment.
     */
    @NonNull
    public static UpdateRequiredDialogFragment newInstance(@NonNull final FragmentActivity activity) {
        final UpdateRequiredDialogFragment fragment = new UpdateRequiredDialogFragment();
        final Bundle args = new Bundle();
        args.putString(PACKAGE_NAME_KEY, activity.getPackageName());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.levelup_update_required_dialog_title)
                .setMessage(R.string.levelup_update_required_dialog_message)
                .setPositiveButton(R.string.levelup_update_required_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                openStorePage();
                            }
                        })
                .create();
    }

    /**
     * Opens the app's store page, if an app can show it, and finishes the activity.
     */
    private void openStorePage() {
        final FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "market://details?id=" + getArguments().getString(PACKAGE_NAME_KEY)));
        try {
            activity.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // No store app on this device; the user has to update by other means.
        }
        activity.finish();
    }
}

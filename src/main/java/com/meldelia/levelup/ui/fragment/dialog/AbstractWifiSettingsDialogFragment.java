package com.meldelia.levelup.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;

/**
 * Asks the user to turn Wi-Fi off: its positive button opens the Wi-Fi settings, its negative
 * button (or cancelling) gives up, which {@link #onDialogFinished()} reports.
 */
public abstract class AbstractWifiSettingsDialogFragment extends DialogFragment {

    private static final String TITLE_KEY =
            ExtraKeys.getExtraKey(AbstractWifiSettingsDialogFragment.class, "title");

    private static final String MESSAGE_KEY =
            ExtraKeys.getExtraKey(AbstractWifiSettingsDialogFragment.class, "message");

    /**
     * @param arguments the bundle to use as the arguments.
     * @param title the dialog's title.
     * @param message the dialog's message.
     */
    public void setArguments(@NonNull final Bundle arguments, @NonNull final String title,
            @NonNull final String message) {
        arguments.putString(TITLE_KEY, title);
        arguments.putString(MESSAGE_KEY, message);
        setArguments(arguments);
    }

    /**
     * Called when the user gives up turning Wi-Fi off.
     */
    protected abstract void onDialogFinished();

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE_KEY))
                .setMessage(getArguments().getString(MESSAGE_KEY))
                .setPositiveButton(R.string.levelup_payment_type_sprint_wifi_dialog_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                onDialogFinished();
                            }
                        })
                .create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        onDialogFinished();
    }
}

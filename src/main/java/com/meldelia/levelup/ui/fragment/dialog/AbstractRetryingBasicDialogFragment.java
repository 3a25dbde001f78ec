package com.meldelia.levelup.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;

/**
 * A dialog fragment with retry and abort buttons. Once the dialog is dismissed, the listener
 * for the button the user clicked is notified.
 */
public abstract class AbstractRetryingBasicDialogFragment extends DialogFragment {
    /**
     * The argument bundle key for the title text.
     */
    private static final String titleTextKey = ExtraKeys.getExtraKey(
            AbstractRetryingBasicDialogFragment.class, "titleText");

    /**
     * The argument bundle key for the message text.
     */
    private static final String messageTextKey = ExtraKeys.getExtraKey(
            AbstractRetryingBasicDialogFragment.class, "messageText");

    /**
     * Saved-state key for the 'abort clicked' flag.
     */
    private static final String abortClickedKey = ExtraKeys.getExtraKey(
            AbstractRetryingBasicDialogFragment.class, "mAbortClicked");

    /**
     * Saved-state key for the 'retry clicked' flag.
     */
    private static final String retryClickedKey = ExtraKeys.getExtraKey(
            AbstractRetryingBasicDialogFragment.class, "mRetryClicked");

    /**
     * Saved-state key for the 'which' value.
     */
    private static final String whichKey = ExtraKeys.getExtraKey(
            AbstractRetryingBasicDialogFragment.class, "mWhich");

    /**
     * Whether the user clicked the 'abort' button.
     */
    boolean abortClicked;

    /**
     * Whether the user clicked the 'retry' button.
     */
    boolean retryClicked;

    /**
     * The DialogInterface button ID that the user clicked, or -1 if none.
     */
    int which = -1;


    /**
     * Set the title and message text in the provided bundle.
     * 
     * @param arguments the argument bundle in which to set the title and message text.
     * @param titleText the title text to set.
     * @param messageText the message text to set.
     */
    public final void putTitleAndMessage(final Bundle arguments, final String titleText,
            final String messageText) {
        super.setArguments(arguments);

        arguments.putString(titleTextKey, titleText);
        arguments.putString(messageTextKey, messageText);
    }

    @Override
    public void onAttach(final Context activity) {
        // Title and message are checked here so that onCreateDialog can read them without null
        // checks. If either is missing, this throws before the dialog is built.
        super.onAttach(activity);

        Bundle arguments = getArguments();

        if (arguments == null || arguments.getString(titleTextKey) == null ||
        arguments.getString(messageTextKey) == null) {
            throw new IllegalArgumentException("Fragment arguments must contain title and message text");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the fields keep their initial values: no click, and which = -1.
        if (savedInstanceState != null) {
            abortClicked = savedInstanceState.getBoolean(abortClickedKey, false);
            retryClicked = savedInstanceState.getBoolean(retryClickedKey, false);
            which = savedInstanceState.getInt(whichKey, -1);
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String titleText = getArguments().getString(titleTextKey);
        final String messageText = getArguments().getString(messageTextKey);

        return new AlertDialog.Builder(getActivity()).setTitle(titleText).setMessage(messageText)
                .setPositiveButton(AppResources.StringIds.levelup_generic_retry, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Only the first click counts. Once either flag is set, later clicks on
                        // either button are ignored, so at most one flag is ever true.
                        if (!abortClicked && !retryClicked) {
                            retryClicked = true;
                            which = whichButton;
                        }
                    }
                })
                .setNegativeButton(AppResources.StringIds.levelup_generic_abort, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Same first-click-only rule as the retry button.
                        if (!abortClicked && !retryClicked) {
                            abortClicked = true;
                            which = whichButton;
                        }
                    }
                }).create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Listeners run here, after dismissal, not in the click handlers. A dismissal without a
        // button click notifies neither listener.
        if (abortClicked) {
            getAbortListener().onClick(dialog, which);
        } else if (retryClicked) {
            getRetryListener().onClick(dialog, which);
        }

        // The reset stops a later dismissal from repeating the notification.
        abortClicked = false;
        retryClicked = false;
        which = -1;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that a click is not lost if the fragment is recreated before it is dismissed.
        outState.putBoolean(abortClickedKey, abortClicked);
        outState.putBoolean(retryClickedKey, retryClicked);
        outState.putInt(whichKey, which);
    }

    /**
     * Gets the listener notified on dismissal after the abort button has been clicked.
     * 
     * @return an OnClickListener for the abort button.
     */
    protected abstract DialogInterface.OnClickListener getAbortListener();

    /**
     * Gets the listener notified on dismissal after the retry button has been clicked.
     * 
     * @return an OnClickListener for the retry button.
     */
    protected abstract DialogInterface.OnClickListener getRetryListener();
}

package com.meldelia.levelup.ui.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.analytics.tracking.AnalyticsTracker;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.meldelia.levelup.ui.fragment.dialog.UpdateRequiredDialogFragment;
import com.meldelia.levelup.ui.util.DialogUtils;
import com.meldelia.levelup.ui.util.ErrorMessages;

/**
 * An Abstract implementation of {@link AbstractLevelUpResponseParsingCallback} that provides
 * solid defaults for standard error handling.
 * <p>
 * <h3>Usage</h3>
 * The default behavior in this Class should suffice for most use cases. However, this Class is not
 * final and you are free to override/implement anything you want.
 * <p>
 * For example, extend this Class if:
 * <ul>
 * <li>Your application should use a custom style for the error dialogs.</li>
 * <li>You would like to log, track, or otherwise further investigate errors.</li>
 * <li>You would like to add custom error dialogs based on the response</li>
 * <li>You would like to add other custom error handling logic such as showing a custom dialog.</li>
 * </ul>
 */
public abstract class AbstractErrorHandlingCallback<T extends Parcelable> extends
        AbstractLevelUpResponseParsingCallback<T> {

    /**
     * Create a new {@link AbstractErrorHandlingCallback}.
     */
    public AbstractErrorHandlingCallback() {
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractErrorHandlingCallback(@NonNull final Parcel in) {
        // Goes through the marker constructor so the debug CREATOR check still runs; the parcel
        // itself is not read here.
        super((byte) 0);
    }

    /**
     * Shows a "Please update" dialog, unless one is already shown.
     *
     * @param activity the activity to retain as the listener for the dialog.
     */
    @Override
    protected final void showUpgradeRequiredDialog(@NonNull final FragmentActivity activity) {
        // The event is tracked on every call, even when an upgrade dialog already exists and no
        // new one is shown.
        AnalyticsTracker
                .trackEvent(activity,
                        R.string.levelup_analytics_category_error_upgrade_dialog_shown,
                        activity.getClass().getName(), null);

        // The lookup tag matches the tag passed to show below, so repeated upgrade responses leave
        // only one dialog on screen.
        if (null == activity.getSupportFragmentManager()
                .findFragmentByTag(UpdateRequiredDialogFragment.class.getName())) {
            final UpdateRequiredDialogFragment upgradeDialog =
                    UpdateRequiredDialogFragment.newInstance(activity);

            upgradeDialog.show(activity.getSupportFragmentManager(),
                    UpdateRequiredDialogFragment.class.getName());
        }
    }

    /**
     * Shows a "Your session has expired. Please log in again." dialog.
     *
     * @param activity the activity to retain as the listener for the dialog.
     */
    @Override
    protected final void showLoginRequiredDialog(@NonNull final FragmentActivity activity) {
        // Tracked on every call; unlike the upgrade dialog, no existing-dialog check is made here.
        AnalyticsTracker
                .trackEvent(activity,
                        R.string.levelup_analytics_category_error_logout_redirect,
                        activity.getClass().getName(), null);

        DialogUtils.showLogoutDialog(activity,
                R.string.levelup_error_dialog_msg_login_required);
    }

    /**
     * Shows a BasicDialogFragment dialog, unless configured not to show the dialog.
     *
     * @see #shouldShowErrorDialog(FragmentActivity, LevelUpResponse, boolean)
     * @see #createErrorDialog(FragmentActivity, LevelUpResponse)
     */
    @Override
    protected void showErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The existing-dialog check comes first, so while a BasicDialogFragment is showing,
        // shouldShowErrorDialog is not called and createErrorDialog does not send its analytics
        // event.
        if (null == fm.findFragmentByTag(BasicDialogFragment.class.getName())
                && shouldShowErrorDialog(activity, result, isCanceled)) {
            final BasicDialogFragment dialog = createErrorDialog(activity, result);
            // Shown under the same class-name tag that the check above looks for.
            dialog.show(fm, BasicDialogFragment.class.getName());
        }
    }

    /**
     * Checks if an error dialog should be shown.
     * <p>
     * By default, the dialog will be shown unless the result was canceled. you can override this to
     * implement additional conditions.
     *
     * @param activity the activity waiting for the response.
     * @param result the result from the request, which might represent a failure.
     * @param isCanceled if the request was canceled before it returned.
     * @return true if the dialog should be shown, or false otherwise.
     */
    public boolean shouldShowErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        // Canceled requests show nothing; overrides can add further conditions.
        return !isCanceled;
    }

    /**
     * @return a BasicDialogFragment with the given arguments.
     * @param activity the activity waiting for the response.
     * @param result the raw LevelUpResponse. Use this to obtain the message and other detailed
     *        information.
     */
    @NonNull
    protected BasicDialogFragment createErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result) {
        final CharSequence title = ErrorMessages.getErrorTitle(activity, result);
        final CharSequence message = ErrorMessages.getErrorMessage(activity, result);

        // The event label joins title and message, e.g. a title "Error" and message "Try again"
        // give "Error: Try again".
        AnalyticsTracker
                .trackEvent(activity,
                        R.string.levelup_analytics_category_error_dialog_shown,
                        activity.getClass().getName(), title + ": " + message);
        return BasicDialogFragment.newInstance(title, message, false);
    }

    /**
     * Called with the error response, after the error has been handled.
     *
     * @param activity the activity waiting for the response.
     * @param result the result from the request, which might represent a failure.
     * @param isCanceled if the request was canceled before it returned.
     */
    @CallSuper
    @Override
    public void onErrorHandled(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
    }
}

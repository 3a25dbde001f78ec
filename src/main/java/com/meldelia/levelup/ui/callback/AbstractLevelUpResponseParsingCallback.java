package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonParseException;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.ui.application.LevelUpApplication;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import org.json.JSONException;

/**
 * An Abstract implementation of {@link AbstractParcelableLevelUpWorkerCallback} that parses the
 * {@link LevelUpResponse} from the API, produces a {@link Parcelable} result if the response was a
 * success, or a {@link LevelUpWorkerFragment.ResponseException} if the response was a failure of
 * any kind (IO, network failure, etc.)
 * <p>
 * <p>
 * The {@link Parcelable} result that is either parsed or created must be <code>null</code> safe.
 * (parcelling <code>null</code> values is supported in Parcels).
 * <p>
 * <h3>Usage</h3> This Callback needs to parse the response from the API into some type of object
 * and that happens in {@link #parseResponse(Context, LevelUpResponse)}.
 * <p>
 * ex.
 *
 * <pre>
 * <code>
 *    {@literal ParserCallback} callback = new {@link AbstractLevelUpResponseParsingCallback}() {
 *
 *      {@literal @Override}
 *      public Object parseResponse(Context context, LevelUpResponse response) {
 *         return createObjectFromResponse(response);
 *      }
 *
 *      {@literal @Override}
 *      public void onSuccess(FragmentActivity activity, Object result) {
 *          if(result != null) {
 *              // do some work with your object
 *          } else {
 *              showErrorDialog();
 *          }
 *      }
 *    };
 * </code>
 * </pre>
 * <p>
 *
 * @param <T> the result type this callback will receive, you are responsible for parsing the result
 *        into this type.
 */
public abstract class AbstractLevelUpResponseParsingCallback<T extends Parcelable> extends
        AbstractParcelableLevelUpWorkerCallback<T> {

    /**
     * Create a new {@link AbstractLevelUpResponseParsingCallback}.
     */
    protected AbstractLevelUpResponseParsingCallback() {
    }

    /**
     * Create a new {@link AbstractLevelUpResponseParsingCallback} for subclasses restored from a
     * parcel.
     *
     * @param marker unused.
     */
    protected AbstractLevelUpResponseParsingCallback(final byte marker) {
        // The marker is ignored; it only selects the base constructor used for parcel-restored
        // instances, which still runs the debug CREATOR check.
        super((byte) 0);
    }

    /**
     * Convert the response into a result.
     * <p>
     * Utilizes {@link #parseResponse(Context, LevelUpResponse)} to parse the result. If the
     * response was not a success or could not be parsed, calls
     * {@link #onFailure(Context, LevelUpResponse)} and throws.
     *
     * @param context the app context.
     * @param response the response to parse and get the data from
     * @return the result of parsing the server response
     */
    @CallSuper
    @SuppressWarnings("checkstyle:magicnumber")
    @Override
    public final T processResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException {
        // The outer catch sees both the non-success exception and the wrapped parse exceptions, so
        // onFailure runs once for every failure path.
        try {
            try {
                if (!response.isSuccess()) {
                    // A non-success response is rejected before parseResponse is called, keeping
                    // the response and its original status.
                    throw new LevelUpWorkerFragment.ResponseException(response, null);
                }
                return parseResponse(context, response);
            } catch (JSONException | JsonParseException e) {
                // JSON errors are re-labelled ERROR_PARSING while keeping the original response
                // inside the new one.
                throw new LevelUpWorkerFragment.ResponseException(new LevelUpResponse(
                        ResponseCode.ERROR_PARSING, response), e);
            } catch (RuntimeException e) {
                if (context.getApplicationContext() instanceof LevelUpApplication) {
                    context.getApplicationContext();
                }
                // Any other RuntimeException from parsing is re-labelled ERROR_UNKNOWN.
                throw new LevelUpWorkerFragment.ResponseException(new LevelUpResponse(
                        ResponseCode.ERROR_UNKNOWN, response), e);
            }
        } catch (LevelUpWorkerFragment.ResponseException e) {
            // For client-side failures onFailure receives the re-labelled response, so its status
            // is ERROR_PARSING or ERROR_UNKNOWN rather than the server status.
            onFailure(context, e.response);
            // Rethrown after onFailure so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Handles failures (errors from the server as well as client-side IO/parsing errors, etc.) by
     * calling {@link #handleFailure(FragmentActivity, LevelUpResponse, boolean)}.
     * <p>
     * If the response is a success, calls {@link #onSuccess(FragmentActivity, Parcelable)} with the
     * {@link Parcelable} result.
     *
     * @param isCanceled <code>true</code> if the request was canceled, <code>false</code>
     *        otherwise.
     * @param response the {@link LevelUpResponse} of the request.
     */
    @Override
    public void onResponse(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse response, @Nullable final T result,
            final boolean isCanceled) {
        // Success is judged only from the response; a successful response with a null result still
        // reaches onSuccess.
        if (!response.isSuccess()) {
            handleFailure(activity, response, isCanceled);
        } else {
            onSuccess(activity, result);
        }
    }

    /**
     * Parse the successful response from the API and produces {@link Parcelable} result.
     *
     * @param context the app context.
     * @param response the response to parse
     * @return a parcelable result. Clients should ensure {@literal null} is handled safely.
     * @throws LevelUpWorkerFragment.ResponseException if there was any error parsing the response.
     * @throws JSONException if some of the JSON data is invalid.
     */
    @Nullable
    protected T parseResponse(@NonNull final Context context, @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException, JSONException {
        // By default a successful response yields a null result for onSuccess.
        return null;
    }

    /**
     * Called during {@link #processResponse(Context, LevelUpResponse)} if the response was a
     * failure or could not be parsed.
     *
     * @param context the context to use.
     * @param response the failed response
     */
    protected void onFailure(@NonNull final Context context, @NonNull final LevelUpResponse response) {
    }

    /**
     * Called with the parsed result when the response was a success.
     *
     * @param activity the activity waiting for responses
     * @param result the parsed result
     */
    @CallSuper
    protected void onSuccess(@NonNull final FragmentActivity activity, @Nullable final T result) {
    }

    /**
     * Handles a response that did not succeed: shows the upgrade dialog for
     * {@link ResponseCode#UPGRADE}, the login required dialog for
     * {@link ResponseCode#LOGIN_REQUIRED} and the error dialog otherwise, then calls
     * {@link #onErrorHandled(FragmentActivity, LevelUpResponse, boolean)}.
     *
     * @param activity the activity waiting for responses.
     * @param result the result of the request that was received and has a failure status code.
     * @param isCanceled whether or not the request was canceled before it completed.
     * @see #onResponse(FragmentActivity, LevelUpResponse, Parcelable, boolean)
     */
    @CallSuper
    public void handleFailure(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        (new Object[1])[0] = result;
        // Upgrade and login-required statuses take precedence over the generic error dialog;
        // isCanceled only affects the generic dialog.
        if (ResponseCode.UPGRADE == result.status) {
            showUpgradeRequiredDialog(activity);
        } else if (ResponseCode.LOGIN_REQUIRED == result.status) {
            showLoginRequiredDialog(activity);
        } else {
            showErrorDialog(activity, result, isCanceled);
        }
        // Runs after every branch, including when no dialog ends up being shown.
        onErrorHandled(activity, result, isCanceled);
    }

    /**
     * Shows an error dialog in response to an API error or client-side IO error.
     *
     * @param activity the activity waiting for the response.
     * @param result the result from the request, which might represent a failure.
     * @param isCanceled if the request was canceled before it returned.
     */
    protected abstract void showErrorDialog(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled);

    /**
     * Shows a "Please update" dialog if the response was an upgrade response code.
     *
     * @param activity the activity to retain as the listener for the dialog.
     */
    protected abstract void showUpgradeRequiredDialog(@NonNull final FragmentActivity activity);

    /**
     * Shows a "you have been logged out" dialog if the response was a login required response
     * code.
     *
     * @param activity the activity to retain as the listener for the dialog.
     */
    protected abstract void showLoginRequiredDialog(@NonNull final FragmentActivity activity);

    /**
     * Invoked after the failure has been handled.
     *
     * @param activity the activity waiting for the response.
     * @param result the result from the request, which might represent a failure.
     * @param isCanceled if the request was canceled before it returned.
     */
    public abstract void onErrorHandled(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled);
}

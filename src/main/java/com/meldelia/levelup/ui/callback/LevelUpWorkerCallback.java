package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * What a {@link LevelUpWorkerFragment} does with its request's answer. Parcelable, so that it
 * survives with the worker.
 *
 * @param <T> the type of the parsed result.
 */
public interface LevelUpWorkerCallback<T extends Parcelable> extends Parcelable {

    /**
     * Parses (and may store) the answer. Called off the main thread.
     *
     * @param context the application context.
     * @param response the answer.
     * @return the result, or null.
     * @throws LevelUpWorkerFragment.ResponseException if the answer is a failure.
     */
    @Nullable
    T processResponse(@NonNull Context context, @NonNull LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException;

    /**
     * Delivers the answer on the main thread.
     *
     * @param activity the activity the worker is attached to.
     * @param response the answer.
     * @param result the parsed result, or null.
     * @param isCanceled true if the request was canceled.
     */
    void onResponse(@NonNull FragmentActivity activity, @NonNull LevelUpResponse response,
            @Nullable T result, boolean isCanceled);

    /**
     * Called when the worker attaches to an activity.
     *
     * @param activity the activity.
     */
    default void onAttach(@NonNull final FragmentActivity activity) {
    }

    /**
     * Called when the worker detaches from its activity.
     *
     * @param activity the activity.
     */
    default void onDetach(@NonNull final FragmentActivity activity) {
    }

    /**
     * Called when the request starts, to show progress.
     *
     * @param activity the activity.
     */
    default void showProgress(@NonNull final FragmentActivity activity) {
    }

    /**
     * Called before the answer is delivered, to hide progress.
     *
     * @param activity the activity.
     */
    default void hideProgress(@NonNull final FragmentActivity activity) {
    }

    /**
     * Called when the request starts.
     *
     * @param activity the activity.
     */
    default void onRequestStarted(@NonNull final FragmentActivity activity) {
    }

    /**
     * Called before the answer is delivered.
     *
     * @param activity the activity.
     */
    default void onRequestFinished(@NonNull final FragmentActivity activity) {
    }
}

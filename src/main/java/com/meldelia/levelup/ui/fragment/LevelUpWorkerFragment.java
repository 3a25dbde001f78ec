package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.callback.LevelUpWorkerCallback;
import com.meldelia.levelup.ui.fragment.util.LevelUpWorkerFragmentCacheHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A headless, retained fragment that sends one request off the main thread, lets its callback
 * parse the answer there, and delivers the answer to the callback on the main thread once the
 * fragment is attached to an activity. It is added under its callback's class name, so one worker
 * runs per callback type. With a cache URI, a successful answer notifies that URI's observers.
 *
 * @param <T> the type of the callback's result.
 */
public final class LevelUpWorkerFragment<T extends Parcelable> extends Fragment {

    /**
     * Thrown by a callback when a response is a failure.
     */
    public static class ResponseException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * The failed response.
         */
        @NonNull
        public final LevelUpResponse response;

        /**
         * @param response the failed response.
         * @param cause the cause, or null.
         */
        public ResponseException(@NonNull final LevelUpResponse response,
                @Nullable final Throwable cause) {
            super(response.toString(), cause);
            this.response = response;
        }
    }

    /**
     * Thrown by a callback when a response cannot be parsed.
     */
    public static class ResponseParseException extends ResponseException {

        private static final long serialVersionUID = 1L;

        /**
         * @param response the response.
         * @param cause the cause.
         */
        public ResponseParseException(@NonNull final LevelUpResponse response,
                @Nullable final Exception cause) {
            super(response, cause);
        }
    }

    private static final String ARG_REQUEST =
            ExtraKeys.getExtraKey(LevelUpWorkerFragment.class, "request");

    private static final String ARG_CALLBACK =
            ExtraKeys.getExtraKey(LevelUpWorkerFragment.class, "callback");

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LevelUpWorkerCallback<T> callback;

    @Nullable
    private LevelUpWorkerFragmentCacheHelper cacheHelper;

    private boolean started;

    @Nullable
    private LevelUpResponse pendingResponse;

    @Nullable
    private T pendingResult;

    /**
     * @param request the request.
     * @param callback the callback.
     * @param <T> the result type.
     * @return a worker for the request.
     */
    @NonNull
    public static <T extends Parcelable> LevelUpWorkerFragment<T> newInstance(
            @NonNull final AbstractRequest request, @NonNull final LevelUpWorkerCallback<T> callback) {
        return newInstance(request, callback, null, null, null);
    }

    /**
     * @param request the request.
     * @param callback the callback.
     * @param cacheUri the URI whose observers a successful answer notifies, or null.
     * @param selection the cache selection, or null.
     * @param selectionArgs the cache selection arguments, or null.
     * @param <T> the result type.
     * @return a worker for the request.
     */
    @NonNull
    public static <T extends Parcelable> LevelUpWorkerFragment<T> newInstance(
            @NonNull final AbstractRequest request, @NonNull final LevelUpWorkerCallback<T> callback,
            @Nullable final Uri cacheUri, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        final LevelUpWorkerFragment<T> fragment = new LevelUpWorkerFragment<T>();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_REQUEST, request);
        args.putParcelable(ARG_CALLBACK, callback);
        LevelUpWorkerFragmentCacheHelper.putCacheArguments(args, cacheUri, selection,
                selectionArgs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a worker for the request, unless one for the same callback type is running.
     *
     * @param fm the fragment manager.
     * @param request the request.
     * @param callback the callback.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void startRequest(@NonNull final FragmentManager fm,
            @NonNull final AbstractRequest request, @NonNull final LevelUpWorkerCallback callback) {
        startRequest(fm, request, callback, null, null, null);
    }

    /**
     * Starts a worker for the request with a cache URI, unless one for the same callback type is
     * running.
     *
     * @param fm the fragment manager.
     * @param request the request.
     * @param callback the callback.
     * @param cacheUri the URI whose observers a successful answer notifies, or null.
     * @param selection the cache selection, or null.
     * @param selectionArgs the cache selection arguments, or null.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void startRequest(@NonNull final FragmentManager fm,
            @NonNull final AbstractRequest request, @NonNull final LevelUpWorkerCallback callback,
            @Nullable final Uri cacheUri, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        final String tag = callback.getClass().getName();
        if (null == fm.findFragmentByTag(tag)) {
            fm.beginTransaction()
                    .add(newInstance(request, callback, cacheUri, selection, selectionArgs), tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Starts a worker for the request, replacing one for the same callback type.
     *
     * @param fm the fragment manager.
     * @param request the request.
     * @param callback the callback.
     */
    @SuppressWarnings("rawtypes")
    public static void restartRequest(@NonNull final FragmentManager fm,
            @NonNull final AbstractRequest request, @NonNull final LevelUpWorkerCallback callback) {
        restartRequest(fm, request, callback, null, null, null);
    }

    /**
     * Starts a worker for the request with a cache URI, replacing one for the same callback type.
     *
     * @param fm the fragment manager.
     * @param request the request.
     * @param callback the callback.
     * @param cacheUri the URI whose observers a successful answer notifies, or null.
     * @param selection the cache selection, or null.
     * @param selectionArgs the cache selection arguments, or null.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void restartRequest(@NonNull final FragmentManager fm,
            @NonNull final AbstractRequest request, @NonNull final LevelUpWorkerCallback callback,
            @Nullable final Uri cacheUri, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        final String tag = callback.getClass().getName();
        final Fragment running = fm.findFragmentByTag(tag);
        final android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        if (null != running) {
            transaction.remove(running);
        }
        transaction.add(newInstance(request, callback, cacheUri, selection, selectionArgs), tag)
                .commitAllowingStateLoss();
    }

    /**
     * @return the callback.
     */
    @NonNull
    public LevelUpWorkerCallback<T> getCallback() {
        return callback;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (null == callback) {
            callback = getArguments().getParcelable(ARG_CALLBACK);
            cacheHelper = new LevelUpWorkerFragmentCacheHelper(getArguments());
        }
        callback.onAttach(getActivity());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (!started) {
            started = true;
            send();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != pendingResponse && isResumed()) {
                    deliver(pendingResponse, pendingResult);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        if (null != getActivity()) {
            callback.onDetach(getActivity());
        }
        super.onDetach();
    }

    private void send() {
        final AbstractRequest request = getArguments().getParcelable(ARG_REQUEST);
        final Context context = getActivity().getApplicationContext();
        callback.onRequestStarted(getActivity());
        callback.showProgress(getActivity());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LevelUpResponse response = request.send(context);
                T result = null;
                try {
                    result = callback.processResponse(context, response);
                    if (response.isSuccess() && null != cacheHelper
                            && null != cacheHelper.mCacheContentUri) {
                        cacheHelper.cachedDataAvailable.set(true);
                        context.getContentResolver().notifyChange(cacheHelper.mCacheContentUri,
                                null);
                    }
                } catch (ResponseException e) {
                    response = e.response;
                }
                final LevelUpResponse answer = response;
                final T parsed = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingResponse = answer;
                        pendingResult = parsed;
                        if (isResumed()) {
                            deliver(answer, parsed);
                        }
                    }
                });
            }
        });
    }

    private void deliver(@NonNull final LevelUpResponse response, @Nullable final T result) {
        pendingResponse = null;
        pendingResult = null;
        final FragmentActivity activity = getActivity();
        callback.hideProgress(activity);
        callback.onRequestFinished(activity);
        getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        callback.onResponse(activity, response, result, false);
    }
}

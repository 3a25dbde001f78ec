package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.request.factory.Request;

/**
 *  Extends {@link PagingLevelUpWorkerWrapperCallback} to run the next request if it has not reached
 *  the end. This is convenient if you have a stream that is backed by paging and you want to fetch
 *  the next page of results until you get to the end of the stream.
 *
 * @param <T> the result type.
 */
public abstract class AbstractAutoNextPagingCallback<T extends Parcelable> extends
        PagingLevelUpWorkerWrapperCallback<T> {

    /**
     * @see PagingLevelUpWorkerWrapperCallback#PagingLevelUpWorkerWrapperCallback(LevelUpWorkerCallback)
     */
    public AbstractAutoNextPagingCallback(@NonNull final LevelUpWorkerCallback<T> wrappedCallback) {
        super(wrappedCallback);
    }

    /**
     * @see PagingLevelUpWorkerWrapperCallback#PagingLevelUpWorkerWrapperCallback(Parcel)
     */
    public AbstractAutoNextPagingCallback(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Returns a new {@link Request}. The page URI will be set on it by this class.
     *
     * @param context the context to use.
     * @return a paging request.
     * @see Request
     */
    @NonNull
    protected abstract Request createRequest(@NonNull final Context context);

    /**
     * Runs the request and invokes the appropriate success and failure calls.
     *
     * @param activity the activity that is waiting for responses.
     * @param request the request to execute.
     */
    protected abstract void runRequest(@NonNull final FragmentActivity activity,
            @NonNull final AbstractRequest request);

    /**
     * Requests the next page of data.
     * <p>
     * Uses {@link #runRequest(FragmentActivity, AbstractRequest)} to run the created request
     * when there is a URI for the next page.
     *
     * @param activity the activity that is waiting for responses.
     */
    @CallSuper
    @Override
    public final void requestNextPage(@NonNull final FragmentActivity activity) {
        // The superclass call runs before the uri and done fields are read below.
        super.requestNextPage(activity);
        // A new request is created on every call, even when no page is fetched.
        final Request request = createRequest(activity);

        // Reading the field once into a local lets the null check and both uses below see the same
        // value.
        final Uri currentUri = mNextPageUri;
        if (null != currentUri) {
            (new Object[1])[0] = currentUri;
            // The page URI is set here, not by createRequest, as the contract of createRequest
            // states.
            request.setPageUri(currentUri);
            runRequest(activity, request.buildRequest(currentUri));
        } else {
            // With no next page the page URI is cleared only while paging is not done; once done,
            // the request is left as created.
            if (!mIsLastPageLoaded) {
                request.setPageUri(null);
            }
        }
    }
}

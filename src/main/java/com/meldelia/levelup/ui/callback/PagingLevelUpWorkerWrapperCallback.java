package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * Wraps the callback of one page of a paged list: the wrapped callback parses and handles the
 * page, and this one keeps where the next page is ({@link LevelUpResponse#nextPageUrl}) and
 * whether the last page has been loaded.
 *
 * @param <T> the result type of the wrapped callback.
 */
public abstract class PagingLevelUpWorkerWrapperCallback<T extends Parcelable> extends
        AbstractParcelableLevelUpWorkerCallback<T> {

    /**
     * The URI of the next page, or null before the first page and after the last.
     */
    @Nullable
    public Uri mNextPageUri;

    /**
     * True once a page came without a next page.
     */
    public boolean mIsLastPageLoaded;

    @NonNull
    private final LevelUpWorkerCallback<T> wrappedCallback;

    /**
     * @param wrappedCallback the callback that parses and handles each page.
     */
    public PagingLevelUpWorkerWrapperCallback(
            @NonNull final LevelUpWorkerCallback<T> wrappedCallback) {
        super();
        this.wrappedCallback = wrappedCallback;
    }

    /**
     * @param in the parcel written by {@link #writeToParcel}.
     */
    public PagingLevelUpWorkerWrapperCallback(@NonNull final Parcel in) {
        super((byte) 0);
        wrappedCallback = in.readParcelable(PagingLevelUpWorkerWrapperCallback.class
                .getClassLoader());
        mNextPageUri = in.readParcelable(Uri.class.getClassLoader());
        mIsLastPageLoaded = 1 == in.readByte();
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(wrappedCallback, flags);
        dest.writeParcelable(mNextPageUri, flags);
        dest.writeByte(mIsLastPageLoaded ? (byte) 1 : 0);
    }

    @Nullable
    @Override
    public final T processResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response)
            throws LevelUpWorkerFragment.ResponseException {
        final T result = wrappedCallback.processResponse(context, response);
        mNextPageUri = null == response.nextPageUrl ? null : Uri.parse(response.nextPageUrl);
        mIsLastPageLoaded = null == mNextPageUri;
        return result;
    }

    @Override
    public final void onResponse(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse response, @Nullable final T result,
            final boolean isCanceled) {
        wrappedCallback.onResponse(activity, response, result, isCanceled);
        onLoadFinished(activity);
        if (response.isSuccess() && !isCanceled) {
            requestNextPage(activity);
        }
    }

    /**
     * Called after each page has been handled, whether it succeeded or not.
     *
     * @param activity the activity waiting for the pages.
     */
    @CallSuper
    public void onLoadFinished(@NonNull final FragmentActivity activity) {
        // Nothing to do here; subclasses update their screens.
    }

    /**
     * Called after each page that succeeded. Does nothing here: the next page is requested when
     * the user asks for it, unless a subclass requests it at once.
     *
     * @param activity the activity waiting for the pages.
     */
    @CallSuper
    public void requestNextPage(@NonNull final FragmentActivity activity) {
        // Nothing to do here.
    }

    @Override
    public void onAttach(@NonNull final FragmentActivity activity) {
        wrappedCallback.onAttach(activity);
    }

    @Override
    public void onDetach(@NonNull final FragmentActivity activity) {
        wrappedCallback.onDetach(activity);
    }

    @Override
    public void showProgress(@NonNull final FragmentActivity activity) {
        wrappedCallback.showProgress(activity);
    }

    @Override
    public void hideProgress(@NonNull final FragmentActivity activity) {
        wrappedCallback.hideProgress(activity);
    }

    @Override
    public void onRequestStarted(@NonNull final FragmentActivity activity) {
        wrappedCallback.onRequestStarted(activity);
    }

    @Override
    public void onRequestFinished(@NonNull final FragmentActivity activity) {
        wrappedCallback.onRequestFinished(activity);
    }
}

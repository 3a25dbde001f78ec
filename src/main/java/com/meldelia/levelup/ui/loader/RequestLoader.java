/*
 * Builds the first request of a paged Request off the main thread and keeps it: loadInBackground
 * builds it, deliverResult stores what was delivered in result, and onStartLoading hands back that
 * stored request instead of building again, so each later start gets the same object.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.request.factory.Request;

/**
 * Builds the first page's request of a {@link Request} off the main thread, once.
 */
public final class RequestLoader extends AsyncTaskLoader<AbstractRequest> {

    @NonNull
    private final Request request;

    @Nullable
    private AbstractRequest result;

    /**
     * @param context the context.
     * @param request the paged request.
     */
    public RequestLoader(@NonNull final Context context, @NonNull final Request request) {
        super(context);
        this.request = request;
    }

    @NonNull
    @Override
    public AbstractRequest loadInBackground() {
        // Only the first build happens here; each later start reuses the stored request.
        return request.buildRequest(null);
    }

    @Override
    public void deliverResult(@Nullable final AbstractRequest data) {
        // Stored before passing on so onStartLoading can redeliver it; a null result leaves the
        // next start loading again.
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (null == result) {
            forceLoad();
        } else {
            deliverResult(result);
        }
    }
}

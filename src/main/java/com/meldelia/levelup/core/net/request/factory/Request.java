package com.meldelia.levelup.core.net.request.factory;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;

/**
 * Builds the requests for the pages of a paged list: the first page from what the request was made
 * with, each later page from the URI the previous answer gave.
 */
public interface Request {

    /**
     * @param pageUri the URI of the page to request next, or null for the first page.
     */
    void setPageUri(@Nullable Uri pageUri);

    /**
     * @param pageUri the URI of the page to request, or null for the first page.
     * @return the request for that page.
     */
    @NonNull
    AbstractRequest buildRequest(@Nullable Uri pageUri);
}

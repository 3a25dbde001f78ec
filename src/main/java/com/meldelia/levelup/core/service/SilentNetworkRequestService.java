package com.meldelia.levelup.core.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.net.AbstractRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends requests whose answers nobody reads, off the main thread, one after the other.
 */
public final class SilentNetworkRequestService {

    /**
     * Sends the requests in the order they were given.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Sends the request in the background and drops its answer.
     *
     * @param context the context.
     * @param request the request to send.
     */
    public static void startRequest(@NonNull final Context context,
            @NonNull final AbstractRequest request) {
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request.send(appContext);
            }
        });
    }

    private SilentNetworkRequestService() {
        throw new UnsupportedOperationException();
    }
}

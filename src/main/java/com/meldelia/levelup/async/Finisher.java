package com.meldelia.levelup.async;

import android.support.annotation.UiThread;

import rx.functions.Action0;

/**
 * Cleans up and prepares an object for garbage collection.
 *
 * @param <T> the type of object to return.
 */
/* package */final class Finisher<T> implements Action0 {

    /**
     * Object we will be cleaning up.
     */
    private final ObservableLoader<T> loader;

    /**
     * Create a new {@link Finisher}, for cleaning up some object.
     *
     * @param theLoader an {@link ObservableLoader} to cleanup.
     */
    @UiThread
    public Finisher(final ObservableLoader<T> theLoader) {
        loader = theLoader;
    }

    /**
     * Cleans up the contained loader, preparing it for garbage collection.
     */
    @Override
    public void call() {
        // These steps run in a fixed order, ending with unregistering the listener and dropping
        // the subscriber.
        loader.adapter.stopLoading();
        loader.adapter.abandon();
        loader.adapter.reset();
        loader.adapter.unregisterListener(loader.callback);
        // Cleared only after the listener is unregistered, so the callback can no longer reach a
        // null subscriber.
        loader.subscriber = null;
    }
}

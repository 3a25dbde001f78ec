package com.meldelia.levelup.async;

import android.support.annotation.UiThread;

import rx.Observable;
import rx.Subscriber;

/**
 * Sets up the results to appear on a subscriber of an {@link Observable}.
 *
 * @param <T> the type of object to return.
 */
/* package */final class ResultSetter<T> implements Observable.OnSubscribe<T> {

    /**
     * Object we will be setting results on.
     */
    private final ObservableLoader<T> loader;

    /**
     * Create a new {@link ResultSetter}, for setting results on the containing {@link Object}.
     *
     * @param theLoader an {@link ObservableLoader} to set results on.
     */
    @UiThread
    public ResultSetter(final ObservableLoader<T> theLoader) {
        loader = theLoader;
    }

    /**
     * Sets up the results from the contained loader to appear on this subscriber.
     *
     * @param subscriber a subscriber to send the results to.
     */
    @Override
    @UiThread
    public void call(final Subscriber<? super T> subscriber) {
        // Must be set before the listener is registered and loading starts, because the callback
        // forwards results to it right away.
        loader.subscriber = subscriber;
        // Always registers with the same id and the loader's single shared callback.
        loader.adapter.registerListener(0, loader.callback);
        loader.adapter.startLoading();
    }
}

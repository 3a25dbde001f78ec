package com.meldelia.levelup.async;

import rx.Subscriber;

/**
 * Simple class to always produce {@link Subscriber}s that just ignore all events and values
 * emitted.
 * <p />
 * For an Observable side-effects go here to die.
 *
 * @param <T> the type of object to return.
 */
public class SubscriberAdapter<T> extends Subscriber<T> {

    /**
     * onCompleted and onError are final no-ops; subclasses may override onNext only.
     */
    @Override
    public final void onCompleted() {
    }

    @Override
    public void onNext(final T t) {
    }

    /**
     * Errors are dropped silently and reach no handler through this subscriber.
     */
    @Override
    public final void onError(final Throwable e) {
    }
}

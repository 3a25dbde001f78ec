package com.meldelia.levelup.usecase;

import android.support.annotation.NonNull;

import rx.Subscriber;

/**
 * A use case.
 *
 * @param <T> the type.
 */
public interface UseCase<T> {
    /**
     * Call to subscribe to the observable.
     *
     * @param subscriber the subscriber to subscribe with.
     */
    void subscribe(@NonNull Subscriber<T> subscriber);

    /**
     * Call to unsubscribe from the observable.
     */
    void unsubscribe();
}

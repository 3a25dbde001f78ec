package com.meldelia.levelup.usecase;

import android.support.annotation.NonNull;

import a.f_2;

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
    void subscribe(@NonNull f_2<T> subscriber);

    /**
     * Call to unsubscribe from the observable.
     */
    void unsubscribe();
}

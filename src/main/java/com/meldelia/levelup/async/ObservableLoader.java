package com.meldelia.levelup.async;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

/**
 * Loads items from a data source asynchronously as an {@link Observable}.
 * <p>
 * This uses a {@link Loader} under the hood, callback and all that, but instead lets you subscribe
 * to a {@link Subscriber} interested only in all the results through an {@code Observable}.
 * </p>
 * <p>Make sure to unsubscribe.</p>
 */
public final class ObservableLoader<T> {

    /**
     * The adapter to use to load items.
     */
    @NonNull
    final Loader<T> adapter;

    /**
     * Current subscriber to notify all the results to.
     */
    @Nullable
    /* package */Subscriber<? super T> subscriber;

    /**
     * Callback notified when a single item is loaded.
     */
    final Loader.OnLoadCompleteListener<T> callback = new Loader.OnLoadCompleteListener<T>() {
        @Override
        public void onLoadComplete(@NonNull final Loader<T> newAdapter,
                @Nullable final T newPointer) {
            // Relies on ResultSetter having set subscriber, and on Finisher unregistering this
            // listener before clearing it. Results only go to onNext; nothing here completes the
            // stream.
            subscriber.onNext(newPointer);
        }
    };

    /**
     * Create a new {@link ObservableLoader}.
     *
     * @param theAdapter adapter to use for loading items.
     */
    public ObservableLoader(@NonNull final Loader<T> theAdapter) {
        // subscriber is a single field, so one instance serves one subscription at a time; another
        // would overwrite it.
        adapter = theAdapter;
    }

    /**
     * Creates an {@link Observable} that loads the data using the {@link Loader}.
     *
     * @return an observable that loads the data using the adapter.
     */
    @NonNull
    public Observable<T> toObservable() {
        // defer builds a new chain for each subscription, so each one registers the listener and
        // starts loading again.
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                // ResultSetter registers and starts the loader on subscribe; Finisher is handed to
                // m through lift, and the chain ends by calling a with the main-thread scheduler.
                return Observable.create(new ResultSetter<T>(ObservableLoader.this))
                        .doOnUnsubscribe(new Finisher<T>(ObservableLoader.this))
                        .subscribeOn(AndroidSchedulers.mainThread());
            }
        });
    }
}

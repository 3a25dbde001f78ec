/*
 * Runs a subclass's observable on the io scheduler and delivers its results on the Android main
 * thread, with one active subscriber at a time. The first subscribe builds the chain from
 * createObservable and wraps it in cache(). cache() runs the source at most once and replays its
 * items to any later subscriber. Each subscribe must be preceded by unsubscribe if a subscription
 * is already active.
 */
package com.meldelia.levelup.usecase;

import android.support.annotation.NonNull;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseUseCase<T> implements UseCase<T> {

    private Observable<T> cachedObservable;

    private Subscription subscription;

    @Override
    public final void subscribe(@NonNull final Subscriber<T> subscriber) {
        // A second subscribe without an unsubscribe in between fails here instead of attaching
        // another subscriber.
        if (null != subscription) {
            throw new IllegalStateException("Already subscribed to use case.");
        }
        // createObservable is called only on the first subscribe of an instance, so later
        // subscribers get the cached results rather than a new run of the work.
        if (null == cachedObservable) {
            final Observable<T> observable = createObservable();
            // Apply the schedulers once and reuse the resulting observable for later subscriptions.
            cachedObservable = new Observable.Transformer<T, T>() {
                @Override
                public Observable<T> call(Observable<T> observable) {
                    final Observable<T> subscribedObservable = observable.subscribeOn(Schedulers.io());
                    final Scheduler observeScheduler = AndroidSchedulers.mainThread();
                    return subscribedObservable.observeOn(observeScheduler);
                }
            }.call(observable).cache();
        }
        subscription = cachedObservable.subscribe(subscriber);
    }

    @Override
    public final void unsubscribe() {
        if (null != subscription) {
            subscription.unsubscribe();
            // Clearing the field is what allows subscribe to be called again; calling unsubscribe
            // more than once does nothing.
            subscription = null;
        }
    }

    /**
     * Create the observable that performs the work of this use case.
     *
     * @return an {@link Observable} for the entire process.
     */
    @NonNull
    protected abstract Observable<T> createObservable();
}

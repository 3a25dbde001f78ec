package com.meldelia.levelup.usecase;

import android.support.annotation.NonNull;

import a.d.a.b;
import a.d.a.q;
import a.d.d.g;
import a.d.d.i;
import a.e_2;
import a.f_2;
import a.g_2;

/**
 * Base for use cases that allow one active subscription at a time. The observable from
 * createObservable is built on first use and kept for every later subscription.
 */
public abstract class BaseUseCase<T> implements UseCase<T> {

    private a.b_2<T> cachedObservable;

    private g_2 subscription;

    @Override
    public final void subscribe(@NonNull final f_2<T> subscriber) {
        // Calling subscribe again without unsubscribe in between throws instead of adding a second
        // subscriber.
        if (null != subscription) {
            throw new IllegalStateException("Already subscribed to use case.");
        }
        // createObservable runs at most once per instance, even across unsubscribe and
        // resubscribe.
        if (null == cachedObservable) {
            final a.b_2<T> observable = createObservable();
            // Apply the schedulers once and reuse the resulting observable for later subscriptions.
            cachedObservable = b.a(new a.b_2.c<T, T>() {
                @Override
                public a.b_2<T> a(a.b_2<T> observable) {
                    final a.b_2<T> subscribedObservable = observable.a(a.g.a_2.c());
                    final e_2 observeScheduler = a.a.b.a_2.a();
                    final int bufferSize = g.d_3;
                    return subscribedObservable instanceof i
                            ? ((i) subscribedObservable).b(observeScheduler)
                            : subscribedObservable.a(new q(observeScheduler, bufferSize));
                }
            }.a(observable));
        }
        subscription = a.b_2.a(subscriber, cachedObservable);
    }

    @Override
    public final void unsubscribe() {
        // Clearing the field is what lets subscribe be called again. Calling this with no active
        // subscription does nothing.
        if (null != subscription) {
            subscription.b();
            subscription = null;
        }
    }

    /**
     * Create the observable that performs the work of this use case.
     *
     * @return an {@link a.b_2} for the entire process.
     */
    @NonNull
    protected abstract a.b_2<T> createObservable();
}

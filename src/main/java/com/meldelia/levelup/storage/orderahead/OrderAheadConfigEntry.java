package com.meldelia.levelup.storage.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.usecase.BaseUseCase;

import rx.Observable;

/**
 * Use case for retrieving order ahead configuration options.
 */
public final class OrderAheadConfigEntry extends BaseUseCase<OrderAheadConfiguration> {

    @NonNull
    private final Source mSource;

    /**
     * Creates a new {@link OrderAheadConfigEntry}.
     * 
     * @param source source for retrieving {@link OrderAheadConfiguration}s.
     */
    public OrderAheadConfigEntry(@NonNull final Source source) {
        // Stores the source only; configuration is fetched when createObservable is called, not at
        // construction.
        mSource = source;
    }

    @NonNull
    @Override
    protected Observable<OrderAheadConfiguration> createObservable() {
        // Returns the source's observable unchanged, so caching, threading and errors are left to
        // the source.
        return mSource.getConfiguration();
    }

    /**
     * Source for order ahead configuration.
     */
    public interface Source {
        /**
         * Get the order ahead configuration.
         * 
         * @return the order ahead configuration.
         */
        @NonNull
        Observable<OrderAheadConfiguration> getConfiguration();
    }
}

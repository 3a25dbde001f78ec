/*
 * Exposes the order ahead configuration as a use case by adapting an
 * OrderAheadConfigurationLoader, built from the API's context, into an observable.
 */
package com.meldelia.levelup.usecase.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.async.ObservableLoader;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.ui.loader.OrderAheadConfigurationLoader;
import com.meldelia.levelup.usecase.BaseUseCase;

import rx.Observable;

/**
 * Use case for fetching the order ahead configuration.
 */
public final class OrderAheadConfigurationUseCase
        extends BaseUseCase<OrderAheadConfiguration> {

    private final LevelUpApi api;

    public OrderAheadConfigurationUseCase(
            @NonNull final LevelUpApi api) {
        this.api = api;
    }

    @NonNull
    @Override
    protected Observable<OrderAheadConfiguration> createObservable() {
        // BaseUseCase caches this observable, so each instance creates the loader once and replays
        // its emissions; getting a fresh configuration needs a new instance.
        return new ObservableLoader<>(new OrderAheadConfigurationLoader(api.context)).toObservable();
    }
}

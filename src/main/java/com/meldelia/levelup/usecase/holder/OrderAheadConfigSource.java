/*
 * Supplies the order ahead configuration by asking the held LevelUpApi for a task built from the
 * provider's content values, and wraps that task in an observable.
 */
package com.meldelia.levelup.usecase.holder;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.storage.orderahead.ContentValuesProvider;
import com.meldelia.levelup.storage.orderahead.OrderAheadConfigEntry;

import rx.Observable;

/**
 * Source of order ahead configuration objects, queried with the provider's content values.
 */
public final class OrderAheadConfigSource implements OrderAheadConfigEntry.Source {

    @NonNull
    final ServiceHolder mHolder;

    @NonNull
    final ContentValuesProvider mProvider;

    public OrderAheadConfigSource(@NonNull final ServiceHolder holder,
            @NonNull final ContentValuesProvider provider) {
        mHolder = holder;
        mProvider = provider;
    }

    @NonNull
    @Override
    public Observable<OrderAheadConfiguration> getConfiguration() {
        final LevelUpApi api = mHolder.service;
        // The content values are read and the task is created now, when getConfiguration is
        // called. fromCallable only defers running the task until subscription, so later changes
        // to the provider need a new call to this method.
        final ContentValues values = mProvider.toContentValues();
        return Observable.fromCallable(api.createOrderAheadConfigurationTask(values));
    }
}

/*
 * Turns the cart items loader into a use case by adapting a CartItemsLoader, built on the API's
 * context, into an observable that BaseUseCase schedules and caches.
 */
package com.meldelia.levelup.usecase.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.async.ObservableLoader;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.ui.loader.CartItemsLoader;
import com.meldelia.levelup.usecase.BaseUseCase;

import java.util.List;

import rx.Observable;

/**
 * Use case to fetch the items in the user's cart.
 */
public final class CartItemsUseCase extends BaseUseCase<List<OrderAheadCartItem>> {

    private final LevelUpApi api;

    public CartItemsUseCase(@NonNull final LevelUpApi api) {
        this.api = api;
    }

    @NonNull
    @Override
    protected Observable<List<OrderAheadCartItem>> createObservable() {
        // A new loader is built on each call, but BaseUseCase calls this only on the first
        // subscribe of an instance.
        return new ObservableLoader<>(new CartItemsLoader(api.context)).toObservable();
    }
}

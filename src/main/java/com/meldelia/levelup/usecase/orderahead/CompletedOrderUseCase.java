/*
 * Fetches one completed order through LevelUpApi.getCompletedOrder, using the id given at
 * construction, and exposes the wrapped Resource as a use case.
 */
package com.meldelia.levelup.usecase.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.usecase.BaseUseCase;

import rx.Observable;

/**
 * Use case to fetch a single completed order.
 */
public final class CompletedOrderUseCase extends BaseUseCase<Resource<CompletedOrder>> {

    private final LevelUpApi api;

    private final String orderId;

    public CompletedOrderUseCase(@NonNull final LevelUpApi api, @NonNull final String orderId) {
        this.api = api;
        this.orderId = orderId;
    }

    @NonNull
    @Override
    protected Observable<Resource<CompletedOrder>> createObservable() {
        // The same method is passed a completion URL in OrderCompletionUseCase, so its argument is
        // not limited to a bare id.
        return api.getCompletedOrder(orderId);
    }
}

/*
 * Completes a submitted order with a POST to its completion URL, accepting OK and PROCESSING
 * replies. After a successful POST it polls the completed order at that URL every 500 ms until a
 * reply is no longer PROCESSING, and only that final reply reaches the subscriber. A successful
 * final reply is also stored as a recently completed order with its number, URL and ready time. A
 * failed POST becomes a Resource that carries only its response.
 */
package com.meldelia.levelup.usecase.orderahead;

import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.model.orderahead.OrderStatus;
import com.meldelia.levelup.core.model.orderahead.RecentlyCompletedOrder;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.response.parser.OrderStatusResponseParser;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.storage.provider.RecentlyCompletedOrderTable;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.usecase.BaseUseCase;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Use case to complete a previously submitted order and fetch the completed order from the
 * LevelUp API.
 */
public final class OrderCompletionUseCase extends BaseUseCase<Resource<CompletedOrder>> {

    final LevelUpApi api;

    final ViewableOrder viewableOrder;

    public OrderCompletionUseCase(@NonNull final LevelUpApi api,
                                  @NonNull final ViewableOrder viewableOrder) {
        this.api = api;
        this.viewableOrder = viewableOrder;
    }

    @NonNull
    @Override
    protected Observable<Resource<CompletedOrder>> createObservable() {
        // This URL is used only for the POST; the polling request and the stored record read it
        // from the order again.
        final String orderCompletionUrl = viewableOrder.getOrderCompletionUrl();
        final ApiRequestBuilder requestBuilder = api.getRequestBuilder();
        return api.performRequestAllowing(new LevelUpRequest(requestBuilder.context, HttpMethod.POST,
                        Uri.parse(orderCompletionUrl), requestBuilder.accessTokenRetriever),
                new OrderStatusResponseParser(),
                Arrays.asList(ResponseCode.OK, ResponseCode.PROCESSING))

                .flatMap(new Func1<Resource<OrderStatus>, Observable<Resource<CompletedOrder>>>() {
                    @Override
                    public Observable<Resource<CompletedOrder>> call(Resource<OrderStatus> completedOrderResource) {
                        // The choice depends on isSuccess of the POST response; only a success
                        // leads to polling, and the else branch keeps the response but drops any
                        // data.
                        if (completedOrderResource.response.isSuccess()) {

                            // Repeat the request until the order is no longer processing.
                            return api.getCompletedOrder(viewableOrder.getOrderCompletionUrl())
                                    .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Observable<? extends Void> observable) {
                                            // repeatWhen resubscribes to getCompletedOrder 500 ms
                                            // after each request completes, so requests repeat
                                            // about every half second plus request time until
                                            // takeUntil ends the chain.
                                            return observable.delay(500, TimeUnit.MILLISECONDS);
                                        }
                                    })
                                    .takeUntil(new Func1<Resource<CompletedOrder>, Boolean>() {
                                        @Override
                                        public Boolean call(Resource<CompletedOrder> completedOrderResource) {
                                            // takeUntil emits the first reply whose status is not
                                            // PROCESSING and then completes, which also stops the
                                            // repeats; a failing status ends polling just as OK
                                            // does.
                                            return completedOrderResource.response.status != ResponseCode.PROCESSING;
                                        }
                                    })
                                    .filter(new Func1<Resource<CompletedOrder>, Boolean>() {
                                        @Override
                                        public Boolean call(Resource<CompletedOrder> completedOrderResource) {
                                            // takeUntil still passes on the PROCESSING replies
                                            // that come before the final one, so this filter
                                            // removes them; for replies PROCESSING, PROCESSING, OK
                                            // the subscriber sees only the OK.
                                            return completedOrderResource.response.status != ResponseCode.PROCESSING;
                                        }
                                    })

                                    .doOnNext(
                                            new Action1<Resource<CompletedOrder>>() {
                                                @Override
                                                public void call(Resource<CompletedOrder> recentOrderResourceStatus) {
                                                    // A failed final reply is not stored but is still
                                                    // emitted, because doOnNext only adds a side effect
                                                    // and never changes or drops the item.
                                                    if (null == recentOrderResourceStatus
                                                            || !recentOrderResourceStatus.response.isSuccess()) {
                                                        return;
                                                    }

                                                    CompletedOrder completedOrder = recentOrderResourceStatus.data;
                                                    // The record combines the order number from the
                                                    // reply, the completion URL of the viewed order, and
                                                    // the parsed ready time, which is -1 when the reply
                                                    // has none.
                                                    RecentlyCompletedOrder order = new RecentlyCompletedOrder(
                                                            completedOrder.getOrderNumber(),
                                                            viewableOrder.getOrderCompletionUrl(),
                                                            readyTimeMillis(completedOrder)
                                                    );
                                                    Uri uri = RecentlyCompletedOrderTable.getContentUri(api.context);
                                                    ContentValues values = RecentlyCompletedOrderTable.toContentValues(order);
                                                    // The table's upsert key is passed so that
                                                    // insertOrUpdate can match an existing row for this
                                                    // order instead of only inserting.
                                                    ProviderSelectionBuilder.insertOrUpdate(api.context, uri, values,
                                                            RecentlyCompletedOrderTable.getUpsertKey());
                                                    Observable.just((Object) null);
                                                }
                                            });
                        } else {
                            // The subscriber must check response before reading data, since this
                            // Resource is built from the POST response alone and carries no order.
                            return Observable.just(new Resource<CompletedOrder>(completedOrderResource.response));
                        }
                    }
                });
    }

    /**
     * Compute the time at which this order should be ready.
     *
     * @param completedOrder the completed order.
     * @return millis at which the order should be ready, or -1 if the info isn't available
     */
    static long readyTimeMillis(CompletedOrder completedOrder) {
        // -1 is what callers get when the order has no ready time.
        long readyAtMillis = -1;
        if (null == completedOrder.getReadyAt()) {
            return readyAtMillis;
        }
        try {
            // The ready time string is parsed in DateUtils' time zone and turned into epoch
            // milliseconds. A string that cannot be parsed throws IllegalStateException; thrown
            // inside the doOnNext above, that reaches the subscriber as an error.
            Date createdAt = DateUtils.parseDate(completedOrder.getReadyAt(), DateUtils.getTimeZone());
            readyAtMillis = createdAt.getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("Unable to parse the ready time.", e);
        }
        return readyAtMillis;
    }
}

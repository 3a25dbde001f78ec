/*
 * Submits an order with a POST to the v15 order_ahead/orders endpoint, serializing it through
 * OrderJsonFactory and accepting OK and PROCESSING replies. A successful reply supplies an order
 * URL, which is fetched with GET every 500 ms until a reply is no longer PROCESSING; only that
 * final reply reaches the subscriber. A failed submission yields a Resource that holds only its
 * response.
 */
package com.meldelia.levelup.usecase.orderahead;


import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.factory.json.orderahead.OrderJsonFactory;
import com.meldelia.levelup.core.model.orderahead.Order;
import com.meldelia.levelup.core.model.orderahead.OrderStatus;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.response.parser.OrderStatusResponseParser;
import com.meldelia.levelup.core.net.response.parser.ViewableOrderResponseParser;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.usecase.BaseUseCase;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Use case to submit an order and fetch it until it is no longer processing.
 */
public final class OrderSubmitUseCase extends BaseUseCase<Resource<ViewableOrder>> {

    final LevelUpApi api;

    private final Order order;

    public OrderSubmitUseCase(@NonNull final LevelUpApi api, @NonNull final Order order) {
        this.api = api;
        this.order = order;
    }

    @NonNull
    @Override
    protected Observable<Resource<ViewableOrder>> createObservable() {
        final ApiRequestBuilder requestBuilder = api.getRequestBuilder();
        return api.performRequestAllowing(new LevelUpRequest(requestBuilder.context, HttpMethod.POST, "v15",
                        "order_ahead/orders", null, new OrderJsonFactory().toRequestSerializer(order),
                        requestBuilder.accessTokenRetriever),
                new OrderStatusResponseParser(),
                Arrays.asList(ResponseCode.OK, ResponseCode.PROCESSING))

                .flatMap(new Func1<Resource<OrderStatus>, Observable<Resource<ViewableOrder>>>() {
                    @Override
                    public Observable<Resource<ViewableOrder>> call(Resource<OrderStatus> orderStatusResource) {
                        // data is read only after isSuccess passes, because the order URL for
                        // polling comes from the OrderStatus in the POST reply.
                        if (orderStatusResource.response.isSuccess()) {
                            final ApiRequestBuilder orderRequestBuilder = api.getRequestBuilder();
                            final String orderUrl = orderStatusResource.data.getOrderUrl();
                            // Repeat the request until the order is no longer processing.
                            return api.performRequest(new LevelUpRequest(orderRequestBuilder.context,
                                            HttpMethod.GET, Uri.parse(orderUrl),
                                            orderRequestBuilder.accessTokenRetriever),
                                    new ViewableOrderResponseParser())
                                    .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Observable<? extends Void> observable) {
                                            // Each GET is resubscribed 500 ms after the previous
                                            // one completes; the repeats end only when takeUntil
                                            // completes the chain.
                                            return observable.delay(500, TimeUnit.MILLISECONDS);
                                        }
                                    })
                                    .takeUntil(new Func1<Resource<ViewableOrder>, Boolean>() {
                                        @Override
                                        public Boolean call(Resource<ViewableOrder> viewableOrderResource) {
                                            // takeUntil emits the first reply not marked
                                            // PROCESSING and then unsubscribes, which ends the
                                            // repeats; any other status, successful or not, stops
                                            // polling.
                                            return viewableOrderResource.response.status != ResponseCode.PROCESSING;
                                        }
                                    })
                                    .filter(new Func1<Resource<ViewableOrder>, Boolean>() {
                                        @Override
                                        public Boolean call(Resource<ViewableOrder> viewableOrderResource) {
                                            // The PROCESSING replies that takeUntil passed on are
                                            // removed here, so for PROCESSING then OK the
                                            // subscriber receives the single OK reply and then
                                            // completion.
                                            return viewableOrderResource.response.status != ResponseCode.PROCESSING;
                                        }
                                    });
                        } else {
                            // No polling happens on failure; the returned Resource has the POST's
                            // response and no ViewableOrder.
                            return Observable.just(new Resource<ViewableOrder>(orderStatusResource.response));
                        }
                    }
                });
    }
}

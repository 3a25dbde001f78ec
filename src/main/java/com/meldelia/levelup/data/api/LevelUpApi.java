package com.meldelia.levelup.data.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.response.parser.ResponseParser;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.OrderAheadConfigurationMapper;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.data.resource.Resource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;

/**
 * The API and the local store as the order-ahead use cases see them: requests as observables of
 * {@link Resource}s, and storage work as tasks.
 */
public final class LevelUpApi {

    /**
     * The application context.
     */
    @NonNull
    public final Context context;

    /**
     * @param context a context; its application context is kept.
     */
    public LevelUpApi(@NonNull final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param request the request.
     * @param parser reads the model from a successful (200) answer.
     * @param <T> the model type.
     * @return an observable that sends the request on each subscription and emits one resource.
     * A body the parser cannot read gives an {@link ResponseCode#ERROR_PARSING} response.
     */
    @NonNull
    public <T> Observable<Resource<T>> performRequest(@NonNull final AbstractRequest request,
            @NonNull final ResponseParser<T> parser) {
        return performRequestAllowing(request, parser,
                Collections.singletonList(ResponseCode.OK));
    }

    /**
     * @param request the request.
     * @param parser reads the model from an answer with one of the allowed codes.
     * @param allowedCodes the codes whose answers carry the model.
     * @param <T> the model type.
     * @return an observable that sends the request on each subscription and emits one resource.
     * A body the parser cannot read gives an {@link ResponseCode#ERROR_PARSING} response.
     */
    @NonNull
    public <T> Observable<Resource<T>> performRequestAllowing(
            @NonNull final AbstractRequest request, @NonNull final ResponseParser<T> parser,
            @NonNull final List<ResponseCode> allowedCodes) {
        return Observable.fromCallable(new Callable<Resource<T>>() {
            @Override
            public Resource<T> call() {
                final LevelUpResponse response = request.send(context);
                if (!allowedCodes.contains(response.status)) {
                    return new Resource<T>(response);
                }
                try {
                    return new Resource<T>(response, parser.parse(response.body));
                } catch (final RuntimeException e) {
                    return new Resource<T>(
                            new LevelUpResponse(ResponseCode.ERROR_PARSING, response));
                }
            }
        });
    }

    /**
     * @return the context and token retriever the API requests are built with.
     */
    @NonNull
    public ApiRequestBuilder getRequestBuilder() {
        return new ApiRequestBuilder(context, new AccessTokenCacheRetriever()) {
        };
    }

    /**
     * @param completionUrl the order's completion URL.
     * @return the request for the completed order ({@code GET <completion url>}, answered
     * {@code {"completed_order": {...}}}; 202 while the order is processing).
     */
    @NonNull
    public Observable<Resource<CompletedOrder>> getCompletedOrder(
            @NonNull final String completionUrl) {
        return performRequest(new LevelUpRequest(context, HttpMethod.GET,
                Uri.parse(completionUrl), new AccessTokenCacheRetriever()),
                new ResponseParser<CompletedOrder>() {
                    @NonNull
                    @Override
                    public CompletedOrder parse(@NonNull final String body) {
                        return ModelGson.fromWrapped(body, "completed_order",
                                CompletedOrder.class);
                    }
                });
    }

    /**
     * @return a function giving the user of a resource; null when the request failed.
     */
    @NonNull
    public Func1<Resource<User>, User> createUserExtractor() {
        return new Func1<Resource<User>, User>() {
            @Override
            public User call(final Resource<User> resource) {
                return resource.data;
            }
        };
    }

    /**
     * @return a function that lets only non-null users through.
     */
    @NonNull
    public Func1<User, Boolean> createUserFilter() {
        return new Func1<User, Boolean>() {
            @Override
            public Boolean call(final User user) {
                return null != user;
            }
        };
    }

    /**
     * @param user the user.
     * @return a task that stores the user in the {@code users} table, replacing the row with the
     * same id, and returns the user.
     */
    @NonNull
    public Callable<User> createSaveUserTask(@NonNull final User user) {
        return new Callable<User>() {
            @Override
            public User call() {
                ProviderSelectionBuilder.insertOrUpdate(context, ContentUriBuilder.getUri(context),
                        ContentUriBuilder.toContentValues(user), "id");
                return user;
            }
        };
    }

    /**
     * @param values the columns to change.
     * @return a task that writes the values into the order-ahead configuration row and returns
     * the configuration as stored then.
     */
    @NonNull
    public Callable<OrderAheadConfiguration> createOrderAheadConfigurationTask(
            @NonNull final ContentValues values) {
        return new Callable<OrderAheadConfiguration>() {
            @Override
            @Nullable
            public OrderAheadConfiguration call() {
                final ContentResolver resolver = context.getContentResolver();
                final Uri uri = OrderAheadConfigurationMapper.contentUri(context);
                ProviderSelectionBuilder.updateInBackground(context, uri, values,
                        OrderAheadConfigurationMapper.selection());
                final Cursor cursor = resolver.query(uri, null,
                        OrderAheadConfigurationMapper.selection(), null, null);
                if (null == cursor) {
                    return null;
                }
                try {
                    return cursor.moveToFirst() ? OrderAheadConfigurationMapper.fromCursor(cursor)
                            : null;
                } finally {
                    cursor.close();
                }
            }
        };
    }
}

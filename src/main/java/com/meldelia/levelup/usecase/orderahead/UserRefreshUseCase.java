package com.meldelia.levelup.usecase.orderahead;

import a.b_2;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.net.response.parser.UserResponseParser;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.usecase.BaseUseCase;

/**
 * Use case to fetch a user from the LevelUp API using the given access token.
 */
public final class UserRefreshUseCase extends BaseUseCase<Resource<User>> {

    final LevelUpApi api;

    private final String accessToken;

    public UserRefreshUseCase(@NonNull final LevelUpApi api, @NonNull final String accessToken) {
        this.api = api;
        this.accessToken = accessToken;
    }

    @NonNull
    @Override
    protected b_2<Resource<User>> createObservable() {
        // The given token is set on the request explicitly. A cache retriever is still handed to
        // the builder.
        return api.performRequest(new AccessTokenRequest.Builder(api.context, new AccessTokenCacheRetriever())
                        .accessToken(accessToken)
                        .build(),
                new UserResponseParser())

                .b(new a.c.e<Resource<User>, b_2<Resource<User>>>() {
                    @Override
                    public b_2<Resource<User>> a(final Resource<User> userResource) {
                        // A successful user is saved first and then emitted unchanged. The save
                        // task's own result is discarded.
                        if (userResource.status.isSuccess()) {
                            return b_2.a(api.createSaveUserTask(userResource.data))
                                    .c(new a.c.e<Object, Resource<User>>() {
                                        @Override
                                        public Resource<User> a(Object ignored) {
                                            return userResource;
                                        }
                                    });
                        }
                        // Failures skip the save and are forwarded exactly as received.
                        return b_2.b(userResource);
                    }
                });
    }
}

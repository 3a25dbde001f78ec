/*
 * Emits the current user from two sources at once: a UserLoader backed by the API's context, and a
 * user request authenticated with the cached access token. The two streams are merged, so users
 * arrive in whatever order the sources produce them. Each candidate must pass the API's user
 * filter before it reaches the subscriber.
 */
package com.meldelia.levelup.usecase.orderahead;


import android.support.annotation.NonNull;

import com.meldelia.levelup.async.ObservableLoader;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.net.response.parser.UserResponseParser;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.ui.loader.UserLoader;
import com.meldelia.levelup.usecase.BaseUseCase;

import rx.Observable;

/**
 * Use case to fetch the currently authenticated user, first from the local cache and then from
 * the LevelUp API.
 */
public final class CurrentUserUseCase extends BaseUseCase<User> {

    private final LevelUpApi api;

    public CurrentUserUseCase(@NonNull final LevelUpApi api) {
        this.api = api;
    }

    @NonNull
    @Override
    protected Observable<User> createObservable() {
        // The request's result is mapped through the API's user extractor before the merge, so the
        // filter receives User values from both sources.
        return Observable.merge(new ObservableLoader<>(new UserLoader(api.context)).toObservable(),
                api.performRequest(new AccessTokenRequest(api.context, new AccessTokenCacheRetriever()).newUserRequest(),
                        new UserResponseParser())
                        .map(api.createUserExtractor()))

                .filter(api.createUserFilter());

    }
}

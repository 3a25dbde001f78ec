/*
 * Sends a user request carrying the given phone, authenticated with the cached access token. When
 * the reply succeeds, the returned user is saved through a task from LevelUpApi before the same
 * Resource is passed on. A failed reply skips the save and is emitted as it arrived.
 */
package com.meldelia.levelup.usecase.orderahead;


import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.net.response.parser.UserResponseParser;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.usecase.BaseUseCase;

import rx.Observable;
import rx.functions.Func1;

/**
 * Use case to save the given phone on the user through the LevelUp API.
 */
public final class UserRefreshUseCase extends BaseUseCase<Resource<User>> {

    final LevelUpApi api;

    private final String phone;

    public UserRefreshUseCase(@NonNull final LevelUpApi api, @NonNull final String phone) {
        this.api = api;
        this.phone = phone;
    }

    @NonNull
    @Override
    protected Observable<Resource<User>> createObservable() {
        return api.performRequest(new AccessTokenRequest.Builder(api.context, new AccessTokenCacheRetriever())
                        .setPhone(phone)
                        .build(),
                new UserResponseParser())

                .flatMap(new Func1<Resource<User>, Observable<Resource<User>>>() {
                    @Override
                    public Observable<Resource<User>> call(final Resource<User> userResource) {
                        if (userResource.response.isSuccess()) {
                            // fromCallable runs the save task only when subscribed, so the
                            // Resource is emitted only after the save has finished; if the task
                            // throws, subscribers get an error instead of the Resource.
                            return Observable.fromCallable(api.createSaveUserTask(userResource.data))
                                    .map(new Func1<Object, Resource<User>>() {
                                        @Override
                                        public Resource<User> call(Object ignored) {
                                            // The save task's result is discarded and the original
                                            // server Resource is re-emitted, so subscribers see
                                            // the same value whether or not a save happened.
                                            return userResource;
                                        }
                                    });
                        }
                        // Unsuccessful replies pass through unchanged, so subscribers still
                        // receive the response and can inspect why it failed.
                        return Observable.just(userResource);
                    }
                });
    }
}

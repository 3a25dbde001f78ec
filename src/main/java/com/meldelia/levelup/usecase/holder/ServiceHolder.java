/*
 * Wraps a single LevelUpApi in a public final field, which OrderAheadConfigSource reads to reach
 * the service.
 */
package com.meldelia.levelup.usecase.holder;

import android.support.annotation.NonNull;

import com.meldelia.levelup.data.api.LevelUpApi;

public final class ServiceHolder {
    public final LevelUpApi service;

    public ServiceHolder(@NonNull final LevelUpApi service) {
        this.service = service;
    }
}

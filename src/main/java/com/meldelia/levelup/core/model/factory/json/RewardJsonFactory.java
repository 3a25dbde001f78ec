package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Reward;

/**
 * Reads a {@link Reward} from {@code {"reward": {...}}}.
 */
public final class RewardJsonFactory {

    /**
     * @param json the wrapped reward.
     * @return the reward.
     * @throws com.google.gson.JsonParseException if the text holds no reward.
     */
    @NonNull
    public Reward from(@NonNull final String json) {
        return ModelGson.fromWrapped(json, "reward", Reward.class);
    }
}

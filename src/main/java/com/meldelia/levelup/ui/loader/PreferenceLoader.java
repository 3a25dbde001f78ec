package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.core.storage.provider.LevelUpProvider;

/**
 * Loads one preference, parsed from its stored text into the given type (String, Integer, Long
 * or Boolean), or null when it is not stored. Loads again when the preferences change.
 *
 * @param <T> the type of the value.
 */
public final class PreferenceLoader<T> extends AsyncTaskLoader<T> {

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    @NonNull
    private final String key;

    @NonNull
    private final Class<T> type;

    /**
     * @param key the preference's key.
     * @param type the type of the value.
     * @param context the context.
     */
    public PreferenceLoader(@NonNull final String key, @NonNull final Class<T> type,
            @NonNull final Context context) {
        super(context);
        this.key = key;
        this.type = type;
    }

    @Nullable
    @Override
    public T loadInBackground() {
        final String value = PreferenceReader.getString(getContext(), key, null);
        if (null == value) {
            return null;
        }

        final Object parsed;
        if (Integer.class == type) {
            parsed = Integer.valueOf(value);
        } else if (Long.class == type) {
            parsed = Long.valueOf(value);
        } else if (Boolean.class == type) {
            parsed = Boolean.valueOf(value);
        } else {
            parsed = value;
        }
        return type.cast(parsed);
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().unregisterContentObserver(observer);
        getContext().getContentResolver().registerContentObserver(
                LevelUpProvider.getContentUri(getContext()), true, observer);
        forceLoad();
    }

    @Override
    protected void onReset() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}

package com.meldelia.levelup.storage.orderahead;

import android.content.ContentValues;
import android.support.annotation.NonNull;

/**
 * Yields {@link ContentValues}.
 */
public interface ContentValuesProvider {
    /**
     * Returns values to use.
     * 
     * @return values to use.
     */
    @NonNull
    ContentValues toContentValues();
}

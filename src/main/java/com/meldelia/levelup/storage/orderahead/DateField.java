package com.meldelia.levelup.storage.orderahead;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.storage.provider.OrderAheadConfigurationMapper;

import java.util.Date;

/**
 * Field of a date.
 */
public final class DateField implements ContentValuesProvider {

    @Nullable
    private final Long mTimestamp;

    /**
     * Creates a new {@link DateField} with the specified value.
     * 
     * @param timestamp value to assign.
     */
    public DateField(@Nullable final Date timestamp) {
        // A null date stays null instead of becoming 0, so a missing timestamp is not mistaken for
        // the epoch.
        if (null == timestamp) {
            mTimestamp = null;
        } else {
            // Stored as milliseconds since the epoch; one second after the epoch becomes 1000.
            mTimestamp = timestamp.getTime();
        }
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        // The values hold only the timestamp.
        return new OrderAheadConfigurationMapper.ValuesBuilder().setSelectedReadyTime(mTimestamp).values;
    }
}

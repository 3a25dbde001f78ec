package com.meldelia.levelup.storage.orderahead;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.storage.provider.OrderAheadConfigurationMapper;

/**
 * Field with a simple string value.
 */
public final class StringField implements ContentValuesProvider {

    @Nullable
    private final String mValue;

    /**
     * Creates a new {@link StringField} with the specified value.
     * 
     * @param value value to assign.
     */
    public StringField(@Nullable final String value) {
        // Null is kept as null and passed on; it is not turned into an empty string.
        mValue = value;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        // The values hold only this field's string.
        return new OrderAheadConfigurationMapper.ValuesBuilder().setSpecialInstructions(mValue).values;
    }
}

package com.meldelia.levelup.storage.orderahead;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.storage.provider.OrderAheadConfigurationMapper;

/**
 * Field with an integer, or integer value and money.
 */
public final class MoneyOrIntegerField implements ContentValuesProvider {

    @Nullable
    private final Integer mIntValue;

    @Nullable
    private final MonetaryValue mMoney;

    /**
     * Creates a new {@link MoneyOrIntegerField} with the specified integer value.
     * 
     * @param intValue value to assign.
     */
    public MoneyOrIntegerField(@Nullable final Integer intValue) {
        mIntValue = intValue;
        // An integer-only field never carries money.
        mMoney = null;
    }

    /**
     * Creates a new {@link MoneyOrIntegerField} with the specified money value.
     * 
     * @param money value to assign.
     */
    public MoneyOrIntegerField(@Nullable final MonetaryValue money) {
        // Set to 0, not null, because toContentValues unboxes mIntValue when passing it to the
        // builder.
        mIntValue = 0;
        mMoney = money;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        // Both the integer and the money are passed on every call, even when money is null.
        return new OrderAheadConfigurationMapper.ValuesBuilder()
                // Intentional unboxing.
                .setTipPercent(mIntValue).setTipDollars(mMoney).values;
    }
}

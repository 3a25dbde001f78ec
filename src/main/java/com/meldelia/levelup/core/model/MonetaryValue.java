package com.meldelia.levelup.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

import lombok.Data;

/**
 * An amount of money in minor units (US cents). The API sends it as an integer under keys ending
 * in {@code _amount}.
 */
@Data
public final class MonetaryValue implements Parcelable {

    /**
     * The symbol of the one currency the API uses.
     */
    private static final String US_DOLLAR_SYMBOL = "$";

    /**
     * The amount in minor units, for example 150 for $1.50.
     */
    private final long amount;

    public static final Creator<MonetaryValue> CREATOR = new Creator<MonetaryValue>() {
        @Override
        public MonetaryValue createFromParcel(final Parcel source) {
            return new MonetaryValue(source.readLong());
        }

        @Override
        public MonetaryValue[] newArray(final int size) {
            return new MonetaryValue[size];
        }
    };

    /**
     * @param amount the amount in minor units.
     */
    public MonetaryValue(final long amount) {
        this.amount = amount;
    }

    /**
     * @return the currency symbol, "$".
     */
    @NonNull
    public String getCurrencySymbol() {
        return US_DOLLAR_SYMBOL;
    }

    /**
     * @param context a context.
     * @return the amount with symbol and cents, for example "$1,234.50" or "-$0.05".
     */
    @NonNull
    public String getFormattedAmountWithCurrencySymbol(@NonNull final Context context) {
        return getFormattedMoney(context, getCurrencySymbol(), amount);
    }

    /**
     * @param context a context.
     * @return the amount with symbol, without cents when they are zero: "$5" for 500, "$5.25"
     *         for 525.
     */
    @NonNull
    public String getFormattedCentStrippedAmountWithCurrencySymbol(
            @NonNull final Context context) {
        if (0 == amount % 100) {
            return String.format(Locale.US, "%s%s%,d", amount < 0 ? "-" : "",
                    getCurrencySymbol(), Math.abs(amount / 100));
        }

        return getFormattedAmountWithCurrencySymbol(context);
    }

    /**
     * Formats an amount of money in US format: sign, symbol, dollars with grouping, two-digit
     * cents.
     *
     * @param context a context.
     * @param currencySymbol the symbol to put before the number; null puts none.
     * @param amount the amount in minor units.
     * @return the formatted amount, for example "$1,234.50".
     */
    @NonNull
    public static String getFormattedMoney(@NonNull final Context context,
            @Nullable final String currencySymbol, final long amount) {
        return String.format(Locale.US, "%s%s%,d.%02d", amount < 0 ? "-" : "",
                null == currencySymbol ? "" : currencySymbol, Math.abs(amount / 100),
                Math.abs(amount % 100));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(amount);
    }
}

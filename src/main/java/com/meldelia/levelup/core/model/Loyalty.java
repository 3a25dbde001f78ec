/*
 * Holds one merchant's loyalty figures, filled by Gson from JSON through the SerializedName keys
 * and passed between Android components as a Parcel. writeToParcel and CREATOR move the same ten
 * fields in declaration order, which is also the parameter order of Lombok's generated
 * constructor. Adding or moving a field therefore means changing all three together.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * The user's loyalty at one merchant: progress toward the next reward and the credit earned
 * ({@code {"loyalty": {...}}}; amounts in cents). Cached in the {@code loyalties} table by
 * {@code merchant_id}.
 */
@Data
public final class Loyalty implements Parcelable {

    /**
     * Gson matches JSON keys to fields by these names, so the Java names can differ from the
     * API's. For example, shouldSpend and willEarn come from merchant_spend_amount and
     * merchant_earn_amount.
     */
    @SerializedName("merchant_id")
    private final long merchantId;

    @SerializedName("loyalty_enabled")
    private final boolean loyaltyEnabled;

    @SerializedName("orders_count")
    private final int ordersCount;

    @SerializedName("progress_percentage")
    private final int progressPercentage;

    @SerializedName("potential_credit_amount")
    private final MonetaryValue potentialCredit;

    @SerializedName("savings_amount")
    private final MonetaryValue savings;

    @SerializedName("merchant_spend_amount")
    private final MonetaryValue shouldSpend;

    @SerializedName("spend_remaining_amount")
    private final MonetaryValue spendRemaining;

    @SerializedName("total_volume_amount")
    private final MonetaryValue totalVolume;

    @SerializedName("merchant_earn_amount")
    private final MonetaryValue willEarn;

    /**
     * Parcelable creator.
     */
    public static final Creator<Loyalty> CREATOR = new Creator<Loyalty>() {
        @Override
        public Loyalty createFromParcel(final Parcel source) {
            // One loader serves all six amounts, each of which is a MonetaryValue or null.
            final ClassLoader loader = MonetaryValue.class.getClassLoader();
            return new Loyalty(source.readLong(), 1 == source.readByte(), source.readInt(),
                    source.readInt(), source.<MonetaryValue>readParcelable(loader),
                    source.<MonetaryValue>readParcelable(loader),
                    source.<MonetaryValue>readParcelable(loader),
                    source.<MonetaryValue>readParcelable(loader),
                    source.<MonetaryValue>readParcelable(loader),
                    source.<MonetaryValue>readParcelable(loader));
        }

        @Override
        public Loyalty[] newArray(final int size) {
            return new Loyalty[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(merchantId);
        // The boolean is stored as one byte, 1 for true and 0 for false, and the read above
        // restores it by testing for 1. Any other byte value would read back as false.
        dest.writeByte(loyaltyEnabled ? (byte) 1 : 0);
        dest.writeInt(ordersCount);
        dest.writeInt(progressPercentage);
        dest.writeParcelable(potentialCredit, flags);
        dest.writeParcelable(savings, flags);
        dest.writeParcelable(shouldSpend, flags);
        dest.writeParcelable(spendRemaining, flags);
        dest.writeParcelable(totalVolume, flags);
        dest.writeParcelable(willEarn, flags);
    }
}

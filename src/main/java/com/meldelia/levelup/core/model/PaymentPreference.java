package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * The preference submitted for the payment method: whether the in-store code only collects
 * loyalty (two touches to pay), whether the account is preloaded, and the preload amount.
 */
@Data
public final class PaymentPreference implements Parcelable {

    /**
     * True if paying in store needs a second touch (the code shown only earns loyalty).
     */
    private final boolean forceTwoTouchInStore;

    /**
     * True if the account is charged by preloading {@link #preloadValueAmount}.
     */
    private final boolean preload;

    /**
     * The preload amount; null unless {@link #preload}.
     */
    private final MonetaryValue preloadValueAmount;

    public static final Creator<PaymentPreference> CREATOR = new Creator<PaymentPreference>() {
        @Override
        public PaymentPreference createFromParcel(final Parcel source) {
            return new PaymentPreference(0 != source.readInt(), 0 != source.readInt(),
                    source.<MonetaryValue>readParcelable(MonetaryValue.class.getClassLoader()));
        }

        @Override
        public PaymentPreference[] newArray(final int size) {
            return new PaymentPreference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(forceTwoTouchInStore ? 1 : 0);
        dest.writeInt(preload ? 1 : 0);
        dest.writeParcelable(preloadValueAmount, flags);
    }
}

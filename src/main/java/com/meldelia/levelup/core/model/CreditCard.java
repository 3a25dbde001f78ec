package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A payment card of the user, as the API returns it and the {@code credit_cards} table keeps it.
 */
@Data
public final class CreditCard implements Parcelable {

    private final long id;

    /**
     * The brand: "American Express", "Discover", "MasterCard", "Visa"...
     */
    private final String type;

    private final String description;

    /**
     * The last four digits of the number.
     */
    private final String last4;

    /**
     * The month, "1" to "12"; may be null.
     */
    private final String expirationMonth;

    /**
     * The four-digit year; may be null.
     */
    private final String expirationYear;

    /**
     * True for the card the user pays with.
     */
    private final boolean promoted;

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(final Parcel source) {
            return new CreditCard(source.readLong(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    0 != source.readInt());
        }

        @Override
        public CreditCard[] newArray(final int size) {
            return new CreditCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(last4);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeInt(promoted ? 1 : 0);
    }
}

package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * An order of a gift card of some value at a merchant, sent to a recipient by email.
 */
@Data
public final class GiftCardValueOrder implements Parcelable {

    private final long merchantId;

    /**
     * The recipient's name, or null.
     */
    private final String recipientName;

    private final String recipientEmail;

    /**
     * The message to the recipient, or null.
     */
    private final String recipientMessage;

    private final MonetaryValue valueAmount;

    public static final Creator<GiftCardValueOrder> CREATOR = new Creator<GiftCardValueOrder>() {
        @Override
        public GiftCardValueOrder createFromParcel(final Parcel source) {
            return new GiftCardValueOrder(source.readLong(), source.readString(),
                    source.readString(), source.readString(),
                    (MonetaryValue) source.readParcelable(MonetaryValue.class.getClassLoader()));
        }

        @Override
        public GiftCardValueOrder[] newArray(final int size) {
            return new GiftCardValueOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(merchantId);
        dest.writeString(recipientName);
        dest.writeString(recipientEmail);
        dest.writeString(recipientMessage);
        dest.writeParcelable(valueAmount, flags);
    }
}

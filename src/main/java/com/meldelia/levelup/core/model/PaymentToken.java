package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A payment token from the API ({@code {"payment_token": {...}}}): the data shown as the payment
 * code, with an optional message for the user and the action it offers.
 */
@Data
public final class PaymentToken implements Parcelable {

    private final long id;

    /**
     * The payload of the payment code.
     */
    private final String data;

    /**
     * An action the message offers, for example "add_payment_method"; may be null.
     */
    private final String action;

    /**
     * A message for the user; may be null.
     */
    private final String message;

    public static final Creator<PaymentToken> CREATOR = new Creator<PaymentToken>() {
        @Override
        public PaymentToken createFromParcel(final Parcel source) {
            return new PaymentToken(source.readLong(), source.readString(), source.readString(),
                    source.readString());
        }

        @Override
        public PaymentToken[] newArray(final int size) {
            return new PaymentToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeString(data);
        dest.writeString(action);
        dest.writeString(message);
    }
}

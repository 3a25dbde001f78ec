/*
 * Holds a campaign with its offer texts, sharing messages and share links, and carries it through
 * parcels in field order. The two booleans travel as ints. The nullable monetary value goes last
 * as a Parcelable. CREATOR reads everything inside one constructor call, so its reads must match
 * both the writes here and the field order of the constructor Lombok generates.
 */
package com.meldelia.levelup.core.model.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.MonetaryValue;

import lombok.Data;

/**
 * A campaign with its offer and sharing texts. The fields follow the columns of the
 * {@code campaigns} table.
 */
@Data
public final class Campaign implements Parcelable {

    private final long id;

    private final boolean appliesToAllMerchants;

    private final String confirmationHtml;

    private final String messageForEmailBody;

    private final String messageForEmailSubject;

    private final String messageForFacebook;

    private final String messageForTwitter;

    private final String name;

    private final String offerHtml;

    private final boolean shareable;

    private final String shareUrlEmail;

    private final String shareUrlFacebook;

    private final String shareUrlTwitter;

    private final String sponsor;

    private final String type;

    /**
     * May be null.
     */
    private final MonetaryValue value;

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(final Parcel source) {
            // Arguments are evaluated left to right: the long id, the appliesToAllMerchants int,
            // seven strings, the shareable int, five strings, then the value. Any nonzero int is
            // read as true.
            return new Campaign(source.readLong(), 0 != source.readInt(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    0 != source.readInt(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    (MonetaryValue) source.readParcelable(MonetaryValue.class.getClassLoader()));
        }

        @Override
        public Campaign[] newArray(final int size) {
            return new Campaign[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in {@link #CREATOR} must match this field for field.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        // Booleans are written as 1 or 0 and read back by comparing with 0.
        dest.writeInt(appliesToAllMerchants ? 1 : 0);
        dest.writeString(confirmationHtml);
        dest.writeString(messageForEmailBody);
        dest.writeString(messageForEmailSubject);
        dest.writeString(messageForFacebook);
        dest.writeString(messageForTwitter);
        dest.writeString(name);
        dest.writeString(offerHtml);
        dest.writeInt(shareable ? 1 : 0);
        dest.writeString(shareUrlEmail);
        dest.writeString(shareUrlFacebook);
        dest.writeString(shareUrlTwitter);
        dest.writeString(sponsor);
        dest.writeString(type);
        // writeParcelable accepts a null value, and readParcelable returns null for it, so a
        // campaign without a value round-trips.
        dest.writeParcelable(value, flags);
    }
}

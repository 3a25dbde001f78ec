package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Map;

import lombok.Data;

/**
 * The logged-in user. The fields and the constructor follow the columns of the {@code users}
 * table.
 */
@Data
public final class User implements Parcelable {

    /**
     * A user's gender. The order of the values is the order of the labels in
     * {@code R.array.levelup_gender_labels}. The API sends the lowercase name ("male", "female").
     */
    public enum Gender {
        FEMALE,
        MALE
    }

    private final long id;

    /**
     * Date of birth in the {@link com.meldelia.levelup.core.util.DateUtils} format; may be null.
     */
    private final String bornAt;

    private final boolean connectedToFacebook;

    /**
     * Free string attributes (such as {@code favorite_location}); may be null, read through
     * {@link #getCustomAttributes()}.
     */
    private final Map<String, String> customAttributes;

    private final boolean debitCardOnly;

    private final String email;

    private final String firstName;

    /**
     * May be null when the user gave none.
     */
    private final Gender gender;

    private final String lastName;

    private final int merchantsVisitedCount;

    private final int orderCount;

    private final String phone;

    private final String termsAcceptedAt;

    /**
     * May be null.
     */
    private final MonetaryValue globalCreditAmount;

    /**
     * May be null.
     */
    private final MonetaryValue totalSavingsAmount;

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(final Parcel source) {
            final long id = source.readLong();
            final String bornAt = source.readString();
            final boolean connectedToFacebook = 0 != source.readInt();
            //noinspection unchecked
            final Map<String, String> customAttributes =
                    source.readHashMap(String.class.getClassLoader());
            final boolean debitCardOnly = 0 != source.readInt();
            final String email = source.readString();
            final String firstName = source.readString();
            final String genderName = source.readString();
            final String lastName = source.readString();
            final int merchantsVisitedCount = source.readInt();
            final int orderCount = source.readInt();
            final String phone = source.readString();
            final String termsAcceptedAt = source.readString();
            final MonetaryValue globalCreditAmount =
                    source.readParcelable(MonetaryValue.class.getClassLoader());
            final MonetaryValue totalSavingsAmount =
                    source.readParcelable(MonetaryValue.class.getClassLoader());
            return new User(id, bornAt, connectedToFacebook, customAttributes, debitCardOnly,
                    email, firstName, null == genderName ? null : Gender.valueOf(genderName),
                    lastName, merchantsVisitedCount, orderCount, phone, termsAcceptedAt,
                    globalCreditAmount, totalSavingsAmount);
        }

        @Override
        public User[] newArray(final int size) {
            return new User[size];
        }
    };

    /**
     * @return the custom attributes; an empty map when there are none.
     */
    public Map<String, String> getCustomAttributes() {
        if (null == customAttributes) {
            return Collections.emptyMap();
        }

        return customAttributes;
    }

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
        dest.writeString(bornAt);
        dest.writeInt(connectedToFacebook ? 1 : 0);
        dest.writeMap(customAttributes);
        dest.writeInt(debitCardOnly ? 1 : 0);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(null == gender ? null : gender.name());
        dest.writeString(lastName);
        dest.writeInt(merchantsVisitedCount);
        dest.writeInt(orderCount);
        dest.writeString(phone);
        dest.writeString(termsAcceptedAt);
        dest.writeParcelable(globalCreditAmount, flags);
        dest.writeParcelable(totalSavingsAmount, flags);
    }
}

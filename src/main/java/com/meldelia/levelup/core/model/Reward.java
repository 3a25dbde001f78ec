/*
 * Holds one reward from the API and carries it through parcels. Gson fills the fields from their
 * snake_case keys. The parcel holds the six strings, then the five flags packed into one boolean
 * array, then the nullable campaign id and the remaining value. CREATOR reads them back in that
 * order and unpacks the array by index.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * A reward the user holds at a merchant ({@code {"reward": {...}}}), which can be paused. Cached
 * in the {@code rewards} table by {@code source_campaign_id}.
 */
@Data
public final class Reward implements Parcelable {

    @RequiredField
    private final String id;

    @RequiredField
    private final String title;

    @RequiredField
    private final String description;

    @RequiredField
    @SerializedName("created_at")
    private final String createdAt;

    @SerializedName("expires_at")
    private final String expiresAt;

    @RequiredField
    private final String tags;

    private final boolean pausable;

    private final boolean paused;

    private final boolean usable;

    @SerializedName("usable_as_credit")
    private final boolean usableAsCredit;

    @SerializedName("usable_now")
    private final boolean usableNow;

    @SerializedName("source_campaign_id")
    private final Long sourceCampaignId;

    @SerializedName("value_remaining_amount")
    private final MonetaryValue valueRemainingAmount;

    /**
     * Parcelable creator.
     */
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(final Parcel source) {
            final String id = source.readString();
            final String title = source.readString();
            final String description = source.readString();
            final String createdAt = source.readString();
            final String expiresAt = source.readString();
            final String tags = source.readString();
            // The indices follow the write order: 0 pausable, 1 paused, 2 usable, 3
            // usableAsCredit, 4 usableNow. Reordering either side swaps flags without any error.
            final boolean[] flags = source.createBooleanArray();
            // readValue returns the boxed Long or null, as writeValue stored it, so a reward with
            // no source campaign keeps a null id rather than 0.
            final Long sourceCampaignId = (Long) source.readValue(Long.class.getClassLoader());
            final MonetaryValue value =
                    source.readParcelable(MonetaryValue.class.getClassLoader());
            return new Reward(id, title, description, createdAt, expiresAt, tags, flags[0],
                    flags[1], flags[2], flags[3], flags[4], sourceCampaignId, value);
        }

        @Override
        public Reward[] newArray(final int size) {
            return new Reward[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(createdAt);
        dest.writeString(expiresAt);
        dest.writeString(tags);
        dest.writeBooleanArray(new boolean[] { pausable, paused, usable, usableAsCredit, usableNow });
        // writeValue stores a type tag with the value, so a null id survives the round trip.
        dest.writeValue(sourceCampaignId);
        // writeParcelable accepts null, and readParcelable then returns null, so a reward with no
        // remaining value round-trips.
        dest.writeParcelable(valueRemainingAmount, flags);
    }
}

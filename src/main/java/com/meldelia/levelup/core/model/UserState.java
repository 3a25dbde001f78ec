/*
 * Holds the user's progress in one visit-based campaign. Gson fills it from the snake_case keys,
 * and the parcel carries it as a long, a double and four ints. CREATOR rebuilds it in a single
 * constructor call, so the read order must match both writeToParcel and the field order of the
 * constructor Lombok generates.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * The user's visits in a visit-based campaign ({@code {"user_state": {...}}}). Cached in the
 * {@code user_states} table by {@code campaign_id}.
 */
@Data
public final class UserState implements Parcelable {

    @SerializedName("campaign_id")
    private final long campaignId;

    @SerializedName("current_cycle_percent_complete")
    private final double currentCyclePercentComplete;

    @SerializedName("current_cycle_visit_number")
    private final int currentCycleVisitNumber;

    @SerializedName("num_qualified_visits")
    private final int numQualifiedVisits;

    @SerializedName("num_visits_from_next_reward")
    private final int numVisitsFromNextReward;

    @SerializedName("visit_number_of_next_reward")
    private final int visitNumberOfNextReward;

    /**
     * Parcelable creator.
     */
    public static final Creator<UserState> CREATOR = new Creator<UserState>() {
        @Override
        public UserState createFromParcel(final Parcel source) {
            // The four int reads look alike in the parcel, so swapping two writes would swap two
            // visit counts without any error.
            return new UserState(source.readLong(), source.readDouble(), source.readInt(),
                    source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public UserState[] newArray(final int size) {
            return new UserState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The long comes first, then the double, then the four ints in field order; CREATOR reads
        // them in exactly this sequence.
        dest.writeLong(campaignId);
        dest.writeDouble(currentCyclePercentComplete);
        dest.writeInt(currentCycleVisitNumber);
        dest.writeInt(numQualifiedVisits);
        dest.writeInt(numVisitsFromNextReward);
        dest.writeInt(visitNumberOfNextReward);
    }
}

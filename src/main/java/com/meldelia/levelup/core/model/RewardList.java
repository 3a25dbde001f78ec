package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of {@link Reward}s.
 */
public final class RewardList extends ArrayList<Reward> implements Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * Parcelable creator.
     */
    public static final Creator<RewardList> CREATOR = new Creator<RewardList>() {
        @Override
        public RewardList createFromParcel(final Parcel source) {
            return new RewardList(source.createTypedArrayList(Reward.CREATOR));
        }

        @Override
        public RewardList[] newArray(final int size) {
            return new RewardList[size];
        }
    };

    /**
     * @param rewards the rewards.
     */
    public RewardList(final List<Reward> rewards) {
        super(rewards);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this);
    }
}

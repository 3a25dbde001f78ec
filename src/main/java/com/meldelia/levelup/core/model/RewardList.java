package com.meldelia.levelup.core.model;

import java.util.List;

/**
 * A list of {@link Reward}s.
 */
public final class RewardList extends ParcelableArrayList<Reward> {

    private static final long serialVersionUID = 1L;

    /**
     * Parcelable creator.
     */
    public static final Creator<RewardList> CREATOR =
            creator(RewardList.class, Reward.CREATOR, RewardList::new);

    /**
     * @param rewards the rewards.
     */
    public RewardList(final List<Reward> rewards) {
        super(rewards);
    }
}

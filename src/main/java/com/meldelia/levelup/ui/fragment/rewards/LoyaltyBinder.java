package com.meldelia.levelup.ui.fragment.rewards;

import com.meldelia.levelup.rewards.LoyaltyProgress;

/**
 * Interface which objects can implement to allow clients to bind a loyalty progress to them.
 */
@Deprecated
public interface LoyaltyBinder {

    /**
     * @param progress the progress object to bind.
     */
    public void bindLoyalty(LoyaltyProgress progress);

}

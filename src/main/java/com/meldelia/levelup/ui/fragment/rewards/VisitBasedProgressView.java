package com.meldelia.levelup.ui.fragment.rewards;

import com.meldelia.levelup.rewards.CampaignProgress;
import com.meldelia.levelup.rewards.LoyaltyProgress;

/**
 * Interface which objects can implement to allow clients to bind a campaign progress and a loyalty progress to them.
 */
@Deprecated
public interface VisitBasedProgressView {

    /**
     * @param progress the progress object to bind.
     */
    public void bindLoyalty(LoyaltyProgress progress);

    /**
     * @param progress the progress object to bind.
     */
    public void bindProgress(CampaignProgress progress);
}

package com.meldelia.levelup.rewards;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.CampaignV15;
import com.meldelia.levelup.core.model.UserState;
import com.meldelia.levelup.core.util.Preconditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all of the data to construct a campaign view.
 */
public final class CampaignProgress {
    /** Current percent complete of the cycle. */
    public final double currentCyclePercent;

    /** The userstate to use when building this view. */
    public final UserState userState;

    /** The campaign to use when building this view. */
    private final CampaignV15 campaign;

    /** List of all the steps within this campaign. */
    public JSONArray steps;

    /**
     * Instantiates a new prepare info for a campaign.
     * 
     * @param userState the userstate to use.
     * @param campaign the campaign to use.
     */
    public CampaignProgress(@NonNull final UserState userState,
            @NonNull final CampaignV15 campaign) {
        Preconditions.requireNonNull(userState, "userState");
        Preconditions.requireNonNull(campaign, "campaign");
        this.userState = userState;
        this.campaign = campaign;

        // Steps may be null and are parsed from a JSON string.
        final String campaignSteps = this.campaign.getSteps();

        try {
            // Null and malformed steps both end up as an empty array, so steps is never null after
            // construction.
            if (campaignSteps != null) {
                steps = new JSONArray(campaignSteps);
            } else {
                steps = new JSONArray();
            }

        } catch (final JSONException e) {
            // Parse errors are swallowed; the campaign then looks as if it had no steps.
            steps = new JSONArray();
        }

        // Copied once here, so later changes in userState are not reflected.
        currentCyclePercent = this.userState.getCurrentCyclePercentComplete();
    }

    /**
     * Gets a single step for this campaign.
     * 
     * @param cycleNumber the cycle to find
     * @return the single campaign step
     */
    @NonNull
    public JSONObject getStep(final int cycleNumber) {
        try {
            // cycleNumber is a zero-based index; an index out of range or an entry that is not an
            // object throws an unchecked RuntimeException wrapping the JSONException.
            return steps.getJSONObject(cycleNumber);
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

}

package com.meldelia.levelup.core.model.campaign;

import com.meldelia.levelup.core.model.MonetaryValue;

import java.util.List;

import lombok.Getter;

/**
 * A spend-based status campaign (representation {@code raw_spend_based_status_v1}): a ladder of
 * goals reached by total spend.
 */
@Getter
public final class RawSpendBasedStatusV1 {

    private SpendBasedGoal baselineGoal;

    /**
     * Mutable: callers sort it in place.
     */
    private List<SpendBasedGoal> spendBasedGoals;

    private MonetaryValue progressAmount;

    /**
     * One step of the ladder.
     */
    @Getter
    public static class SpendBasedGoal {

        private long id;

        private MonetaryValue requiredSpendAmount;

        private boolean accomplished;

        private String conceptArticle;

        private String conceptModifier;

        private String conceptType;

        /**
         * "#RRGGBB" or "#AARRGGBB", or null.
         */
        private String color;

        private String description;

        private boolean hasImage;
    }
}

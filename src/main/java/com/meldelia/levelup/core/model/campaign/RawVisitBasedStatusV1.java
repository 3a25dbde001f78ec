package com.meldelia.levelup.core.model.campaign;

import java.util.List;

import lombok.Getter;

/**
 * A visit-based status campaign (representation {@code raw_visit_based_status_v1}): a ladder of
 * goals reached by visit count.
 */
@Getter
public final class RawVisitBasedStatusV1 {

    private VisitBasedGoal baselineGoal;

    /**
     * Mutable: callers sort it in place.
     */
    private List<VisitBasedGoal> visitBasedGoals;

    private long progressVisitCount;

    /**
     * One step of the ladder.
     */
    @Getter
    public static class VisitBasedGoal {

        private long id;

        private long requiredVisitCount;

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

package com.meldelia.levelup.core.model;

import lombok.Data;

/**
 * A rating, with an optional comment, given to an order's feedback interstitial.
 */
@Data
public final class Feedback {

    /**
     * The comment, or null for none.
     */
    private final String comment;

    private final String questionText;

    private final int rating;
}

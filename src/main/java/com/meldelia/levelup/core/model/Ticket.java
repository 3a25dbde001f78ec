package com.meldelia.levelup.core.model;

import lombok.Data;

/**
 * A support ticket: the user's text and the key of the category it is filed under.
 */
@Data
public final class Ticket {

    /**
     * The text of the ticket.
     */
    private final String body;

    /**
     * The category key, one of {@code levelup_ticket_category_key_names}.
     */
    private final String category;
}

package com.meldelia.levelup.core.model;

import lombok.Data;

/**
 * A permission an access token can be granted: the text shown to the user and the API's key name.
 */
@Data
public final class Permission {

    /**
     * The permission as the user reads it.
     */
    private final String description;

    /**
     * The API's name of the permission, e.g. {@code create_orders}.
     */
    private final String keyname;
}

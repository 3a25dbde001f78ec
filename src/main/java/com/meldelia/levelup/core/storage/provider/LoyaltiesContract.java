package com.meldelia.levelup.core.storage.provider;

import android.provider.BaseColumns;

/**
 * Contract of the loyalties table.
 */
public final class LoyaltiesContract {

    /**
     * The name of the table's row id column.
     */
    static final String COLUMNS = BaseColumns._ID;

    private LoyaltiesContract() {
        throw new UnsupportedOperationException();
    }
}

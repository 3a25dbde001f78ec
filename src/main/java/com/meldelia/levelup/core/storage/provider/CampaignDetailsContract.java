package com.meldelia.levelup.core.storage.provider;

import android.provider.BaseColumns;

/**
 * Contract of the campaign details table.
 */
public final class CampaignDetailsContract {

    /**
     * The name of the table's row id column.
     */
    static final String COLUMNS = BaseColumns._ID;

    private CampaignDetailsContract() {
        throw new UnsupportedOperationException();
    }
}

package com.meldelia.levelup.core.storage.provider;

import android.support.annotation.NonNull;

/**
 * Selects the locations of one category: the {@code categories} column holds the category ids as
 * {@code ",1,3,"} (see {@link LocationContract}).
 */
public final class CategoryArgs {

    /**
     * @param column the column holding the category ids.
     * @return the selection, with one argument.
     */
    @NonNull
    public static String getSelection(@NonNull final String column) {
        return column + " LIKE ?";
    }

    /**
     * @param category the category id.
     * @return the argument for {@link #getSelection(String)}.
     */
    @NonNull
    public static String[] getSelectionArgs(final int category) {
        return new String[] {
            "%," + category + ",%"
        };
    }

    private CategoryArgs() {
        throw new UnsupportedOperationException();
    }
}

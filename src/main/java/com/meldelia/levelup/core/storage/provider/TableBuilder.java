package com.meldelia.levelup.core.storage.provider;

import android.support.annotation.NonNull;

/**
 * Builds a {@code CREATE TABLE} statement from a table name and its columns.
 */
public final class TableBuilder {

    /**
     * SQL column types.
     */
    public enum ColumnType {
        /**
         * Text.
         */
        TEXT,
        /**
         * Integer.
         */
        INTEGER,
        /**
         * Binary data.
         */
        BLOB,
        /**
         * A boolean, stored as 0 or 1.
         */
        BOOLEAN,
        /**
         * Floating point.
         */
        REAL
    }

    /**
     * Column flag: the column may not hold null.
     */
    private static final int FLAG_NOT_NULL = 2;

    /**
     * Column flag: no two rows may hold the same value in the column.
     */
    private static final int FLAG_UNIQUE = 4;

    /**
     * The table name.
     */
    @NonNull
    private final String mTable;

    /**
     * The column definitions, comma separated.
     */
    @NonNull
    private final StringBuilder mColumns = new StringBuilder();

    /**
     * @param table the name of the table.
     */
    public TableBuilder(@NonNull final String table) {
        mTable = table;
    }

    /**
     * Adds an auto-incremented integer primary key column.
     *
     * @param name the column name.
     */
    public void addIdColumn(@NonNull final String name) {
        appendColumn(name + " INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    /**
     * Adds a column.
     *
     * @param name the column name.
     * @param type the column type.
     * @param flags a bit set of constraints: 2 = NOT NULL, 4 = UNIQUE, 0 = none.
     */
    public void addColumn(@NonNull final String name, @NonNull final ColumnType type,
            final int flags) {
        final StringBuilder column = new StringBuilder(name).append(' ').append(type.name());

        if (0 != (flags & FLAG_NOT_NULL)) {
            column.append(" NOT NULL");
        }

        if (0 != (flags & FLAG_UNIQUE)) {
            column.append(" UNIQUE");
        }

        appendColumn(column.toString());
    }

    /**
     * @return the {@code CREATE TABLE} statement for the table and the columns added so far.
     */
    @NonNull
    public String build() {
        return "CREATE TABLE " + mTable + " (" + mColumns + ");";
    }

    private void appendColumn(@NonNull final String definition) {
        if (0 != mColumns.length()) {
            mColumns.append(", ");
        }

        mColumns.append(definition);
    }
}

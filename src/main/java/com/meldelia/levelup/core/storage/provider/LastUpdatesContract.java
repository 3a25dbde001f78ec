package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.core.util.HashUtils;

import java.util.Date;

/**
 * Contract class for last updated values.
 */
public final class LastUpdatesContract implements BaseColumns {

    /**
     * Object for cached values lock.
     */
    private static final Object[] LOCK = new Object[] {};

    /**
     * The base Uri for this content.
     */
    private static volatile Uri sUri;

    /**
     * Computes a string identifier for a given URL. Gives us a key by which we can retrieve/update
     * time of last update.
     *
     * @param table The table URI for which you'd like to retrieve an object.
     * @param where A where clause to be used when querying a resource; use '?' to signify
     *        parameters.
     * @param whereArgs A set of args to use when querying; these would fill in the parts of the
     *        where clause that are marked as "?".
     * @return A SHA1 String that is a hash of the three passed arguments.
     */
    public static String computeContentId(final Uri table, final String where,
            final String[] whereArgs) {

        // Parts are joined with no separator, so different splits can give the same id. For
        // example, a where of "a=?" with args {"1"} hashes the same as a where of "a=?1" with no
        // args. Reordering whereArgs changes the id.
        final StringBuilder sb = new StringBuilder();
        // A null table appends the text "null" rather than failing.
        sb.append(table);

        // A null where or null whereArgs adds nothing, giving the same id as an empty where or an
        // empty args array.
        if (null != where) {
            sb.append(where);
        }

        if (null != whereArgs) {
            for (final String whereArg : whereArgs) {
                // A null element appends the text "null".
                sb.append(whereArg);
            }
        }

        // The hash gives a fixed-length content_id however long the where clause and args are.
        return HashUtils.hash(sb.toString(), HashUtils.HashAlgorithm.SHA1);
    }

    /**
     * Builds a {@link ContentValues} object for a last updated row.
     *
     * @param table The table URI for which you'd like to set a last updated time.
     * @param where A where clause to be used when querying a resource; use '?' to signify
     *        parameters.
     * @param whereArgs A set of args to use when querying; these would fill in the parts of the
     *        where clause that are marked as "?".
     * @param onDate The date to set the last updated time to.
     * @return A {@link ContentValues} holding the content ID and the updated time.
     */
    public static ContentValues toContentValues(final Uri table,
            final String where, final String[] whereArgs,
            final Date onDate) {
        // Sized for the two values put below.
        final ContentValues updated = new ContentValues(2);

        updated.put("content_id", computeContentId(table, where, whereArgs));
        updated.put("updated_at",
                DateUtils.formatDate(onDate));
        return updated;
    }

    /**
     * Gets the content URI of this content type.
     *
     * @param context a context to be used to access resources.
     * @return a URI of this content type.
     */
    public static Uri getUri(final Context context) {
        // Built lazily once and cached. The context is used only by the call that builds the URI;
        // later callers get the cached value.
        Uri ret = sUri;
        if (null == ret) {
            synchronized (LOCK) {
                // Re-read under the lock, so concurrent first callers build only one URI.
                ret = sUri;
                if (null == ret) {
                    ret = ProviderContract.getBaseUri(context).buildUpon()
                            .appendPath("last_updates").build();
                    sUri = ret;
                }
            }
        }

        return ret;
    }
}

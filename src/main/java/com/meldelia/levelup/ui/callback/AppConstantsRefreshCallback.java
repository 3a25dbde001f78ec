/*
 * Parses an app constants answer into AppConstants and writes the same values to the content
 * provider before returning them. parseResponse reads the "app" object field by field, turning
 * absent or JSON-null text fields into null and an absent merchant_ids array into an empty one,
 * then hands the result to store. store replaces the stored row with the new one in a single
 * batch. A JSONException from parsing, such as a missing "app" object or id, is thrown before
 * anything is stored.
 */
package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.AppConstantsUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.util.ArgumentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Refreshes the app's constants: parses {@code {"app": {...}}} and stores it as the one row of
 * the {@code app_constants} table.
 */
public final class AppConstantsRefreshCallback extends AbstractRetryingRefreshCallback<AppConstants> {

    /**
     * Parcelable creator.
     */
    public static final Creator<AppConstantsRefreshCallback> CREATOR =
            createCreator(AppConstantsRefreshCallback.class);

    /**
     * @param request the app constants request.
     * @param tag the tag of the worker that runs it.
     */
    public AppConstantsRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public AppConstantsRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected AppConstants parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final JSONObject app = new JSONObject(response.body).getJSONObject("app");

        // Each custom attribute keeps its key, and a JSON null value is kept as null.
        final Map<String, String> customAttributes = new HashMap<String, String>();
        final JSONObject attributes = app.optJSONObject("custom_attributes");
        if (null != attributes) {
            final Iterator<String> keys = attributes.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                customAttributes.put(key, optString(attributes, key));
            }
        }

        final JSONArray merchantIds = app.optJSONArray("merchant_ids");
        // A missing merchant_ids array gives an empty id array; for example, [4, 9] gives {4, 9}.
        // getInt throws on an entry that can't be read as an int.
        final int[] ids = new int[null == merchantIds ? 0 : merchantIds.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = merchantIds.getInt(i);
        }

        // id is required: getLong throws when it is missing, unlike the optional text fields.
        final AppConstants constants = new AppConstants(optString(app, "android_deeplink_prefix"),
                customAttributes, optString(app, "description"), ids, app.getLong("id"),
                optString(app, "image_url"), optString(app, "ios_deeplink_prefix"),
                optString(app, "menu_url"), optString(app, "name"),
                optString(app, "online_order_url"), optString(app, "windows_deeplink_prefix"));
        // The JSON array itself is stored, or an empty one, so the column holds "[]" rather than
        // null when no ids came.
        store(context, constants, null == merchantIds ? new JSONArray() : merchantIds);
        return constants;
    }

    /**
     * Replaces the stored app constants. {@code custom_attributes} holds a JSON object in UTF-8;
     * {@code merchant_ids} holds the JSON array as text, as the app constants loader reads it.
     */
    private static void store(@NonNull final Context context,
            @NonNull final AppConstants constants, @NonNull final JSONArray merchantIds) {
        // Sized for eleven columns, one per AppConstants field.
        final ContentValues values = new ContentValues(11);
        values.put("android_deeplink_prefix", constants.getAndroidDeeplinkPrefix());
        // Custom attributes are stored as the UTF-8 bytes of a JSON object, e.g. {"theme":"dark"},
        // while merchant_ids below is stored as text.
        values.put("custom_attributes", new JSONObject(constants.getCustomAttributes())
                .toString().getBytes(StandardCharsets.UTF_8));
        values.put("description", constants.getDescription());
        values.put("merchant_ids", merchantIds.toString());
        values.put("id", constants.getId());
        values.put("image_url", constants.getImageUrl());
        values.put("ios_deeplink_prefix", constants.getIosDeeplinkPrefix());
        values.put("menu_url", constants.getMenuUrl());
        values.put("name", constants.getName());
        values.put("online_order_url", constants.getOnlineOrderUrl());
        values.put("windows_deeplink_prefix", constants.getWindowsDeeplinkPrefix());

        final Uri uri = AppConstantsUriBuilder.build(context);
        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>(2);
        // The delete runs before the insert in the same batch, clearing any older row so that only
        // the new one remains.
        operations.add(ContentProviderOperation.newDelete(uri).build());
        operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        ContentProviderUtils.applyBatch(context, ArgumentUtils.checkNotNull(uri.getAuthority()),
                operations);
    }

    private static String optString(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        // isNull is true both for a missing key and for JSON null, so both give null; any other
        // value comes back in its string form.
        return json.isNull(key) ? null : json.getString(key);
    }
}

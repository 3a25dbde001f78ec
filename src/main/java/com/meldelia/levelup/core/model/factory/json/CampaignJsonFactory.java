package com.meldelia.levelup.core.model.factory.json;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.Campaign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link Campaign} from {@code {"campaign": {...}}}, and maps it to and from a row of the
 * {@code campaigns} table. JSON keys are the column names; {@code value_amount} is in cents.
 */
public final class CampaignJsonFactory {

    /**
     * @param json the outer object, holding {@code campaign}.
     * @return the campaign.
     * @throws JSONException if {@code campaign} or its {@code id} is missing.
     */
    @NonNull
    public Campaign from(@NonNull final JSONObject json) throws JSONException {
        final JSONObject campaign = json.getJSONObject("campaign");
        return new Campaign(campaign.getLong("id"),
                campaign.optBoolean("applies_to_all_merchants"),
                optString(campaign, "confirmation_html"),
                optString(campaign, "message_for_email_body"),
                optString(campaign, "message_for_email_subject"),
                optString(campaign, "message_for_facebook"),
                optString(campaign, "message_for_twitter"), optString(campaign, "name"),
                optString(campaign, "offer_html"), campaign.optBoolean("shareable"),
                optString(campaign, "share_url_email"), optString(campaign, "share_url_facebook"),
                optString(campaign, "share_url_twitter"), optString(campaign, "sponsor"),
                optString(campaign, "type"), campaign.isNull("value_amount") ? null
                        : new MonetaryValue(campaign.getLong("value_amount")));
    }

    /**
     * @param campaign the campaign.
     * @return its row in the {@code campaigns} table. The Twitter message goes in the column
     *         {@code message_for_email_twitter}, as the table names it.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final Campaign campaign) {
        final ContentValues values = new ContentValues();
        values.put("id", campaign.getId());
        values.put("applies_to_all_merchants", campaign.isAppliesToAllMerchants());
        values.put("confirmation_html", nonNull(campaign.getConfirmationHtml()));
        values.put("message_for_email_body", campaign.getMessageForEmailBody());
        values.put("message_for_email_subject", campaign.getMessageForEmailSubject());
        values.put("message_for_facebook", campaign.getMessageForFacebook());
        values.put("message_for_email_twitter", campaign.getMessageForTwitter());
        values.put("name", nonNull(campaign.getName()));
        values.put("offer_html", nonNull(campaign.getOfferHtml()));
        values.put("shareable", campaign.isShareable());
        values.put("share_url_email", campaign.getShareUrlEmail());
        values.put("share_url_facebook", campaign.getShareUrlFacebook());
        values.put("share_url_twitter", campaign.getShareUrlTwitter());
        values.put("sponsor", campaign.getSponsor());
        values.put("type", nonNull(campaign.getType()));
        values.put("value_amount",
                null == campaign.getValue() ? 0L : campaign.getValue().getAmount());
        return values;
    }

    /**
     * @param cursor a cursor on the {@code campaigns} table, at the row to read.
     * @return the campaign of that row.
     */
    @NonNull
    public static Campaign fromCursor(@NonNull final Cursor cursor) {
        return new Campaign(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                0 != cursor.getInt(cursor.getColumnIndexOrThrow("applies_to_all_merchants")),
                string(cursor, "confirmation_html"), string(cursor, "message_for_email_body"),
                string(cursor, "message_for_email_subject"), string(cursor, "message_for_facebook"),
                string(cursor, "message_for_email_twitter"), string(cursor, "name"),
                string(cursor, "offer_html"),
                0 != cursor.getInt(cursor.getColumnIndexOrThrow("shareable")),
                string(cursor, "share_url_email"), string(cursor, "share_url_facebook"),
                string(cursor, "share_url_twitter"), string(cursor, "sponsor"),
                string(cursor, "type"),
                new MonetaryValue(cursor.getLong(cursor.getColumnIndexOrThrow("value_amount"))));
    }

    /**
     * @return the string under {@code key}, or null if it is missing or JSON null.
     */
    @Nullable
    private static String optString(@NonNull final JSONObject json, @NonNull final String key)
            throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    @Nullable
    private static String string(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * @return the text, or "" for null (the column is NOT NULL).
     */
    @NonNull
    private static String nonNull(@Nullable final String text) {
        return null == text ? "" : text;
    }
}

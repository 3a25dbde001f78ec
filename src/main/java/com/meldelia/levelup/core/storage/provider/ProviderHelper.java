package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Reward;

/**
 * URIs and rows of tables without a contract of their own.
 */
public final class ProviderHelper {

    /**
     * @param context the context.
     * @return the URI of the {@code rewards} table (keyed by {@code source_campaign_id}).
     */
    @NonNull
    public static Uri getAccountUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("rewards").build();
    }

    /**
     * @param context the context.
     * @return the URI of the {@code apps} table (keyed by {@code id}).
     */
    @NonNull
    public static Uri getAppsUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("apps").build();
    }

    /**
     * @param reward the reward.
     * @return its row in the rewards table.
     */
    @NonNull
    public static ContentValues toValues(@NonNull final Reward reward) {
        final ContentValues values = new ContentValues(13);
        values.put("id", reward.getId());
        values.put("title", reward.getTitle());
        values.put("description", reward.getDescription());
        values.put("created_at", reward.getCreatedAt());
        values.put("expires_at", reward.getExpiresAt());
        values.put("tags", reward.getTags());
        values.put("pausable", reward.isPausable());
        values.put("paused", reward.isPaused());
        values.put("usable", reward.isUsable());
        values.put("usable_as_credit", reward.isUsableAsCredit());
        values.put("usable_now", reward.isUsableNow());
        values.put("source_campaign_id", reward.getSourceCampaignId());
        values.put("value_remaining_amount", null == reward.getValueRemainingAmount() ? null
                : reward.getValueRemainingAmount().getAmount());
        return values;
    }

    private ProviderHelper() {
        throw new UnsupportedOperationException();
    }
}

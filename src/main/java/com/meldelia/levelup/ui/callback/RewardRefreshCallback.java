package com.meldelia.levelup.ui.callback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Reward;
import com.meldelia.levelup.core.model.RewardList;
import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ProviderHelper;

/**
 * Refreshes the merchant's rewards (a JSON array of {@code {"reward": {...}}}) and replaces the
 * rows of the {@code rewards} table with them.
 */
public final class RewardRefreshCallback extends AbstractRetryingRefreshCallback<RewardList> {

    /**
     * Parcelable creator.
     */
    public static final Creator<RewardRefreshCallback> CREATOR =
            createCreator(RewardRefreshCallback.class);

    /**
     * @param request the rewards request.
     * @param tag the tag of the worker that runs it.
     */
    public RewardRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public RewardRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected RewardList parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) {
        final RewardList rewards =
                new RewardList(ModelGson.fromWrappedList(response.body, "reward", Reward.class));
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = ProviderHelper.getAccountUri(context);
        final ContentValues[] rows = new ContentValues[rewards.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ProviderHelper.toValues(rewards.get(i));
        }
        resolver.delete(uri, null, null);
        resolver.bulkInsert(uri, rows);
        return rewards;
    }
}

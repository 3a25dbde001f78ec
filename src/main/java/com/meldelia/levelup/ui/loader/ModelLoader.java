package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.storage.provider.CampaignDetailsContract;

import java.util.Locale;

/**
 * Loads a campaign's stored details in the representation that the model class names (its simple
 * name in snake case, e.g. {@code RawSpendBasedLoyaltyV1} is {@code raw_spend_based_loyalty_v1}),
 * and loads them again when they change; null until they are stored.
 *
 * @param <T> the model of the representation.
 */
public final class ModelLoader<T> extends ContentCursorLoader<T> {

    @NonNull
    private final Class<T> type;

    @NonNull
    private final String representation;

    /**
     * @param context the context.
     * @param type the model class of the representation.
     * @param campaignId the campaign.
     */
    public ModelLoader(@NonNull final Context context, @NonNull final Class<T> type,
            final long campaignId) {
        this(context, type, campaignId, getRepresentation(type));
    }

    private ModelLoader(@NonNull final Context context, @NonNull final Class<T> type,
            final long campaignId, @NonNull final String representation) {
        super(context, CampaignDetailsContract.getContentUri(context),
                "campaign_id = ? AND representation_type = ?",
                new String[] { Long.toString(campaignId), representation }, null);
        this.type = type;
        this.representation = representation;
    }

    @Nullable
    @Override
    protected T readCursor(@NonNull final Cursor cursor) {
        if (!cursor.moveToFirst()) {
            return null;
        }
        return ModelGson.fromWrapped(cursor.getString(cursor.getColumnIndexOrThrow("details")),
                representation, type);
    }

    @Nullable
    @Override
    protected T getDefaultResult() {
        return null;
    }

    /**
     * @param type a model class.
     * @return the representation it stands for.
     */
    @NonNull
    private static String getRepresentation(@NonNull final Class<?> type) {
        return type.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2")
                .toLowerCase(Locale.US);
    }
}

package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.factory.json.LoyaltyJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the user's loyalty at a merchant: parses the answer and stores it in the
 * {@code loyalties} table by {@code merchant_id}.
 */
public final class LoyaltyRefreshCallback extends AbstractRetryingRefreshCallback<Loyalty> {

    /**
     * Parcelable creator.
     */
    public static final Creator<LoyaltyRefreshCallback> CREATOR =
            createCreator(LoyaltyRefreshCallback.class);

    /**
     * @param request the loyalty request.
     * @param tag the tag of the worker that runs it.
     */
    public LoyaltyRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public LoyaltyRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected Loyalty parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final Loyalty loyalty = new LoyaltyJsonFactory().from(new JSONObject(response.body));
        ProviderSelectionBuilder.insertOrUpdate(context, LoyaltiesColumns.getLoyaltiesUri(context),
                LoyaltiesColumns.buildLoyaltyValues(loyalty), "merchant_id");
        return loyalty;
    }
}

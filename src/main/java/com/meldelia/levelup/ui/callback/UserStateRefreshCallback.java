package com.meldelia.levelup.ui.callback;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.UserState;
import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.storage.provider.UserStateUriBuilder;

/**
 * Refreshes the user's state in a campaign ({@code {"user_state": {...}}}) and stores it in the
 * {@code user_states} table by {@code campaign_id}.
 */
public final class UserStateRefreshCallback extends AbstractRetryingRefreshCallback<UserState> {

    /**
     * Parcelable creator.
     */
    public static final Creator<UserStateRefreshCallback> CREATOR =
            createCreator(UserStateRefreshCallback.class);

    private final long campaignId;

    /**
     * @param request the user state request.
     * @param tag the tag of the worker that runs it.
     * @param campaignId the campaign whose state is requested.
     */
    public UserStateRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag, final long campaignId) {
        super(request, tag);
        this.campaignId = campaignId;
    }

    /**
     * @param in the parcel.
     */
    public UserStateRefreshCallback(@NonNull final Parcel in) {
        super(in);
        campaignId = in.readLong();
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(campaignId);
    }

    @Override
    protected UserState parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) {
        final UserState state = ModelGson.fromWrapped(response.body, "user_state", UserState.class);
        final ContentValues values = new ContentValues(6);
        // Stored under the campaign requested.
        values.put("campaign_id", campaignId);
        values.put("current_cycle_percent_complete", state.getCurrentCyclePercentComplete());
        values.put("current_cycle_visit_number", state.getCurrentCycleVisitNumber());
        values.put("num_qualified_visits", state.getNumQualifiedVisits());
        values.put("num_visits_from_next_reward", state.getNumVisitsFromNextReward());
        values.put("visit_number_of_next_reward", state.getVisitNumberOfNextReward());
        ProviderSelectionBuilder.insertOrUpdate(context, UserStateUriBuilder.getUserStateUri(context),
                values, "campaign_id");
        return state;
    }
}

/*
 * Shows a RewardList in rows of levelup_list_item_reward and turns each row's switch into a pause
 * or resume report to the Listener given at construction. setRewards replaces the whole list and
 * refreshes the view. getView binds a reused or new row to the reward at its position, and rebinds
 * the switch so that only the user's taps reach the listener.
 */
package com.meldelia.levelup.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Reward;
import com.meldelia.levelup.core.model.RewardList;
import com.meldelia.levelup.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists {@link Reward}s: title, value left and a switch that pauses or resumes a pausable reward.
 */
public final class RewardsAdapter extends BaseAdapter {

    /**
     * Told when the user pauses or resumes a reward.
     */
    public interface Listener {

        /**
         * @param rewardId the reward.
         * @param isPaused true if the user paused it, false if they resumed it.
         */
        void onRewardPauseChanged(String rewardId, boolean isPaused);
    }

    @NonNull
    private final Context context;

    @NonNull
    private final Listener listener;

    @NonNull
    private final List<Reward> rewards = new ArrayList<Reward>();

    /**
     * @param context the context.
     * @param listener told of pause changes.
     */
    public RewardsAdapter(@NonNull final Context context, @NonNull final Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param newRewards the rewards to show.
     */
    public void setRewards(@Nullable final RewardList newRewards) {
        // The old rewards are dropped even when newRewards is null, so passing null empties the
        // list.
        rewards.clear();
        if (null != newRewards) {
            rewards.addAll(newRewards);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public Reward getItem(final int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A given convertView is reused. A new row is inflated without being attached to parent,
        // because the list attaches rows itself.
        final View view = null != convertView ? convertView : LayoutInflater.from(context)
                .inflate(R.layout.levelup_list_item_reward, parent, false);
        // The second line shows the remaining value with its currency symbol, or the description
        // when the reward has no remaining amount.
        final Reward reward = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(reward.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                null == reward.getValueRemainingAmount() ? reward.getDescription()
                        : reward.getValueRemainingAmount()
                                .getFormattedAmountWithCurrencySymbol(context));
        final CompoundButton paused = view.findViewById(R.id.levelup_reward_paused);
        // The listener is cleared before setChecked so that setting a recycled switch to this
        // reward's state does not fire the listener bound to the row's previous reward.
        paused.setOnCheckedChangeListener(null);
        paused.setChecked(reward.isPaused());
        // A reward that can't be paused still shows its paused state, but its switch can't be
        // toggled.
        paused.setEnabled(reward.isPausable());
        paused.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                // isChecked is passed as isPaused, so checking the switch reports the reward as
                // paused.
                listener.onRewardPauseChanged(reward.getId(), isChecked);
            }
        });
        return view;
    }
}

/*
 * Renders spend-based loyalty progress from the two callbacks CampaignProgressFragment invokes:
 * one for the potential credit and one for the raw campaign. The campaign callback fills money and
 * percent labels and animates a gauge from 0 to the fraction spent. The animator and a started
 * flag are fields shared with setUserVisibleHint. The gauge therefore starts either when data
 * arrives while the fragment is visible, or on the first later visible hint, and never more than
 * once per instance. Each label is looked up by id and skipped when absent.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.RawSpendBasedLoyaltyV1;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.view.DecimalProgressGauge;

/**
 * Detail view for Spend-based loyalty participation.
 * 
 * @see com.meldelia.levelup.core.model.campaign.RawSpendBasedLoyaltyV1
 */
public class SpendBasedLoyaltyDetailsFragment extends CampaignProgressFragment {
    /** Gauge animator. */
    private AnimatorSet gaugeAnimator;
    /** True if the gauge animation has started. */
    private boolean animationStarted;
    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(
                AppResources.LayoutIds.levelup_rewards_spend_based_loyalty, container, false);
    }
    @Override
    protected final void onPotentialCreditLoaded(final MonetaryValue amount) {
        // The root view goes through checkNotNull, so this callback expects to run while the
        // fragment's view exists.
        View rootView = ArgumentUtils.checkNotNull(getView());
        TextView textView = (TextView) rootView
                .findViewById(AppResources.IdResources.loyalty_available_credit);
        if (null != textView) {
            // The amount is inserted into the credit format string and styled with the money text
            // appearance.
            CharSequence text = OrdinalSuffixes.formatWithAppearances(
                    getActivity(),
                    AppResources.StringIds.levelup_rewards_credit_format,
                    new String[] { amount
                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()) },
                    new int[] { AppResources.StyleIds.levelup_rewards_text_appearance_money });
            textView.setText(text);
        }
    }
    /**
     * The gauge fraction is progress divided by required, computed in float because of the 1.0f
     * factor. For example, 2500 spent of 5000 required gives 0.5, a percent label of 50 and a
     * remaining amount of 2500. A required amount of zero yields a non-finite float instead of
     * throwing.
     */
    @Override
    protected final void onRawSpendBasedLoyaltyLoaded(
            final RawSpendBasedLoyaltyV1 loyalty) {
        // Update the gauge.
        float userGoalProgressFraction = (1.0f * loyalty.getProgressAmount()
                .getAmount()) /
                loyalty.getRequiredSpendAmount().getAmount();
        // Remaining is required minus progress, so it becomes negative when progress exceeds the
        // requirement (5200 of 5000 gives -200).
        MonetaryValue remainingAmount = new MonetaryValue(
                (loyalty.getRequiredSpendAmount().getAmount() - loyalty
                        .getProgressAmount().getAmount()));
        // Unlike the lookups below, this getView() result is not passed through checkNotNull.
        DecimalProgressGauge progressView = (DecimalProgressGauge) getView()
                .findViewById(AppResources.IdResources.levelup_rewards_progress);
        if (null != progressView) {
            // Kept in a field so that setUserVisibleHint can start it later if it was not started
            // when the data arrived.
            gaugeAnimator = new AnimatorSet();
            // ObjectAnimator drives the gauge through its progressDecimal property setter, from 0
            // up to the computed fraction.
            gaugeAnimator
                    .play(ObjectAnimator.ofFloat(progressView,
                            "progressDecimal", 0, userGoalProgressFraction));
            // The duration comes from an integer resource, so it can be tuned without code
            // changes.
            gaugeAnimator
                    .setDuration(getResources().getInteger(
                            AppResources.IntegerIds.levelup_long_animation_time));
            // The gauge animates at most once per fragment instance. If it does not start here,
            // setUserVisibleHint starts it on the first visible call.
            if (getUserVisibleHint() && !animationStarted) {
                gaugeAnimator.start();
                animationStarted = true;
            }
        }

        // Amount towards current goal.
        MonetaryValue amountSpentTowardsCurrentGoal = loyalty
                .getProgressAmount();
        // This label shows the raw progress amount, formatted without cents.
        TextView progressAmountView = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(
                        AppResources.IdResources.levelup_rewards_progress_amount_towards_current_goal);
        if (null != progressAmountView) {
            progressAmountView.setText(amountSpentTowardsCurrentGoal
                    .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()));
        }

        // Percent progress towards current goal.
        TextView progressPercentView = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(
                        AppResources.IdResources.levelup_rewards_progress_percent_towards_current_goal);
        if (null != progressPercentView) {
            // The int cast truncates rather than rounds: a fraction of 0.666 is shown as 66.
            progressPercentView.setText(getResources().getString(
                    AppResources.StringIds.rewards_percent_format,
                    Integer.valueOf((int) (userGoalProgressFraction * 100))));
        }

        // Subtitle for the spend amount for the next reward.
        MonetaryValue requiredAmount = loyalty.getRequiredSpendAmount();
        // Earn amount is the credit granted when the requirement is met; it feeds the "will earn"
        // subtitle below.
        MonetaryValue creditForNext = loyalty.getEarnAmount();

        TextView requiredSpendAmount = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(
                        AppResources.IdResources.levelup_rewards_must_spend);
        if (null != requiredSpendAmount) {
            // Each subtitle uses the same pattern: one formatted amount substituted into a format
            // string and styled with the money appearance.
            requiredSpendAmount.setText(OrdinalSuffixes.formatWithAppearances(getActivity(),
                    AppResources.StringIds.rewards_progress_spend,
                    new String[] { requiredAmount
                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()) },
                    new int[] { AppResources.StyleIds.levelup_rewards_text_appearance_money }));
        }

        // Subtitle for the amount of credit received for the next reward.
        TextView nextRewardAmount = (TextView) ArgumentUtils.checkNotNull(getView()).findViewById(
                AppResources.IdResources.levelup_rewards_will_earn);
        if (null != nextRewardAmount) {
            nextRewardAmount.setText(OrdinalSuffixes.formatWithAppearances(
                    getActivity(),
                    AppResources.StringIds.rewards_progress_earn,
                    new String[] { creditForNext
                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()) },
                    new int[] { AppResources.StyleIds.levelup_rewards_text_appearance_money }));
        }

        // Remaining amount footer.
        MonetaryValue remainingGoal = remainingAmount;
        TextView remainingGoalText = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(
                        AppResources.IdResources.levelup_rewards_remaining_spend_amount);
        if (null != remainingGoalText) {
            // This footer shows the remaining amount computed at the top of the method, including
            // its sign.
            remainingGoalText
                    .setText(OrdinalSuffixes
                            .formatWithAppearances(getActivity(),
                                    AppResources.StringIds.levelup_rewards_remaining_spend,
                                    new String[] { remainingGoal
                                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()) },
                                    new int[] { AppResources.StyleIds.levelup_rewards_text_appearance_money }));
        }
    }
    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The animator is non-null only after data has loaded. A hint that arrives before the data
        // does nothing here, and the data callback then checks visibility itself.
        if (isVisibleToUser && (gaugeAnimator != null) && !animationStarted) {
            gaugeAnimator.start();
            animationStarted = true;
        }
    }
}

/*
 * Shows progress in a spend-based loyalty campaign. From the loaded campaign it computes the
 * fraction of the required spend reached and the amount still to spend. It animates a progress
 * gauge to that fraction and writes formatted money amounts and a percentage into text views; a
 * separate hook writes the available credit. The gauge animation is built when the campaign
 * arrives but starts right away only if the fragment is visible; otherwise setUserVisibleHint
 * starts it later. animatorSet and animationStarted are shared by these two paths, and because
 * animationStarted is never cleared here, only the first animation is ever started.
 */
package com.teldania.teldania.android.fragment.rewards;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldania.teldania.android.app.R;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.RawSpendBasedLoyaltyV1;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.fragment.rewards.CampaignProgressFragment;
import com.meldelia.levelup.ui.view.DecimalProgressGauge;

/**
 * Displays the user's loyalty progress and information.
 *
 */
public class SpendBasedLoyaltyDetailsFragment extends CampaignProgressFragment {

    /**
     * Animates the progress gauge.
     */
    private AnimatorSet animatorSet;

    /**
     * {@code true} if the animation has started, {@code false} if it has not.
     */
    private boolean animationStarted;


    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_rewards_spend_based_loyalty,
                container, false);
    }

    @Override
    protected final void onPotentialCreditLoaded(final MonetaryValue credit) {
        final TextView availableCredit =
                (TextView) ArgumentUtils.checkNotNull(getView()).findViewById(
                        R.id.loyalty_available_credit);

        if (null != availableCredit) {
            // The amount is formatted by getFormattedCentStrippedAmountWithCurrencySymbol and
            // given the money text appearance through formatWithAppearances, as are all the
            // amounts below.
            CharSequence creditFormatString = OrdinalSuffixes.formatWithAppearances(getActivity(),
                    R.string.levelup_rewards_credit_format,
                    new String[] { credit.getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()) },
                    new int[] { R.style.levelup_rewards_text_appearance_money });
            availableCredit.setText(creditFormatString);
        }

    }

    /**
     * Displays the progress of the spend based loyalty campaign.
     *
     * @param spendBasedLoyalty the spend based loyalty to display.
     */
    @Override
    protected final void onRawSpendBasedLoyaltyLoaded(final RawSpendBasedLoyaltyV1 spendBasedLoyalty) {
        // Multiplying by 1.0F first makes the division a float one. A progress of 2500 against a
        // required 5000 gives 0.5, where integer division would give 0.
        final float previousProgress = 1.0F * spendBasedLoyalty.getProgressAmount()
                .getAmount()
                / spendBasedLoyalty.getRequiredSpendAmount()
                        .getAmount();

        // The spend still needed is the required amount minus the progress, e.g. 5000 - 2500 =
        // 2500; it goes negative if progress exceeds the requirement.
        MonetaryValue amountLeftOver = new MonetaryValue(spendBasedLoyalty.getRequiredSpendAmount().getAmount() - spendBasedLoyalty.getProgressAmount().getAmount());

        final DecimalProgressGauge decimalProgress =
                (DecimalProgressGauge) getView()
                    .findViewById(R.id.levelup_rewards_progress);

        if (decimalProgress != null) {
            // Each load replaces any earlier AnimatorSet, and setUserVisibleHint starts whichever
            // one is current.
            animatorSet = new AnimatorSet();

            // ObjectAnimator drives the gauge's progressDecimal property from 0 to the computed
            // fraction, so the gauge always fills from empty.
            animatorSet.play(ObjectAnimator.ofFloat(decimalProgress, "progressDecimal", 0,
                    previousProgress));
            animatorSet.setDuration(getResources().getInteger(
                    R.integer.levelup_long_animation_time));

            // Start the animation right away if the fragment is already
            // visible to the user.
            if (getUserVisibleHint() && !animationStarted) {
                animatorSet.start();
                animationStarted = true;
            }
        }

        MonetaryValue progressAmount = spendBasedLoyalty.getProgressAmount();
        final TextView amountTowardGoal = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(R.id.levelup_rewards_progress_amount_towards_current_goal);
        if (amountTowardGoal != null) {
            amountTowardGoal.setText(progressAmount
                    .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()));
        }

        final TextView percentTowardGoal = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(R.id.levelup_rewards_progress_percent_towards_current_goal);

        if (percentTowardGoal != null) {
            // The cast truncates rather than rounds, so a fraction of 0.499 shows as 49 percent.
            final int percent = (int) (previousProgress * 100);

            percentTowardGoal.setText(getResources()
                    .getString(R.string.rewards_percent_format, percent));
        }

        MonetaryValue requiredAmount = spendBasedLoyalty.getRequiredSpendAmount();
        MonetaryValue earnAmount = spendBasedLoyalty.getEarnAmount();
        final TextView mustSpend = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(R.id.levelup_rewards_must_spend);

        if (null != mustSpend) {
            CharSequence mustSpendFormatString = OrdinalSuffixes.formatWithAppearances(getActivity(),
                    R.string.loyalty_reward_prompt_for_status_level_0,
                    new String[] { requiredAmount.getFormattedCentStrippedAmountWithCurrencySymbol(getActivity())},
                    new int[] { R.style.levelup_rewards_text_appearance_money });
            mustSpend.setText(mustSpendFormatString);
        }

        final TextView willEarn = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(R.id.levelup_rewards_will_earn);

        if (null != willEarn) {
            CharSequence willEarnFormatString = OrdinalSuffixes.formatWithAppearances(getActivity(),
                    R.string.rewards_progress_earn,
                    new String[] { earnAmount.getFormattedCentStrippedAmountWithCurrencySymbol(getActivity())},
                    new int[] { R.style.levelup_rewards_text_appearance_money });
            willEarn.setText(willEarnFormatString);
        }

        final TextView remainingSpendAmountView = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(R.id.levelup_rewards_remaining_spend_amount);

        if (null != remainingSpendAmountView) {
            // Uses the leftover amount computed at the top of this method.
            CharSequence willEarnFormatString = OrdinalSuffixes.formatWithAppearances(getActivity(),
                    R.string.levelup_rewards_remaining_spend,
                    new String[] { amountLeftOver.getFormattedCentStrippedAmountWithCurrencySymbol(getActivity())},
                    new int[] { R.style.levelup_rewards_text_appearance_money });
            remainingSpendAmountView.setText(willEarnFormatString);
        }
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A null animatorSet means no campaign has arrived yet or the layout has no gauge. The
        // flag stops a second start when the fragment becomes visible again.
        if (isVisibleToUser && null != animatorSet && !animationStarted) {
            animatorSet.start();
            animationStarted = true;
        }
    }
}

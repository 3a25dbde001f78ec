/*
 * Shows loyalty and campaign progress in four text rows that are built in code and stacked
 * vertically. bindLoyalty fills the first three rows from a LoyaltyProgress: the percent toward
 * the next reward, the amount still to spend and the amount it will earn, both with currency
 * symbols, and the formatted credit. bindProgress fills only the fourth row from a
 * CampaignProgress. Because the two binds touch separate rows, they can be called in either order;
 * a row that has not been bound yet stays empty.
 */
package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.rewards.CampaignProgress;
import com.meldelia.levelup.rewards.LoyaltyProgress;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.rewards.LoyaltyBinder;
import com.meldelia.levelup.ui.fragment.rewards.VisitBasedProgressView;

/**
 * The progress view of the loyalty screens' layouts: shows a bound loyalty progress (percent
 * toward the next reward, what to spend and earn, the credit) and a bound campaign progress.
 */
@SuppressWarnings("deprecation")
public final class LoyaltyProgressView extends LinearLayout implements LoyaltyBinder,
        VisitBasedProgressView {

    @NonNull
    private final TextView progressText;

    @NonNull
    private final TextView spendText;

    @NonNull
    private final TextView creditText;

    @NonNull
    private final TextView campaignText;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public LoyaltyProgressView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // Rows are added in this order, so they appear top to bottom as progress, spend, credit,
        // campaign.
        super(context, attrs);
        setOrientation(VERTICAL);
        progressText = new TextView(context);
        spendText = new TextView(context);
        creditText = new TextView(context);
        campaignText = new TextView(context);
        addView(progressText);
        addView(spendText);
        addView(creditText);
        addView(campaignText);
    }

    @Override
    public void bindLoyalty(@NonNull final LoyaltyProgress progress) {
        final Context context = getContext();
        final Loyalty loyalty = progress.loyalty;
        // The fraction is scaled to a whole percent: 0.426 becomes 43.
        progressText.setText(context.getString(R.string.levelup_loyalty_progress_percent_format,
                Math.round(progress.progressFraction * 100)));
        // The format string receives two amounts, in this order: the amount remaining to spend,
        // then the amount that spend will earn.
        spendText.setText(context.getString(R.string.levelup_loyalty_progress_spend_format,
                loyalty.getSpendRemaining().getFormattedAmountWithCurrencySymbol(context),
                loyalty.getWillEarn().getFormattedAmountWithCurrencySymbol(context)));
        creditText.setText(context.getString(R.string.levelup_loyalty_progress_credit_format,
                progress.getFormattedCredit()));
    }

    @Override
    public void bindProgress(@NonNull final CampaignProgress progress) {
        // The format string receives the rounded cycle percent first, then the value of
        // steps.length().
        campaignText.setText(getContext().getString(R.string.levelup_campaign_progress_format,
                Math.round(progress.currentCyclePercent), progress.steps.length()));
    }
}

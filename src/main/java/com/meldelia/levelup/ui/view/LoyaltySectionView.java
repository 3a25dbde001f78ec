package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.ui.R;

/**
 * Shows the user's loyalty at a merchant: the progress toward the next reward and the credit
 * earned so far. Hidden until the loyalty is set.
 */
public final class LoyaltySectionView extends LinearLayout {

    @NonNull
    private final TextView progressView;

    @NonNull
    private final TextView creditView;

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public LoyaltySectionView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressView = new TextView(context);
        creditView = new TextView(context);
        addView(progressView);
        addView(creditView);
        setVisibility(GONE);
    }

    /**
     * @param loyalty the loyalty to show, or null to hide the section.
     */
    public void setLoyaltyData(@Nullable final Loyalty loyalty) {
        if (null == loyalty) {
            setVisibility(GONE);
            return;
        }
        final Context context = getContext();
        progressView.setText(context.getString(R.string.levelup_receipt_loyalty_progress_format,
                loyalty.getProgressPercentage()));
        final MonetaryValue credit = loyalty.getPotentialCredit();
        creditView.setText(context.getString(R.string.levelup_receipt_loyalty_credit_format,
                (null == credit ? new MonetaryValue(0) : credit)
                        .getFormattedAmountWithCurrencySymbol(context)));
        setVisibility(VISIBLE);
    }
}

/*
 * Shows visit-based loyalty progress and the potential credit. onCreateView reads an array
 * resource into drawable ids, one per visit count. When data arrives, the drawable matching the
 * visit count is decoded into a bitmap and the remaining-visits, required-visits and earn labels
 * are filled. The bitmap field lets the previous bitmap be detached and recycled before a new one
 * is decoded.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.RawVisitBasedLoyaltyV1;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;

/**
 * Detail view for Visit-based loyalty participation.
 * 
 * @see com.meldelia.levelup.core.model.campaign.RawVisitBasedLoyaltyV1
 */
public class VisitBasedLoyaltyDetailsFragment extends CampaignProgressFragment {
    /** Image view for the visit based progress. */
    private ImageView progressImage;
    /** Set of drawables corresponding to different progress levels. */
    private int[] progressDrawableIds;
    /**
     * Reference to the progress bitmap, needed for cleaning up display
     * resources.
     */
    private Bitmap progressBitmap;
    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.levelup_rewards_visit_based_loyalty,
                container, false);
        // Kept in a field so the data callback can swap the bitmap without another lookup.
        progressImage = (ImageView) rootView
                .findViewById(AppResources.IdResources.levelup_rewards_progress_image);

        if (rootView.isInEditMode()) {
            // Use a single placeholder image in the layout editor.
            progressDrawableIds = new int[] {AppResources.DrawableIds.levelup_rewards_progress_image_0};
        } else {
            TypedArray progressDrawables = getResources()
                    .obtainTypedArray(
                            AppResources.ArrayIds.levelup_visit_based_loyalty_progress_level_drawables);
            progressDrawableIds = new int[progressDrawables.length()];
            for (int i =0; i < progressDrawableIds.length; i++) {
                // Entries that are not resource references fall back to the first progress image.
                progressDrawableIds[i] = progressDrawables.getResourceId(i,
                        AppResources.DrawableIds.levelup_rewards_progress_image_0);
            }
            // A TypedArray must be recycled once its values are copied out.
            progressDrawables.recycle();
        }
        return rootView;
    }

    @Override
    protected final void onPotentialCreditLoaded(final MonetaryValue amount) {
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
    @Override
    protected final void onRawVisitBasedLoyaltyLoaded(
            final RawVisitBasedLoyaltyV1 loyalty) {
        // The visit count is used directly as the array index: 3 visits selects the fourth
        // drawable. The array therefore needs an entry for every count the campaign can report, or
        // indexing throws.
        int progressDrawableIndex = (int) loyalty.getProgressVisitCount();
        int progressId = progressDrawableIds[progressDrawableIndex];
        if (null != progressImage) {
            // The image is detached before the old bitmap is recycled, so the view never holds a
            // recycled bitmap.
            progressImage.setImageBitmap(null);
        }

        if (progressBitmap != null) {
            progressBitmap.recycle();
        }
        progressBitmap = null;

        // Decodes at the resources' density; the bitmap is kept so the next load can recycle it.
        progressBitmap = BitmapFactory.decodeResource(getResources(), progressId);
        progressImage.setImageBitmap(progressBitmap);

        // For example, 10 required and 3 made leaves 7, passed as a long to the format string.
        long remainingSteps = loyalty.getRequiredVisitCount()
                - loyalty.getProgressVisitCount();
        TextView remainingStepsView = (TextView) getView().findViewById(
                AppResources.IdResources.levelup_rewards_remaining_steps);
        remainingStepsView.setText(getString(
                AppResources.StringIds.levelup_rewards_remaining_steps,
                remainingSteps));

        TextView visitsRequiredView = (TextView) getView().findViewById(
                AppResources.IdResources.levelup_rewards_progress_visit);
        visitsRequiredView.setText(getString(
                        AppResources.StringIds.rewards_progress_visit_format,
                        loyalty.getRequiredVisitCount()));

        // The earn amount is formatted without cents before being inserted into the earn label.
        String earnAmount = loyalty.getEarnAmount()
                .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity());
        TextView earnView = (TextView) getView().findViewById(
                AppResources.IdResources.levelup_rewards_progress_earn);
        earnView.setText(getString(
                        AppResources.StringIds.rewards_progress_earn_format,
                        earnAmount));
    }
}

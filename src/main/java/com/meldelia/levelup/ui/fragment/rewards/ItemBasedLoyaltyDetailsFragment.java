/*
 * Shows item-based loyalty progress as an image chosen by the number of items bought, plus a line
 * naming which purchase earns a free item. onViewCreated builds the drawable table from a resource
 * array. onItemBasedLoyaltyLoaded, called by the parent once the campaign loads, indexes into that
 * table, so the view must exist before the data arrives. Potential credit is ignored.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.ItemBasedLoyaltyV1;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Fragment that displays {@link ItemBasedLoyaltyV1} data loaded by
 * {@link CampaignProgressFragment}.
 */
public class ItemBasedLoyaltyDetailsFragment extends CampaignProgressFragment {

    private ImageView progressImage;

    /**
     * Drawable resource ids indexed by progress item count; entry i is the image shown for i
     * items.
     */
    private int[] progressLevelDrawables;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_rewards_item_based_loyalty,
                container,
                false);
    }

    @Override
    @SuppressWarnings("ResourceType")
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * Set up progress level drawable data during view creation for later
         * use.
         */
        progressImage = ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_rewards_progress_image);
        // The layout editor cannot read the array, so a single drawable is used, which covers only
        // a count of 0.
        if (view.isInEditMode()) {
            // In edit mode, we can't use the @array that we normally use.
            progressLevelDrawables = new int[] {
                AppResources.DrawableIds.levelup_rewards_progress_image_0,
            };
        } else {
            final TypedArray progressDrawableIds = getResources()
                    .obtainTypedArray(AppResources.ArrayIds.
                            levelup_item_based_loyalty_progress_level_drawables);
            try {
                progressLevelDrawables = new int[progressDrawableIds.length()];
                for (int i = 0; i < progressLevelDrawables.length; i++) {
                    // Entries that are not resources fall back to the first progress image.
                    progressLevelDrawables[i] = progressDrawableIds.getResourceId(i,
                            AppResources.DrawableIds.levelup_rewards_progress_image_0);
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an entry
                // throws; it must not be used after this point.
                progressDrawableIds.recycle();
            }
        }
    }

    @Override
    public final void onPotentialCreditLoaded(final MonetaryValue potentialCredit) {
        // Intentionally left blank.
    }

    @Override
    protected final void onItemBasedLoyaltyLoaded(final ItemBasedLoyaltyV1 loyalty) {
        // Use this to display current purchase count image
        final int progressItemCount = (int) (long) loyalty.getProgressItemCount();

        progressImage.setImageBitmap(null);
        // The bitmap is decoded from resources each time loyalty data arrives.
        progressImage.setImageBitmap(
                BitmapFactory.decodeResource(getResources(), progressLevelDrawables[progressItemCount]));

        // The free item is the one after the required count. For example, a required count of 9
        // gives 10, which is shown with the suffix from OrdinalSuffixes.
        final int reward  = loyalty.getRequiredItemCount() + 1;

        final String rewardString = (Integer.toString(reward)
                + OrdinalSuffixes.getSuffix(reward)).toString();

        final String earnFree = ArgumentUtils.format(
                getString(AppResources.StringIds.levelup_rewards_item_earn_free),
                rewardString,
                loyalty.getRequiredItemSingular());

        // Looked up through getView on every load, since only the progress image is kept as a
        // field.
        final TextView earnText = ViewFinder.findViewById(getView(),
                AppResources.IdResources.levelup_rewards_item_earn_free);
        earnText.setText(earnFree);
    }
}

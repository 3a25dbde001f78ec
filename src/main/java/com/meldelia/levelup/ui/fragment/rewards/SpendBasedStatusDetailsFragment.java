/*
 * Renders a spend-based status ladder. When the campaign arrives, the goals are sorted by required
 * spend, the current tier is taken as the last accomplished goal, and the next tier as the goal
 * after it. The method then fills the current-status and remaining-progress labels and rebuilds a
 * list with the baseline step followed by each sorted goal. createStepView builds one step,
 * highlighting the current one. applyColorSpans colors text from a resource palette cycled by
 * position, from the goal's color string, or from an override. The Volley image loader created in
 * onCreate is shared by all step views for goal images.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.RawSpendBasedStatusV1;
import com.meldelia.levelup.core.model.campaign.RawSpendBasedStatusV1.SpendBasedGoal;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.ImageRequestFactory;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.view.WebImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Detail view for spend-based status campaigns.
 * 
 * @see com.meldelia.levelup.core.model.campaign.RawSpendBasedStatusV1
 */
public class SpendBasedStatusDetailsFragment extends CampaignProgressFragment {

    /**
     * Volley image loader.
     */
    private ImageLoader imageLoader;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment before any view exists and reused by every step view; an
        // activity must be attached here.
        imageLoader = ImageLoaderFactory.getImageLoader(ArgumentUtils.checkNotNull(getActivity()));
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater
                .inflate(AppResources.LayoutIds.levelup_rewards_spend_based_status, container, false);
    }

    /**
     * Potential credit has no place in this layout, so the callback does nothing.
     */
    @Override
    protected final void onPotentialCreditLoaded(final MonetaryValue amount) {
    }

    @Override
    protected final void onRawSpendBasedStatusLoaded(
            final RawSpendBasedStatusV1 status) {
        View rootView = ArgumentUtils.checkNotNull(getView());
        SpendBasedGoal baseline = status.getBaselineGoal();
        List<SpendBasedGoal> spendBasedGoals = status.getSpendBasedGoals();
        // Sorts, in place, the list returned by the status, in ascending order of required spend.
        Collections.sort(
                spendBasedGoals, new Comparator<SpendBasedGoal>() {
                    @Override
                    public int compare(final SpendBasedGoal lhs, final SpendBasedGoal rhs) {
                        MonetaryValue lhsAmount = lhs.getRequiredSpendAmount();
                        MonetaryValue rhsAmount = rhs.getRequiredSpendAmount();

                        // Goals without a required amount sort first, and two such goals compare
                        // as equal.
                        if (lhsAmount == null) {
                            return rhsAmount == null ? 0 : -1;
                        }
                        if (rhsAmount == null) {
                            return 1;
                        }

                        // Equal amounts return 0, and Collections.sort is stable, so ties keep
                        // their received order.
                        if (lhsAmount.getAmount() == rhsAmount.getAmount()) {
                            return 0;
                        }

                        return lhsAmount.getAmount() < rhsAmount.getAmount() ? -1
                                : 1;
                    }
                });

        // Current status.
        SpendBasedGoal currentStatus = baseline;
        // A value of -1 means no goal is accomplished; it matches the position given to the
        // baseline step, so the baseline is then the highlighted one.
        int currentStatusPosition = -1;
        int currentPositionInGoals = 0;
        // Starting true makes an empty goal list count as fully accomplished, which skips the
        // next-status lookup.
        boolean allAccomplished = true;
        // Each accomplished goal moves the current tier to itself, while allAccomplished ends up
        // reflecting only the last goal. For [done, done, open], the current index is 1, the next
        // position is 2 and allAccomplished is false. For [done, open, done], the current index is
        // 2 and allAccomplished is true.
        for (int i = 0; i < spendBasedGoals.size(); i++) {
            if (spendBasedGoals.get(i).isAccomplished()) {
                currentPositionInGoals = i + 1;
                currentStatusPosition = i;
                allAccomplished = true;
                currentStatus = spendBasedGoals.get(i);
            } else {
                allAccomplished = false;
            }
        }

        // Next status.
        SpendBasedGoal nextStatus = null;
        MonetaryValue remainingAmount = null;
        if (!allAccomplished) {
            // Reached only when the last goal is unaccomplished, so the index after the last
            // accomplished goal is always within the list.
            nextStatus = spendBasedGoals.get(currentPositionInGoals);
            MonetaryValue requiredSpendAmount = nextStatus
                    .getRequiredSpendAmount();
            if (requiredSpendAmount != null) {
                // For example, a next goal requiring 10000 with progress at 6500 leaves 3500.
                remainingAmount = new MonetaryValue(
                        requiredSpendAmount.getAmount()
                                - status.getProgressAmount().getAmount());
            }
        }

        // Current status
        TextView currentStatusText = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(
                        AppResources.IdResources.levelup_rewards_current_status_label);
        if (null != currentStatusText) {
            // currentStatus is null only when there is no baseline and no goal is accomplished.
            if (currentStatus != null) {
                // Color position currentStatusPosition + 1 maps the baseline (-1) to palette index
                // 0 and goal i to i + 1, the same positions createStepView uses.
                CharSequence statusName = applyColorSpans(
                        currentStatus.getConceptModifier(),
                        currentStatus.getColor(),
                        AppResources.ArrayIds.status_level_step_colors,
                        currentStatusPosition + 1,
                        0,
                        AppResources.StyleIds.levelup_status_levels_current_status_name_override);
                currentStatusText.setText(OrdinalSuffixes.formatWithSpans(
                        getActivity(),
                        AppResources.StringIds.levelup_rewards_status_current_step_format,
                        new CharSequence[] { currentStatus.getConceptArticle(),
                                statusName, currentStatus.getConceptType() }));
            } else {
                // The TextView overload taking a resource id resolves the default string itself.
                currentStatusText.setText(AppResources.StringIds.levelup_rewards_status_current_step_format_default);
            }
        }

        // Remaining progress status.
        TextView remainingProgressStatus = (TextView) ArgumentUtils.checkNotNull(getView())
                .findViewById(
                        AppResources.IdResources.levelup_rewards_current_status_blurb);
        if (null != remainingProgressStatus) {
            // If the next goal has no required amount, neither branch runs and the blurb keeps its
            // previous text.
            if (allAccomplished) {
                remainingProgressStatus
                        .setText(getString(AppResources.StringIds.levelup_rewards_spend_based_status_remaining_progress_finished));
            } else if ((nextStatus != null) && remainingAmount != null) {
                CharSequence nextStatusStep = new SpannableString(
                        getString(AppResources.StringIds.levelup_rewards_status_step_name_format,
                                nextStatus.getConceptArticle(), nextStatus.getConceptModifier(),
                                nextStatus.getConceptType()));
                // The next goal sits at index currentPositionInGoals, so its step color position
                // is that index plus one.
                nextStatusStep = applyColorSpans(nextStatusStep, nextStatus.getColor(),
                                AppResources.ArrayIds.status_level_step_colors,
                                currentPositionInGoals + 1,
                                0, AppResources.StyleIds.levelup_status_levels_next_status_teaser_step_name);
                remainingProgressStatus.setText(OrdinalSuffixes.formatWithSpans(getActivity(), AppResources.StringIds.levelup_rewards_spend_based_status_remaining_progress_format,
                        new CharSequence[] {
                                remainingAmount.getFormattedAmountWithCurrencySymbol(getActivity()),
                                nextStatusStep }));
            }
        }

        // Step list.
        ViewGroup statusList = (ViewGroup) rootView
                .findViewById(AppResources.IdResources.levelup_rewards_spend_based_status_steps_list_container);
        if (null != statusList) {
            // Clearing first keeps repeated loads from appending duplicate steps.
            statusList.removeAllViews();

            // Baseline state.
            if (baseline != null) {
                // The baseline is passed position -1, so it is highlighted when
                // currentStatusPosition is still -1.
                View baselineView = createStepView(statusList, baseline, -1,
                        currentStatusPosition);
                statusList.addView(baselineView);
            }

            // Individual spend-based goals.
            for (int i = 0; i < spendBasedGoals.size(); i++) {
                View neededSpendStepView = createStepView(statusList,
                        spendBasedGoals.get(i), i, currentStatusPosition);
                statusList.addView(neededSpendStepView);
            }

        }
    }

    /**
     * Build a single step in the status ladder.
     * 
     * @param parent Parent view group for the generated step view.
     * @param goal Spend-based goal to display information about.
     * @param position Position of the goal in the list.
     * @param currentStatusPosition Position of the current spend-based goal
     *            that the user is on.
     * @return View corresponding to the given goal.
     */
    private View createStepView(final ViewGroup parent, final SpendBasedGoal goal,
            final int position, final int currentStatusPosition) {
        View view = getActivity()
                .getLayoutInflater()
                .inflate(
                        AppResources.LayoutIds.levelup_rewards_spend_based_status_step,
                        parent, false);
        if (view.getBackground() != null) {
            // The background drawable's level follows the step position; the baseline sets level
            // -1.
            view.getBackground().setLevel(position);
        }

        // A font color of 0 means no override. The highlighted step gets the highlight text color,
        // which in applyColorSpans replaces the palette color and suppresses the text appearance
        // span.
        int fontColor = 0;
        if (currentStatusPosition == position) {
            // Replacing the background discards the level set above for the highlighted step.
            view.setBackgroundResource(
                    AppResources.DrawableIds.levelup_rewards_status_step_background_highlighted);
            fontColor = ContextCompat.getColor(
                    getActivity(),
                    AppResources.ColorIds.status_level_highlighted_status_text);
        }

        CharSequence statusName = new SpannableString(getString(
                AppResources.StringIds.levelup_rewards_status_step_name_format,
                goal.getConceptArticle(), goal.getConceptModifier(), goal.getConceptType()));

        TextView title = (TextView) view
                .findViewById(AppResources.IdResources.levelup_rewards_spend_based_status_step_title);
        statusName = applyColorSpans(statusName, goal.getColor(),
                        AppResources.ArrayIds.status_level_step_colors,
                        position + 1, fontColor,
                        AppResources.StyleIds.levelup_status_levels_individual_status_name_override);
        title.setText(statusName);

        // Without a required amount, the subtitle view keeps whatever the layout defines.
        if (goal.getRequiredSpendAmount() != null) {
            CharSequence spendAmount = new SpannableString(getString(
                    AppResources.StringIds.levelup_rewards_spend_based_status_step_spend_requirement_format,
                    goal.getRequiredSpendAmount().getFormattedCentStrippedAmountWithCurrencySymbol(getActivity())));
            TextView subtitle = (TextView) view
                    .findViewById(AppResources.IdResources.levelup_rewards_spend_based_status_step_subtitle);
            spendAmount = applyColorSpans(spendAmount, goal.getColor(),
                    AppResources.ArrayIds.status_level_step_colors,
                    position + 1, fontColor,
                    AppResources.StyleIds.levelup_status_levels_individual_status_subtitle_override);
            subtitle.setText(spendAmount);
        }

        CharSequence description = goal.getDescription();
        description = applyColorSpans(description, goal.getColor(),
                AppResources.ArrayIds.status_level_step_colors,
                position + 1, fontColor,
                AppResources.StyleIds.levelup_status_levels_individual_status_description_override);
        TextView descriptionText = (TextView) view
                .findViewById(AppResources.IdResources.levelup_rewards_spend_based_status_step_description);
        descriptionText.setText(description);

        // BadRequestException can come from building the image request; catching it lets the step
        // render without an image.
        try {
            WebImageView webImageView = (WebImageView) view
                    .findViewById(AppResources.IdResources.levelup_rewards_spend_based_status_step_image);
            if (null != webImageView && goal.isHasImage()) {
                // Clearing the default resource removes the placeholder before the remote image
                // loads.
                webImageView.setDefaultImageResId(0);
                // The image URL is built from the "spend_based_goals" resource name and the goal
                // id, using the cached access token.
                String imageUrl = new ImageRequestFactory(getActivity(),
                        new AccessTokenCacheRetriever()).buildImageRequest(
                        "spend_based_goals", goal.getId()).getUrl().toString();
                webImageView.setImageUrl(imageUrl,
                        imageLoader);
            }
        } catch (AbstractRequest.BadRequestException e) {
            // The step is shown without an image.
        }
        return view;
    }

    /**
     * Applies color spans to the given {@link CharSequence} if there is an available color -- either
     * from the color array resource, or from the given color string.
     *  @param toColor {@link CharSequence} to color.
     * @param colorString Color string: one of "#RRGGBB" or "#AARRGGBB"
     * @param colorRes Color array resource
     * @param position Position in which the item occurs in the list.
     * @param overrideColor Specific color to override; 0 for none.
     * @param textAppearanceId Text appearance resource.
     */
    private CharSequence applyColorSpans(CharSequence toColor, String colorString, int colorRes,
                                         int position, int overrideColor, int textAppearanceId) {
        Spannable colored = new SpannableString(toColor);
        int[] colors = getResources().getIntArray(colorRes);

        // Precedence is: an override color, then the palette cycled by position, then the goal's
        // color string. A non-empty palette wins over a color string, so the string is used only
        // when the array resource is empty.
        if (overrideColor != 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(overrideColor);
            colored.setSpan(colorSpan, 0, toColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (colorString != null || colors.length > 0) {
            ForegroundColorSpan colorSpan;
            if (colors.length > 0) {
                // The modulo cycles the palette; with 3 colors, position 4 picks colors[1].
                colorSpan = new ForegroundColorSpan(colors[position % colors.length]);
            } else {
                // Color.parseColor throws IllegalArgumentException for a string that is not a
                // recognised color.
                colorSpan = new ForegroundColorSpan(Color.parseColor(colorString));
            }
            colored.setSpan(colorSpan, 0, toColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // If no override color was given, apply the style as a span.
        if (overrideColor == 0) {
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getActivity(), textAppearanceId);
            colored.setSpan(textAppearanceSpan, 0, toColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return colored;
    }
}

/*
 * Renders a visit-based status as three parts: a label naming the highest accomplished goal, a
 * blurb counting the visits left until the next goal, and a list with one row per goal.
 * onRawVisitBasedStatusLoaded sorts the goals by required visits, finds the accomplished and next
 * goals, fills the label and blurb, and then rebuilds the list through createStepView. Every piece
 * of text goes through applySpans. It colours the text from a resource palette, from the goal's
 * own colour, or from the highlight colour, and adds a text appearance when the row is not
 * highlighted. One ImageLoader, created in onCreate, serves the image requests of every row.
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
import com.meldelia.levelup.core.model.campaign.RawVisitBasedStatusV1;
import com.meldelia.levelup.core.model.campaign.RawVisitBasedStatusV1.VisitBasedGoal;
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
 * Shows the goals of a {@link RawVisitBasedStatusV1}, the currently accomplished goal and the visits remaining until the next one.
 */
public class VisitBasedStatusDetailsFragment extends CampaignProgressFragment {
    /**
     * This is set in onCreate(Bundle) and shared by every step image request.
     */
    private ImageLoader imageLoader;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any status loads, because createStepView passes this loader to every
        // image view.
        imageLoader = ImageLoaderFactory.getImageLoader(ArgumentUtils.checkNotNull(getActivity()));
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_rewards_visit_based_status, container, false);
    }

    @Override
    protected final void onPotentialCreditLoaded(final MonetaryValue potentialCredit) {
        // Nothing to do.
    }

    @Override
    protected final void onRawVisitBasedStatusLoaded(RawVisitBasedStatusV1 status) {
        final View root = ArgumentUtils.checkNotNull(getView());
        VisitBasedGoal baselineGoal = status.getBaselineGoal();
        List<VisitBasedGoal> visitBasedGoals = status.getVisitBasedGoals();
        // Collections.sort reorders the list it is given, so the loops below and the list rows
        // follow ascending required visit counts.
        Collections.sort(visitBasedGoals, new Comparator<VisitBasedGoal>() {
            @Override
            public int compare(VisitBasedGoal lhs, VisitBasedGoal rhs) {
                long lhsRequiredVisitCount = lhs.getRequiredVisitCount();
                long rhsRequiredVisitCount = rhs.getRequiredVisitCount();
                // Compares the longs directly instead of subtracting them, which avoids a
                // truncated or overflowing int result.
                return lhsRequiredVisitCount == rhsRequiredVisitCount ? 0 : lhsRequiredVisitCount < rhsRequiredVisitCount ? -1 : 1;
            }
        });

        // Set current status label and find the status we've accomplished.
        boolean accomplishedAllGoals = true;
        // Falls back to the baseline goal when no goal is accomplished. An index of -1 marks that
        // case and matches the baseline row's step number in createStepView.
        VisitBasedGoal accomplishedGoal = baselineGoal;
        VisitBasedGoal nextGoal = null;
        int nextGoalIndex = 0;
        int accomplishedGoalIndex = -1;
        // Example: goals needing 5, 10 and 20 visits, with the first two accomplished, give
        // accomplishedGoalIndex 1, nextGoalIndex 2 and accomplishedAllGoals false. An empty list
        // leaves accomplishedAllGoals true.
        for (int i = 0; i < visitBasedGoals.size(); ++i) {
            VisitBasedGoal goal = visitBasedGoals.get(i);
            if (goal.isAccomplished()) {
                nextGoalIndex = i + 1;
                accomplishedGoalIndex = i;
                accomplishedGoal = goal;
            } else {
                accomplishedAllGoals = false;
            }
        }

        long progressVisitCount = status.getProgressVisitCount();
        long visitsRemainingUntilNextGoal = 0;
        if (!accomplishedAllGoals) {
            nextGoal = visitBasedGoals.get(nextGoalIndex);
            // Continuing the example: with 12 progress visits, the next goal needs 20, so 8 visits
            // remain.
            visitsRemainingUntilNextGoal = nextGoal.getRequiredVisitCount() - progressVisitCount;
        }

        final TextView statusNameView = (TextView) ArgumentUtils.checkNotNull(getView()).findViewById(AppResources.IdResources.levelup_rewards_current_status_label);
        if (null != statusNameView) {
            // accomplishedGoal is null only when there is no baseline goal and nothing has been
            // accomplished.
            if (null != accomplishedGoal) {
                // accomplishedGoalIndex + 1 shifts to the palette numbering used everywhere else,
                // where the baseline is 0 and the first goal is 1. Passing 0 as the highlight
                // colour selects the palette or goal colour.
                CharSequence levelName = applySpans(accomplishedGoal.getConceptModifier(), accomplishedGoal.getColor(),
                        AppResources.ArrayIds.status_level_step_colors, accomplishedGoalIndex + 1, 0,
                        AppResources.OverrideStringIds.levelup_status_levels_current_status_name_override);
                statusNameView.setText(OrdinalSuffixes.formatWithSpans(
                        getActivity(),
                        AppResources.StringIds.levelup_rewards_status_current_step_format,
                        new CharSequence[] { accomplishedGoal.getConceptArticle(), levelName, accomplishedGoal.getConceptType() }));
            } else {
                statusNameView.setText(AppResources.StringIds.levelup_rewards_status_current_step_format_default);
            }
        }

        // Set up visits until goal achieved or completed blurb.
        TextView progressBlurb = (TextView) ArgumentUtils.checkNotNull(getView()).findViewById(AppResources.IdResources.levelup_rewards_current_status_blurb);
        if (null != progressBlurb) {
            // Once every goal is accomplished, or the list is empty, there is no next goal, so a
            // finished message replaces the count.
            if (accomplishedAllGoals) {
                progressBlurb.setText(getString(AppResources.StringIds.levelup_rewards_visit_based_status_remaining_progress_finished));
            } else if (null != nextGoal) {
                // The next goal's name is built from its article, modifier and type, then coloured
                // as palette step nextGoalIndex + 1.
                Spannable formattedNextStatusName = new SpannableString(getString(AppResources.StringIds.levelup_rewards_status_step_name_format,
                        nextGoal.getConceptArticle(), nextGoal.getConceptModifier(), nextGoal.getConceptType()));

                progressBlurb.setText(OrdinalSuffixes.formatWithSpans(
                        getActivity(),
                        AppResources.StringIds.levelup_rewards_visit_based_status_remaining_progress_format,
                        new CharSequence[] { Long.toString(visitsRemainingUntilNextGoal),
                                applySpans(formattedNextStatusName, nextGoal.getColor(), AppResources.ArrayIds.status_level_step_colors, nextGoalIndex + 1, 0,
                                        AppResources.OverrideStringIds.levelup_status_levels_next_status_teaser_step_name) }));
            }
        }

        ViewGroup stepsList =
                (ViewGroup) root.findViewById(AppResources.IdResources.levelup_rewards_visit_based_status_steps_list_container);
        if (null != stepsList) {
            // Clears rows from any earlier status so that a reload does not duplicate them.
            stepsList.removeAllViews();
            if (null != baselineGoal) {
                // The baseline row uses step number -1, so it is highlighted exactly when no goal
                // is accomplished.
                stepsList.addView(createStepView(stepsList, baselineGoal, -1, accomplishedGoalIndex));
            }

            for (int i = 0; i < visitBasedGoals.size(); ++i) {
                stepsList.addView(createStepView(stepsList, visitBasedGoals.get(i), i, accomplishedGoalIndex));
            }
        }

    }

    /**
     * Builds one list row from the inflated step layout. stepNumber is -1 for the baseline and the
     * list index for other goals. The row is highlighted when it equals highestStepAchieved.
     */
    private View createStepView(final ViewGroup stepsList, VisitBasedGoal step, int stepNumber, int highestStepAchieved) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View stepView = inflater.inflate(AppResources.LayoutIds.levelup_rewards_visit_based_status_step, stepsList, false);
        // The background drawable level carries the step number, so a level-aware drawable can
        // vary per row.
        if (null != stepView.getBackground()) {
            stepView.getBackground().setLevel(stepNumber);
        }

        // Find the highest unlocked step and highlight it.
        int textColor = 0;
        // A highlighted row gets a non-zero textColor. applySpans then uses that colour in place
        // of the palette and skips the override text appearance.
        if (highestStepAchieved == stepNumber) {
            stepView.setBackgroundResource(AppResources.DrawableIds.levelup_rewards_status_step_background_highlighted);
            textColor = ContextCompat.getColor(getActivity(), AppResources.ColorIds.status_level_highlighted_status_text);
        }

        final Spannable formattedStepTitle = new SpannableString(getString(AppResources.StringIds.levelup_rewards_status_step_name_format,
                step.getConceptArticle(), step.getConceptModifier(), step.getConceptType()));
        final TextView rewardView = (TextView) stepView.findViewById(AppResources.IdResources.levelup_rewards_visit_based_status_step_title);
        // Title, subtitle and description all share this row's colour choice and differ only in
        // their text-appearance resource.
        rewardView.setText(applySpans(formattedStepTitle, step.getColor(), AppResources.ArrayIds.status_level_step_colors, stepNumber + 1, textColor,
                AppResources.OverrideStringIds.levelup_status_levels_individual_status_name_override));

        final Spannable formattedStepSubtitle = new SpannableString(getString(
                AppResources.StringIds.levelup_rewards_visit_based_status_step_visit_requirement_format, Long.valueOf(step.getRequiredVisitCount())));
        final TextView requirementsView =
                (TextView) stepView.findViewById(AppResources.IdResources.levelup_rewards_visit_based_status_step_subtitle);
        requirementsView.setText(applySpans(formattedStepSubtitle, step.getColor(), AppResources.ArrayIds.status_level_step_colors, stepNumber + 1,
                textColor, AppResources.OverrideStringIds.levelup_status_levels_individual_status_subtitle_override));

        final TextView descriptionView =
                (TextView) stepView.findViewById(AppResources.IdResources.levelup_rewards_visit_based_status_step_description);
        descriptionView.setText(applySpans(step.getDescription(), step.getColor(), AppResources.ArrayIds.status_level_step_colors, stepNumber + 1,
                textColor, AppResources.OverrideStringIds.levelup_status_levels_individual_status_description_override));

        // If building the image request fails, the exception is swallowed and the row keeps
        // whatever image the layout provides.
        try {
            final WebImageView webImageView =
                    (WebImageView) stepView.findViewById(AppResources.IdResources.levelup_rewards_visit_based_status_step_image);
            if (null != webImageView && step.isHasImage()) {
                // A default image id of 0 means no placeholder is shown while the remote image
                // loads.
                webImageView.setDefaultImageResId(0);
                webImageView.setImageUrl(new ImageRequestFactory(getActivity(), new AccessTokenCacheRetriever())
                        .buildImageRequest("visit_based_goals", step.getId()).getUrl().toString(), imageLoader);
            }
        } catch (final AbstractRequest.BadRequestException e) {
            // Show default if an exception is thrown.
        }
        return stepView;
    }

    /**
     * Returns a copy of the text with a colour span across its whole length. currentStepColor 0
     * means not highlighted, in which case defaultStyle is also applied as a TextAppearanceSpan.
     */
    private CharSequence applySpans(final CharSequence formattedString, final String color, final int arrayId, final int stepNumber,
            final int currentStepColor, final int defaultStyle) {
        Spannable text = new SpannableString(formattedString);
        // When this palette is non-empty it takes precedence over the goal's own colour string.
        int[] colors = getResources().getIntArray(arrayId);

        if (0 != currentStepColor) {
            // The current step should be highlighted in a particular way.
            text.setSpan(new ForegroundColorSpan(currentStepColor), 0, formattedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (null != color || colors.length > 0) {
            // The palette wraps around by step number. With three colours, step 0 (the baseline)
            // uses colors[0], and step 4 uses colors[1]. Color.parseColor is reached only when the
            // palette is empty, which the outer condition limits to a non-null colour.
            final ForegroundColorSpan colorSpan =
                    colors.length > 0 ? new ForegroundColorSpan(colors[(stepNumber) % colors.length]) : new ForegroundColorSpan(Color.parseColor(color));

            text.setSpan(colorSpan, 0, formattedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The text appearance is added after the colour span and only for rows that are not
        // highlighted.
        if (0 == currentStepColor) {
            text.setSpan(new TextAppearanceSpan(getActivity(), defaultStyle), 0, formattedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}

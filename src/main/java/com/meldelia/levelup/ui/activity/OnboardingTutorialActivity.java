/*
 * Runs the onboarding tutorial as a pager of pages. onCreate copies five resource arrays into
 * static fields, and every TutorialFragment reads its page's header, subtext, colour, image and
 * layout from them by position. The number of pages comes from the headers array. One listener
 * switches the button between Skip and Done, another drives the indicator icons. Pressing the
 * button marks the tutorial completed and closes the activity.
 */
package com.meldelia.levelup.ui.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.ViewPagerIndicator;

/** {@link Activity} to show a series of {@link Fragment}s introducing the app's features. */
public class OnboardingTutorialActivity extends BaseDrawerActivity {

    /** Pager widget. */
    private ViewPager viewPager;

    /** Skip/Done button. */
    private Button skipButton;

    /**
     * Static so the static TutorialFragment can read them without a reference to the activity.
     * onCreate fills them, and every array is indexed by page position, so each needs at least as
     * many entries as headers.
     */
    private static String[] headers;
    private static String[] subtexts;
    private static int[] backgroundColors;
    private static int[] imageResIds;
    private static int[] layoutResIds;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.levelup_activity_onboarding_tutorial);

        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // The tutorial runs full screen without an action bar when one is present.
            actionBar.hide();
        }

        headers = getResources().getStringArray(
                AppResources.ArrayIds.levelup_tutorial_headers);
        subtexts = getResources().getStringArray(
                AppResources.ArrayIds.levelup_tutorial_subtext);
        backgroundColors = getResources()
                .getIntArray(AppResources.ArrayIds.levelup_tutorial_background_colors);
        final TypedArray imageResources = getResources()
                .obtainTypedArray(AppResources.ArrayIds.levelup_tutorial_images);
        // The TypedArray is turned into plain resource IDs; getResourceId returns 0 for an entry
        // that is not a resource reference.
        imageResIds = new int[imageResources.length()];
        for (int i = 0; i < imageResources.length(); i++) {
            imageResIds[i] = imageResources.getResourceId(i, 0);
        }
        // The TypedArray is recycled as soon as it has been read and must not be used afterwards.
        imageResources.recycle();

        final TypedArray layoutResources = getResources()
                .obtainTypedArray(AppResources.ArrayIds.levelup_tutorial_layouts);
        layoutResIds = new int[layoutResources.length()];
        for (int i = 0; i < layoutResources.length(); i++) {
            layoutResIds[i] = layoutResources.getResourceId(i, 0);
        }
        layoutResources.recycle();

        skipButton = (Button) ViewFinder.findViewById(this,
                AppResources.IdResources.levelup_activity_onboarding_tutorial_button);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Uses the key that LoggedOutLandingActivity checks. Pressing either Skip or Done
                // records completion, and this click is the only place in this class that writes
                // it.
                PreferenceReader.putBoolean(OnboardingTutorialActivity.this,
                        LoggedOutLandingActivity.ONBOARDING_TUTORIAL_KEY, true);
                finish();
            }
        });

        viewPager = (ViewPager) ViewFinder.findViewById(this,
                AppResources.IdResources.levelup_activity_onboarding_tutorial_viewpager);

        final ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) ViewFinder
                .findViewById(this,
                        AppResources.IdResources.view_pager_indicator);

        // The first listener updates the button label; the indicator is added as a second listener
        // below, and both get every page change.
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // The adapter must be set before the loop below, which asks it for the page count.
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));

        viewPager.addOnPageChangeListener(viewPagerIndicator);

        // Add one indicator icon per page and mark the first one as selected.
        viewPagerIndicator.viewPager = viewPager;
        // Adds one icon per page, all unselected at first; getChildAt(0) afterwards assumes there
        // is at least one page.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final ImageView indicatorIcon = new ImageView(viewPagerIndicator.getContext());
            indicatorIcon.setImageResource(AppResources.DrawableIds.levelup_page_indicator_unselected);
            // The dimension is truncated to whole pixels by the int cast.
            final int padding = (int) viewPagerIndicator.getResources()
                    .getDimension(AppResources.DimenIds.levelup_padding_pager_indicator_icons);
            indicatorIcon.setPadding(padding, padding, padding, padding);
            // Equal weights of 1 spread the icons evenly across the indicator.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            params.gravity = Gravity.CENTER;
            viewPagerIndicator.addView(indicatorIcon, params);
        }
        ((ImageView) viewPagerIndicator.getChildAt(0))
                .setImageResource(AppResources.DrawableIds.levelup_page_indicator_selected);
    }

    @Override
    protected final void configureActionBar(final boolean showMainActions) {
        super.configureActionBar(false);
    }

    /**
     * {@link android.support.v4.view.ViewPager.OnPageChangeListener} that sets the button text to
     * "Skip" or "Done" depending on where we are in the pager.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        }

        @Override
        public final void onPageSelected(final int position) {
            // With four headers, position 3 shows Done and positions 0 to 2 show Skip.
            if (position == viewPager.getAdapter().getCount() - 1) {
                skipButton.setText(AppResources.StringIds.levelup_tutorial_done);
            } else {
                skipButton.setText(AppResources.StringIds.levelup_tutorial_skip);
            }
        }

        @Override
        public final void onPageScrollStateChanged(final int arg0) {
        }
    }

    /**
     * {@link FragmentStatePagerAdapter} that uses {@link TutorialFragment} objects.
     */
    private final class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Construct a new adapter using the {@link FragmentManager}.
         *
         * @param fm the {@link FragmentManager}.
         */
        TutorialPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(final int position) {
            // FragmentStatePagerAdapter calls this only when it needs a new fragment for a page;
            // it saves and restores the state of pages it has dropped.
            return TutorialFragment.newInstance(position);
        }

        @Override
        public final int getCount() {
            // The headers array alone sets the page count.
            return headers.length;
        }
    }

    /**
     * A single pager {@link Fragment} used to show one feature.
     */
    public static class TutorialFragment extends Fragment {

        /** Argument key for the index within the pager. */
        private static final String ARG_POSITION = "position";

        /** The index within the pager. */
        private int position;

        /**
         * Creates a new instance.
         *
         * @param aPosition the position within the pager window.
         * @return a new instance.
         */
        public static TutorialFragment newInstance(final int aPosition) {
            final TutorialFragment fragment = new TutorialFragment();
            // The field serves this instance; the argument survives when the system recreates the
            // fragment through the no-argument constructor, which leaves the field at 0.
            fragment.position = aPosition;
            final Bundle args = new Bundle();
            args.putInt(ARG_POSITION, aPosition);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final View onCreateView(final LayoutInflater inflater,
                final ViewGroup parent,
                final Bundle savedInstanceState) {
            // Reads the position from the arguments and falls back to the field, so a recreated
            // fragment shows the right page.
            position = getArguments().getInt(ARG_POSITION, position);
            // Each page may use its own layout, but every layout must contain the header, subtext,
            // background and image views looked up below.
            final int res = layoutResIds[position];
            final View view = inflater.inflate(res, parent, false);
            ((TextView) ViewFinder
                    .findViewById(view,
                            AppResources.IdResources.levelup_fragment_onboarding_tutorial_header))
                    .setText(headers[position]);
            ((TextView) ViewFinder
                    .findViewById(view,
                            AppResources.IdResources.levelup_fragment_onboarding_tutorial_subtext))
                    .setText(subtexts[position]);
            // The colour comes from an int array, so it is used as a colour value, not as a
            // resource ID.
            ViewFinder.findViewById(view,
                    AppResources.IdResources.levelup_fragment_onboarding_tutorial_background)
                    .setBackgroundColor(backgroundColors[position]);
            ((ImageView) ViewFinder
                    .findViewById(view,
                            AppResources.IdResources.levelup_fragment_onboarding_tutorial_image))
                    .setImageResource(imageResIds[position]);
            return view;
        }
    }
}

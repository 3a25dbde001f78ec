package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelia.levelup.ui.R;

/**
 * A row of page dots for a {@link ViewPager}. The host adds one {@link ImageView} child per page;
 * registered as the pager's page-change listener, the indicator marks the child of the selected
 * page as selected and every other one as unselected.
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The pager this indicator follows.
     */
    public ViewPager viewPager;

    /**
     * @param context the context.
     */
    public ViewPagerIndicator(final Context context) {
        super(context);
    }

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public ViewPagerIndicator(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
        // The dots change only when a page is selected.
    }

    @Override
    public void onPageSelected(final int position) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageResource(i == position
                        ? R.drawable.levelup_page_indicator_selected
                        : R.drawable.levelup_page_indicator_unselected);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // The dots change only when a page is selected.
    }
}

package com.meldelia.levelup.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Turns the pages of a featured pager every few seconds (message {@code what} 0), from the last
 * page back to the first.
 */
public final class FeaturedPagerHelper extends Handler {

    private static final long PAGE_DURATION_MILLIS = 5000;

    @NonNull
    private final ViewPager pager;

    /**
     * @param pager the pager to turn.
     */
    public FeaturedPagerHelper(@NonNull final ViewPager pager) {
        super(Looper.getMainLooper());
        this.pager = pager;
    }

    /**
     * Starts turning the pages; stop with {@code removeMessages(0)}.
     */
    public void startAutoScroll() {
        removeMessages(0);
        sendEmptyMessageDelayed(0, PAGE_DURATION_MILLIS);
    }

    @Override
    public void handleMessage(final Message msg) {
        final PagerAdapter adapter = pager.getAdapter();
        if (null != adapter && 0 < adapter.getCount()) {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
        }
        sendEmptyMessageDelayed(0, PAGE_DURATION_MILLIS);
    }
}

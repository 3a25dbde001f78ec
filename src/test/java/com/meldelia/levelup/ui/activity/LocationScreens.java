package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;

import java.util.ArrayList;
import java.util.List;

/**
 * What the locations tests share: a list's items and scrolling, and an action bar's menu.
 */
final class LocationScreens {

    /** Scrolls a list to its last row, as the user's fling does, and lets it lay out. */
    static void scrollToEnd(final ListView list) {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        Screens.settle();
    }

    /** @return the items of a list, without its headers, footers and section rows. */
    static List<Object> items(final ListView list) {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            final Object item = list.getItemAtPosition(i);
            if (null != item) {
                items.add(item);
            }
        }
        return items;
    }

    /** @return the menu of the activity's action bar. */
    static Menu menu(final Activity activity) {
        final Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return toolbar.getMenu();
    }

    private LocationScreens() {
    }
}

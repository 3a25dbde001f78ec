package com.meldelia.levelup.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.CollapsibleActionView;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

/**
 * A search view that tells a listener when it expands or collapses, and puts its current query back
 * when it expands again.
 */
public class SavedStateSearchView extends SearchView {

    @Nullable
    private CollapsibleActionView collapsibleActionListener;

    @Nullable
    private String currentQuery;

    /**
     * @param context the context.
     */
    public SavedStateSearchView(@NonNull final Context context) {
        super(context);
    }

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public SavedStateSearchView(@NonNull final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param listener told when the view expands or collapses, or null.
     */
    public void setCollapsibleActionListener(@Nullable final CollapsibleActionView listener) {
        collapsibleActionListener = listener;
    }

    /**
     * @param query the query to show when the view expands.
     */
    public void setCurrentQuery(@Nullable final String query) {
        currentQuery = query;
    }

    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        if (null != currentQuery) {
            setQuery(currentQuery, false);
        }
        if (null != collapsibleActionListener) {
            collapsibleActionListener.onActionViewExpanded();
        }
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        currentQuery = null;
        if (null != collapsibleActionListener) {
            collapsibleActionListener.onActionViewCollapsed();
        }
    }
}

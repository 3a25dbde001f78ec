package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * The text of an action bar tab, styled by a theme attribute, so that a custom font can be applied
 * to it.
 */
public final class TabTextView extends TextView {

    /**
     * @param context the context.
     * @param defStyleAttr the theme attribute of the tab text style.
     */
    public TabTextView(@NonNull final Context context, @AttrRes final int defStyleAttr) {
        super(context, null, defStyleAttr);
    }
}

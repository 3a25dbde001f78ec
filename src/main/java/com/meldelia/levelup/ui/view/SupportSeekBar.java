package com.meldelia.levelup.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of the tip selector.
 */
public class SupportSeekBar extends SeekBar {

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public SupportSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}

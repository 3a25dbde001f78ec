/*
 * Supplies the spinner rows for the ready-time picker from a list of Dates. Position 0 is treated
 * as the ASAP choice: its time is wrapped in an ASAP string, while every later position shows only
 * its formatted time. The dropdown rows reuse the same view building as the closed spinner, so
 * both look alike.
 */
package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.TimeFormatter;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Date;

public final class ReadyTimePickerAdapter extends ArrayAdapter<Date> {

    /**
     * The row layout getView inflates; the text view found by textResId receives the label.
     */
    private static final int layoutResId = R.layout.levelup_order_ahead_review_order_ready_time_picker_option;

    private static final int textResId = R.id.levelup_order_ahead_review_order_ready_time_picker_option_text;

    /**
     * Only index 0 counts as ASAP; the picker holder uses the same check to report null instead of
     * a Date.
     */
    public static boolean isAsapPosition(final int position) {
        return position == 0;
    }

    /**
     * @param context the context to use for inflation and resolution.
     */
    public ReadyTimePickerAdapter(final Context context) {
        super(context, R.layout.levelup_order_ahead_review_order_tip_choice_option);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // Delegating makes the open list and the closed spinner render each position identically.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View retval;
        // A recycled row is reused as is, and only its text is replaced below.
        if (null == convertView) {
            retval = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        } else {
            retval = convertView;
        }

        final Date item = getItem(position);
        final boolean isAsap = isAsapPosition(position);

        final Context context = retval.getContext();
        final String text;
        if (isAsap) {
            // The ASAP row still shows its time, formatted and then inserted into the ASAP wrapper
            // string.
            final String formattedDate = TimeFormatter.format(context, item);
            text = context.getString(R.string.levelup_order_ahead_review_order_ready_time_asap_wrapper,
                    formattedDate);
        } else {
            text = TimeFormatter.format(context, item);
        }

        ((TextView) ViewFinder.findViewById(retval, textResId)).setText(text);
        return retval;
    }
}

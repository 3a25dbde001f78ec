/*
 * Supplies the tip percentages for a spinner, read in order from an integer array resource. The
 * collapsed spinner and each dropdown row go through format, which replaces the bare number with
 * the percentage format string.
 */
package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldelia.levelup.ui.R;

/**
 * The tip percentages offered on the review screen, shown as "15%".
 */
public final class TipPercentAdapter extends ArrayAdapter<Integer> {

    /**
     * @param context the context; the percentages are {@code levelup_tip_percentages}.
     */
    public TipPercentAdapter(@NonNull final Context context) {
        super(context, android.R.layout.simple_spinner_item);
        // This sets a separate layout for the open list, so its rows differ from the collapsed
        // spinner.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each int is boxed to an Integer as it is added, so getItem returns the percentage
        // itself.
        for (final int percent : context.getResources()
                .getIntArray(R.array.levelup_tip_percentages)) {
            add(percent);
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The superclass either reuses convertView or inflates the layout and writes the Integer's
        // plain text. Format then overwrites that text.
        return format(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(final int position, final View convertView,
            final ViewGroup parent) {
        return format(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The cast works because both spinner layouts set in the constructor are a single TextView.
     * For example, item 15 is written through the tip format string with 15 as its argument.
     */
    @NonNull
    private View format(@NonNull final View view, final int position) {
        ((TextView) view).setText(getContext().getString(
                R.string.levelup_order_ahead_tip_percent_format, getItem(position)));
        return view;
    }
}

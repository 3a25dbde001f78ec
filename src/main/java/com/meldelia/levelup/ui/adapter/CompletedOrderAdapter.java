/*
 * Turns a CompletedOrder into a short list of two-text rows for a RecyclerView, some of which
 * answer taps. setOrder rebuilds the row list in display order and notifies the view.
 * onBindViewHolder copies a row's title and subtitle into a RowHolder and wires the row's
 * Runnable, if it has one, to a click listener. The Runnables read the public mActionListener only
 * when tapped, so the listener may be set or replaced after setOrder.
 */
package com.meldelia.levelup.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.TimeFormatter;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a completed order: its number and ready time, the location (tap for the map), the
 * location's phone (tap to call) and the total.
 */
public final class CompletedOrderAdapter extends RecyclerView.Adapter<CompletedOrderAdapter.RowHolder> {

    /**
     * Told when the location or phone row is tapped.
     */
    public interface ActionListener {

        /**
         * The phone row was tapped.
         */
        void onCallClick();

        /**
         * The location row was tapped.
         */
        void onMapClick();
    }

    /**
     * Told when the location or phone row is tapped, or null.
     */
    @Nullable
    public ActionListener mActionListener;

    /**
     * Supplies the string resources and the currency formatting for the rows.
     */
    @NonNull
    private final Context context;

    /**
     * Filled only by setOrder; getItemCount and onBindViewHolder read it by position.
     */
    @NonNull
    private final List<Row> rows = new ArrayList<Row>();

    /**
     * @param context the context.
     */
    public CompletedOrderAdapter(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * @param order the order to show, or null to show nothing.
     */
    public void setOrder(@Nullable final CompletedOrder order) {
        // Clearing first means a null order leaves no rows, and a second call replaces the rows
        // instead of appending to them.
        rows.clear();
        if (null != order) {
            // Rows go number and ready time, then location, then phone if present, then total.
            // That gives 3 rows without a phone and 4 with one.
            rows.add(new Row(context.getString(
                    R.string.levelup_order_ahead_completed_order_number_format,
                    order.getOrderNumber()), formatReadyAt(order.getReadyAt()), null));
            rows.add(new Row(order.getLocationName(), order.getLocationAddress(), new Runnable() {
                @Override
                public void run() {
                    // The listener is checked at tap time. A listener set later still takes
                    // effect, and a null one turns the tap into a no-op.
                    if (null != mActionListener) {
                        mActionListener.onMapClick();
                    }
                }
            }));
            // A null or empty phone gets no row at all, so no call action is offered.
            if (!TextUtils.isEmpty(order.getPhone())) {
                rows.add(new Row(order.getPhone(), null, new Runnable() {
                    @Override
                    public void run() {
                        if (null != mActionListener) {
                            mActionListener.onCallClick();
                        }
                    }
                }));
            }
            rows.add(new Row(context.getString(R.string.levelup_order_ahead_review_order_total),
                    order.getTotalAmount().getFormattedAmountWithCurrencySymbol(context), null));
        }
        // Notifies for the whole list, since the number of rows can differ from one order to the
        // next.
        notifyDataSetChanged();
    }

    @NonNull
    private String formatReadyAt(@Nullable final String readyAt) {
        // A null ready time, or one that fails to parse, falls through to the ASAP text.
        if (null != readyAt) {
            try {
                // Parses the time in DateUtils.getTimeZone(), then places TimeFormatter's text
                // into the ready-format string.
                return context.getString(R.string.levelup_order_ahead_completed_order_ready_format,
                        TimeFormatter.format(context,
                                DateUtils.parseDate(readyAt, DateUtils.getTimeZone())));
            } catch (final ParseException e) {
                // Shown as ASAP below.
            }
        }
        return context.getString(R.string.levelup_order_ahead_completed_order_ready_time_asap);
    }

    @Override
    public RowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.levelup_order_ahead_completed_order_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {
        final Row row = rows.get(position);
        holder.titleText.setText(row.title);
        holder.subtitleText.setText(row.subtitle);
        // Rows without a subtitle, such as the phone row, hide the subtitle view so it takes no
        // space.
        holder.subtitleText.setVisibility(TextUtils.isEmpty(row.subtitle) ? View.GONE
                : View.VISIBLE);
        // Both the clickable state and the listener are set on every bind because holders are
        // reused. Otherwise a holder last bound to the location row would keep its tap when bound
        // to the total row.
        holder.itemView.setClickable(null != row.action);
        holder.itemView.setOnClickListener(null == row.action ? null : new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                row.action.run();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * A row's texts and tap action.
     */
    private static final class Row {

        final String title;

        /**
         * Null for the phone row.
         */
        final String subtitle;

        /**
         * Null marks a row that does nothing when tapped.
         */
        @Nullable
        final Runnable action;

        Row(final String title, final String subtitle, @Nullable final Runnable action) {
            this.title = title;
            this.subtitle = subtitle;
            this.action = action;
        }
    }

    /**
     * Holds a row's views.
     */
    public static final class RowHolder extends RecyclerView.ViewHolder {

        final TextView titleText;

        final TextView subtitleText;

        /**
         * Looks up the two text views once per holder, so binding needs no further lookups.
         */
        RowHolder(@NonNull final View view) {
            super(view);
            titleText = ViewFinder.findViewById(view,
                    R.id.levelup_order_ahead_completed_order_row_title);
            subtitleText = ViewFinder.findViewById(view,
                    R.id.levelup_order_ahead_completed_order_row_subtitle);
        }
    }
}

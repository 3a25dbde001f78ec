package com.meldelia.levelup.ui.revieworder;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.WrapperListAdapter;

import com.meldelia.levelup.ui.AppResources;

import java.util.ArrayList;

/**
 * Wraps a ListAdapter and interleaves header rows chosen by a SectionBuilder. A "whole position"
 * counts header rows and wrapped items together, and every public method here takes whole
 * positions.
 */
public abstract class SectionedListAdapter<O, L extends ListAdapter> implements SpinnerAdapter,
        WrapperListAdapter {
    // Offset added to a header's position to form its item ID.
    /* package */static final int HEADER_VIEW_TYPE = 0xFFFF;
    /**
     * One entry per whole position. An item's entry is the amount getWrappedPosition subtracts to
     * reach its wrapped index, and a header's entry is -1. It is cleared and refilled together
     * with headers.
     */
    private final ArrayList<Integer> headerPositions;
    /**
     * Header data, stored under the key headerCount + position that HeaderInserter computes.
     */
    private final SparseArrayCompat<O> headers;
    private final Inserter<O, L> inserter;
    private final SectionBuilder<O, L> sectionBuilder;
    private final DataSetObserver dataObserver;
    /**
     * Observers of this adapter are held here rather than on the wrapped adapter, so they hear of
     * a change only after the headers match the new data.
     */
    private final DataSetObservable observable;
    private final L wrapped;

    /**
     * Relays the wrapped adapter's events to this adapter's own observers.
     */
    private final class ForwardingDataObserver extends DataSetObserver {
        private ForwardingDataObserver() {

        }

        @Override
        public final void onChanged() {
            // Must run before notifying, or observers would read counts and positions from the old
            // header layout.
            rebuildHeaders();
            observable.notifyChanged();
        }

        @Override
        public final void onInvalidated() {
            // Same order as onChanged: rebuild first, then notify.
            rebuildHeaders();
            observable.notifyInvalidated();
        }
    }

    /**
     * Builds section headers incrementally while iterating over the wrapped adapter.
     *
     * @param <O2> the type of the header data.
     * @param <L2> the type of the adapter.
     */
    public interface SectionBuilder<O2, L2 extends ListAdapter> {
        /**
         * Called to build the section headers for the {@link SectionedListAdapter} that uses this
         * {@link SectionBuilder}. Called once for every data item in the adapter, and iterates
         * over all data items in order. This provides the opportunity to inject a header at any
         * given position.
         * <p/>
         * To insert a section header, call:
         * {@code inserter.insert(yourHeaderData, position);}
         *
         * @param inserter     The inserter to insert the header with.
         * @param item         The current item.
         * @param previousItem The previous item, or null for the first one.
         * @param position     The absolute position of the current item.
         */
        void build(
                @NonNull Inserter<O2, L2> inserter, Object item, Object previousItem, int position);
    }

    private final class HeaderInserter implements Inserter<O, L> {
        private HeaderInserter() {

        }

        @Override
        public final void insert(O data, int position) {
            // Every earlier header pushes this item down one row, so headerCount + position is the
            // header's whole position, just ahead of the item.
            final int headerCount = headers.size();
            final int key = headerCount + position;
            headers.append(key, data);
            // The header takes the whole position just before the current item. The item's own
            // entry is added after build returns, so it lands behind this one.
            headerPositions.add(headerCount + position, -1);
        }
    }

    /**
     * Take incremental building of section headers from an underlying adapter to a client.
     *
     * @param <O3> the type of the data to insert.
     * @param <L3> the type of the adapter to alter.
     */
    public interface Inserter<O3, L3 extends ListAdapter> {
        /**
         * Called to signal that the iteration step should place a header at the given position.
         *
         * @param data     The header data.
         * @param position The absolute position to place it at.
         */
        void insert(O3 data, int position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean areAllItemsEnabled() {
        // Header rows are disabled, so not every item is enabled.
        return false;
    }

    /**
     * Sets the {@link SectionedListAdapter}'s receiver, initializes the section headers.
     *
     * @param _wrapped        The {@link ListAdapter} to wrap.
     * @param sectionBuilder_ The {@link SectionBuilder} providing the headers built out of the
     *                        wrapped {@link ListAdapter}.
     */
    public SectionedListAdapter(@NonNull L _wrapped,
            @NonNull SectionBuilder<O, L> sectionBuilder_) {
        // rebuildHeaders at the end reads all of these fields and sectionBuilder, so those
        // assignments must all come before it.
        observable = new DataSetObservable();
        dataObserver = new ForwardingDataObserver();
        headers = new SparseArrayCompat<O>();
        headerPositions = new ArrayList<Integer>();
        inserter = new HeaderInserter();

        wrapped = _wrapped;
        // Forward the wrapped adapter's data set events.
        //
        wrapped.registerDataSetObserver(dataObserver);
        sectionBuilder = sectionBuilder_;
        // Build headers.
        rebuildHeaders();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        return wrapped.getCount() + headers.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getHeaderOrWrappedView(position, convertView, parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(int position) {
        if (isHeaderPosition(position)) {
            // Headers are not selectable.
            //
            return null;
        }

        return wrapped.getItem(getWrappedPosition(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(int position) {
        if (isHeaderPosition(position)) {

            // Offset header IDs so they are kept apart from the wrapped adapter's item IDs.
            //
            return HEADER_VIEW_TYPE + (long) position;
        }
        return wrapped.getItemId(getWrappedPosition(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        // View type 0 is reserved for headers, and wrapped types are shifted up by one;
        // getViewTypeCount adds the matching extra type.
        if (isHeaderPosition(position)) {
            return 0;
        }
        return wrapped.getItemViewType(getWrappedPosition(position)) + 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getHeaderOrWrappedView(position, convertView, parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public final L getWrappedAdapter() {
        return wrapped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStableIds() {
        // Header IDs come from whole positions, which shift whenever headers are rebuilt.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isEmpty() {
        // Headers are inserted only while items are iterated, so there are none when the wrapped
        // adapter is empty.
        return wrapped.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        return !isHeaderPosition(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // These observers are notified by ForwardingDataObserver, after headers are rebuilt.
        observable.registerObserver(observer);
    }

    /**
     * Removes all headers and iterates over the wrapped {@link ListAdapter} to add them.
     */
    private void rebuildHeaders() {
        // Rebuilt from scratch. The builder sees every item in order with its predecessor, which
        // is null for the first item.
        headers.clear();
        headerPositions.clear();
        final int count = wrapped.getCount();
        Object previous = null;
        for (int i = 0; i < count; i++) {
            final Object item = wrapped.getItem(i);
            sectionBuilder.build(inserter, item, previous, i);
            // Added after build, so any header inserted for item i already sits ahead of this
            // entry.
            headerPositions.add(i + headers.size(), headers.size());
            previous = item;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Gets the header or wrapped {@link View} for the given position. A recycled view whose
     * view type doesn't match the position is discarded.
     *
     * @return A header {@link View} with the data applied to it using
     * {@link #bindHeaderView(View, Object, int)}, or the wrapped adapter's view.
     */
    private View getHeaderOrWrappedView(int position, View convertView, ViewGroup parent) {
        // Headers use view type 0; the wrapped adapter's view types are shifted up by one.
        //
        final int expectedViewType = getItemViewType(position);
        // The tag holds the view type set at the end of this method. Untagged or mismatched views
        // are dropped, so a header view never reaches the wrapped adapter and a wrapped view is
        // never bound as a header.
        if (null != convertView) {

            final Integer viewType =
                    (Integer) convertView.getTag(
                            AppResources.IdResources.levelup_list_item_view_type);
            if (null == viewType || expectedViewType != viewType) {
                // This is not the right view for the position; a new one will be created.
                //
                convertView = null;
            }
        }
        // A non-null value here is the same test isHeaderPosition uses.
        final O data = headers.get(position);
        if (null != data) {
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), getHeaderLayoutId(), null);
            }

            bindHeaderView(convertView, data, position);
        } else {
            convertView = wrapped.getView(getWrappedPosition(position), convertView, parent);
        }
        // Records the type this view was built for, which the recycling check above reads.
        convertView.setTag(AppResources.IdResources.levelup_list_item_view_type,
                expectedViewType);
        return convertView;
    }

    /**
     * Gets the view's corresponding position in the base {@link ListAdapter}'s index space.
     */
    private int getWrappedPosition(int wholePosition) {
        // Callers here pass only non-header positions; a header's entry would map to -1.
        final int headerCount = headerPositions.get(wholePosition);
        if (-1 == headerCount) {
            return -1;
        }
        // For example, an entry of 2 at whole position 5 gives wrapped position 3.
        return wholePosition - headerCount;
    }

    /**
     * Returns true if the position is a header position.
     */
    private boolean isHeaderPosition(int position) {
        return null != headers.get(position);
    }

    /**
     * The view is either inflated from getHeaderLayoutId or recycled from an earlier header row,
     * so every field must be set again.
     */
    protected abstract void bindHeaderView(@NonNull View root, O headerValue, int position);

    /**
     * Gets the header view's layout resource ID.
     */
    protected abstract int getHeaderLayoutId();
}

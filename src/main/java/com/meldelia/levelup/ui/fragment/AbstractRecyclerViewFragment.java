package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for displaying a list of items in a {@link android.support.v7.widget.RecyclerView}
 *
 * @param <T> the type of item that will be displayed in this fragment's list.
 */
public abstract class AbstractRecyclerViewFragment<T extends Parcelable> extends Fragment {

    /** Key for the items to show in the list. */
    private static final String itemsKey = ExtraKeys.getExtraKey(AbstractRecyclerViewFragment.class, "items");

    /** Key for the title of the list, if used. */
    private static final String titleKey = ExtraKeys.getExtraKey(AbstractRecyclerViewFragment.class, "title");

    /** The items to show in the list. */
    private List<T> items;

    /** The title of the list, if used. */
    private String title;

    /**
     * Store arguments.
     *
     * @param savedInstanceState the bundle to put the arguments into.
     * @param items              the items to display in the list.
     */
    public final void putItems(final Bundle savedInstanceState, final List<T> items) {
        // A null title hides the title view in onViewCreated.
        putItemsAndTitle(savedInstanceState, items, null);
    }

    /**
     * Store arguments.
     *
     * @param savedInstanceState the bundle to put the arguments into.
     * @param items              the items to display in the list.
     * @param title              the title of the list to display above the items, <code>null</code> for no title.
     */
    public final void putItemsAndTitle(final Bundle savedInstanceState, final List<T> items,
                                       final String title) {
        // The items and title written below go into the same Bundle object that was just handed to
        // f.
        super.setArguments(savedInstanceState);

        // The list is copied into an ArrayList because putParcelableArrayList takes one. A null
        // items list throws in the ArrayList constructor.
        savedInstanceState.putParcelableArrayList(itemsKey, new ArrayList<>(items));
        savedInstanceState.putString(titleKey, title);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This bundle must have been filled by putItems or putItemsAndTitle. If a key is missing,
        // items or title comes back null and createAdapter then receives null.
        final Bundle args = getArguments();
        items = args.getParcelableArrayList(itemsKey);
        title = args.getString(titleKey);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.levelup_fragment_recycler_view, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = (RecyclerView) ViewFinder.findViewById(view, IdResources.levelup_recycler_view);

        // The adapter is created with the list read from the arguments, not with one passed to
        // putItems.
        recyclerView.setAdapter(createAdapter(items));
        // Declares that adapter changes never resize the RecyclerView itself, so it need not
        // re-measure for them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(createLayoutManager());

        final TextView titleTextView = (TextView) ViewFinder.findViewById(view, IdResources.levelup_recycler_view_title);
        titleTextView.setText(title);
        // An empty title hides the view just as null does.
        titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Create an adapter for the list in this fragment.
     *
     * @param items the items to display in the list.
     * @return the created adapter.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter(final List<T> items);

    /**
     * Create layout manager for the RecyclerView in this fragment.
     *
     * @return created layout manager.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();
}

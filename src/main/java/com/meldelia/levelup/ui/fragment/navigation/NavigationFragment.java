package com.meldelia.levelup.ui.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelia.levelup.core.util.Preconditions;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.BaseDrawerActivity;
import com.meldelia.levelup.ui.util.ActivityIntents;

import java.util.Locale;

/**
 * A fragment that handles all the navigation/action bar state of the parent activity. It must be
 * added to an activity that is an instance of {@link BaseDrawerActivity}.
 */
public class NavigationFragment extends Fragment {

    /**
     * Base interface that can be implemented to provide the various navigation modes.
     */
    private interface NavigationMode {
        /**
         * Called when the fragment pauses.
         */
        void pause();

        /**
         * Called when the fragment resumes.
         */
        void resume();

        /**
         * Called when the fragment is created.
         */
        void setUp();
    }

    /**
     * Navigation mode that only uses the {@link ActionBar}.
     */
    private final class ActionBarNavigationMode implements NavigationMode {
        /**
         * Nothing to do on pause; this mode holds no state beyond what setUp() configures.
         */
        @Override
        public void pause() { }

        @Override
        public void resume() { }

        @Override
        public void setUp() {
            // A null ActionBar is tolerated here, and setUp() then does nothing.
            final ActionBar actionBar = ((AppCompatActivity) getActivity())
                    .getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Navigation that uses a hamburger to bring up a {@link DrawerLayout}.
     */
    private final class DrawerNavigationMode implements NavigationMode {

        private DrawerLayout drawerLayout;
        private View drawerView;

        @Override
        public void pause() {
            if (null != drawerLayout) {
                // Skipped when setUp() found no levelup_drawer_layout, since findViewById returns
                // null for a missing id.
                drawerLayout.closeDrawer(drawerView);
            }
        }

        @Override
        public void resume() {

        }

        @Override
        public void setUp() {
            // The cast matches the host check in onAttach, which throws for anything that isn't
            // a BaseDrawerActivity.
            final BaseDrawerActivity activity = (BaseDrawerActivity) getActivity();
            final ActionBar actionBar = ((AppCompatActivity) getActivity())
                    .getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Either view can be null if the host layout lacks the id; only drawerLayout is
            // checked later, in pause().
            drawerLayout =
                    (DrawerLayout) activity.findViewById(R.id.levelup_drawer_layout);
            drawerView = activity.findViewById(R.id.levelup_navigation_drawer);
            // The drawer pane lists the navigation entries; choosing one starts its activity.
            final ListView list = (ListView) activity.findViewById(R.id.levelup_navigation_list);
            if (null != list) {
                list.setAdapter(createAdapter(activity));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
                        startEntry(position, id);
                    }
                });
            }
        }
    }

    /**
     * A navigation mode that provides list navigation in the action bar.
     */
    private final class ListNavigationMode implements NavigationMode {

        /**
         * The position of the current activity in the navigation list.
         */
        private int selectedPosition;

        @Override
        public void pause() { }

        /**
         * Reapplies the position found in setUp() on every resume. If this ran before setUp(), the
         * field's default 0 would be passed.
         */
        @Override
        public void resume() {
            ((BaseDrawerActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(selectedPosition);
        }

        /**
         * Throws AssertionError, through findCurrentActivityIndex(), when the host activity's
         * class name is not in the entries array. List mode also needs all three array getters
         * overridden, or UnsupportedOperationException is thrown.
         */
        @Override
        public void setUp() {
            // Find the current position in the drop down.
            selectedPosition = findCurrentActivityIndex();
            final Activity activity = getActivity();
            final ActionBar actionBar = ((AppCompatActivity) activity)
                    .getSupportActionBar();
            // Mask DISPLAY_SHOW_TITLE with value 0 clears only the title flag, so the list stands
            // in for the title. Other display options are left as they are.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            // The adapter is built from the ActionBar's context, so its rows use the ActionBar's
            // theme rather than the activity's.
            actionBar.setListNavigationCallbacks(createAdapter(actionBar.getThemedContext()),
                    new ActionBar.OnNavigationListener() {
                        @Override
                        public boolean onNavigationItemSelected(final int itemPosition,
                                                                final long itemId) {
                            return startEntry(itemPosition, itemId);
                        }
                    });
        }
    }

    /**
     * Starts the activity of a navigation entry, unless it is the current one.
     *
     * @return true if an activity was started.
     */
    final boolean startEntry(final int itemPosition, final long itemId) {
        final Context context = getActivity();
        // The entries array holds fully qualified class names in adapter
        // order, so itemPosition indexes it directly.
        final String className = context.getResources().getStringArray(
                getEntriesArrayResId())[itemPosition];
        // Returns false when the current activity is selected again: no intent
        // is started and the event counts as unhandled.
        if (!context.getClass().getName().equals(className)) {
            // Only fire an intent if the user selected a
            // different class.
            Intent intent = ActivityIntents.createIntent(context, className);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * The navigation mode used for setup.
     */
    private NavigationMode mode;

    /**
     * Fails at attach time when the host is not a BaseDrawerActivity, so later code can cast to it
     * without checking.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        if (!(context instanceof BaseDrawerActivity)) {
            throw new IllegalStateException(String.format(Locale.US, "%s must be hosted by %s",
                    NavigationFragment.class.getName(), BaseDrawerActivity.class.getName()));
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The mode comes from the host's levelup_navigationMode attribute, and defaults to 0 when
        // it is unset.
        final TypedArray typedArray = ((BaseDrawerActivity) getActivity()).obtainStyledAttributes(
                    R.styleable.LevelUpActivity);
        try {
            final int navigationMode = typedArray.getInt(
                    R.styleable.LevelUpActivity_levelup_navigationMode,
                    0);

            // Only 0, 1 and 3 are mapped. Any other value throws AssertionError after the finally
            // block has recycled the array.
            switch (navigationMode) {
                case 0:
                    mode = new ActionBarNavigationMode();
                    break;
                case 1:
                    mode = new ListNavigationMode();
                    break;
                case 3:
                    mode = new DrawerNavigationMode();
                    break;
                default:
                    throw new AssertionError(String.format(Locale.US,
                            "Unknown navigation mode %d", navigationMode));
            }
        } finally {
            // Recycled in finally so the TypedArray is released even when the switch throws.
            typedArray.recycle();
        }

        // mode is set only in onActivityCreated(), so onResume() and onPause() check it for null.
        mode.setUp();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Just return an empty layout from xml
        return isInLayout() ? inflater.inflate(R.layout.levelup_view_empty, container, false) :
                super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (mode != null) {
            mode.resume();
        }
    }

    /**
     * The mode is paused before super.onPause(). This mirrors onResume(), where super runs first.
     */
    @Override
    public final void onPause() {
        if (mode != null) {
            mode.pause();
        }
        super.onPause();
    }

    /**
     * Returns the resource ID of a string array containing a description of each navigation
     * item.
     *
     * @return the string array resource ID
     */
    protected int getDescriptionsArrayResId() {
        throw new UnsupportedOperationException(
                "Override this method to for list navigation.");
    }

    /**
     * Returns the resource ID of a string array containing the full class name for each
     * navigation item.
     *
     * @return the string array resource ID
     */
    protected int getEntriesArrayResId() {
        throw new UnsupportedOperationException(
                "Override this method for list navigation.");
    }

    /**
     * Returns the resource ID of an array containing the icon for each navigation item.
     *
     * @return the array resource ID
     */
    protected int getIconsArrayResId() {
        throw new UnsupportedOperationException(
                "Override this method for list navigation.");
    }

    /**
     * Create an adapter to be used for the navigation list.
     *
     * @param themedContext a context for theming
     * @return a new adapter
     */
    final BaseAdapter createAdapter(final Context themedContext) {
        // Item count follows the entries array. The descriptions and icons arrays need at least as
        // many entries, in the same order, or binding a row throws ArrayIndexOutOfBoundsException.
        final String[] titles = themedContext.getResources().getStringArray(
                getEntriesArrayResId());
        final CharSequence[] descriptions = themedContext.getResources().getTextArray(
                getDescriptionsArrayResId());
        return new NavigationItemAdapter(themedContext, titles,
                loadIconResIds(), descriptions);
    }

    /**
     * Extracts the drawable resource IDs from the {@link #getIconsArrayResId()} {@link
     * TypedArray}.
     *
     * @return an array of resource IDs
     */
    private int[] loadIconResIds() {
        final Resources rsrc = getResources();
        final TypedArray icons = rsrc.obtainTypedArray(getIconsArrayResId());
        try {
            final int[] iconResIds = new int[icons.length()];
            for (int i = 0; i < icons.length(); i++) {
                // 0 is stored for any entry that is not a resource reference.
                iconResIds[i] = icons.getResourceId(i, 0);
            }
            return iconResIds;
        } finally {
            // Recycled in finally so the array is released even if reading an entry throws.
            icons.recycle();
        }
    }

    /**
     * Returns the index of the current Activity in the order provided by the array {@link
     * #getEntriesArrayResId()}.
     *
     * @return the current Activity position.
     */
    final int findCurrentActivityIndex() {
        Activity activity = getActivity();
        Preconditions.requireNonNull(activity, "activity");
        final int arrayId = getEntriesArrayResId();
        final Resources resources = activity.getResources();
        final String[] classes = resources.getStringArray(arrayId);
        // -1 means not found. If a class name is listed twice, the first match wins.
        int currentActivityIndex = -1;
        for (int i = 0; i < classes.length; i++) {
            if (activity.getClass().getName().equals(classes[i])) {
                currentActivityIndex = i;
                break;
            }
        }
        // A host missing from the list is treated as a configuration error rather than falling
        // back to a default position.
        if (-1 == currentActivityIndex) {
            throw new AssertionError(String.format(Locale.US,
                    "Activity class name %s isn't in %s",
                    activity.getClass().getName(),
                    resources.getResourceEntryName(arrayId)));
        }
        return currentActivityIndex;
    }

    /**
     * A spinner adapter that shows text and an icon on a string item.
     */
    private static final class NavigationItemAdapter extends BaseAdapter {
        /**
         * The context used for inflater operations.
         */
        private final Context context;
        /**
         * The inflater used to create item views.
         */
        private final LayoutInflater inflater;
        /**
         * The layout that will be used to render each item view.
         */
        private final int layoutResId;
        /**
         * The object list.
         */
        private final String[] labels;
        /**
         * Text descriptions of each item.
         */
        private final CharSequence[] descriptions;
        /**
         * The icons per Activity item.
         */
        private final int[] iconResIds;

        /**
         * An adapter that adds an icon to the left of the text in each spinner item.
         *
         * @param themedContext a themed context
         * @param labels the string labels of each item
         * @param iconResIds the icons per item
         * @param descriptions the text description of each item
         */
        public NavigationItemAdapter(
                final Context themedContext, final String[] labels,
                final int[] iconResIds, final CharSequence[] descriptions) {
            this.context = themedContext;
            this.inflater = LayoutInflater.from(themedContext);
            // The closed spinner uses this layout; drop-down rows use
            // simple_spinner_dropdown_item. Both provide android.R.id.text1.
            this.layoutResId = android.R.layout
                    .simple_spinner_item;
            this.labels = labels;
            this.iconResIds = iconResIds;
            this.descriptions = descriptions;
        }

        @Override
        public final int getCount() {
            return labels.length;
        }

        @Override
        public final Object getItem(final int position) {
            return labels[position];
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView,
                                  final ViewGroup parent) {
            return createItemView(layoutResId, position, convertView, parent);
        }

        @Override
        public final View getDropDownView(final int position, final View convertView,
                                          final ViewGroup parent) {
            return createItemView(android.R.layout
                            .simple_spinner_dropdown_item, position, convertView,
                    parent);
        }

        /**
         * Creates (or recycles) the view for a single item.
         *
         * @param resId the resource id of the layout to use create an item view
         * @param position the position of the view to return
         * @param convertView the old view to reuse, if possible
         * @param parent the parent that this view will eventually be attached to
         * @return a single-item view.
         */
        private View createItemView(final int resId,
                                    final int position, final View convertView,
                                    final ViewGroup parent) {
            // The view type is stored as a tag on each view, so a recycled view is reused only
            // when its tag matches this type.
            final int viewType = getItemViewType(position);
            // Recycle an existing view if possible.
            View view = null;
            if (null != convertView) {
                final Integer tag =
                        (Integer) convertView.getTag(R.id.levelup_list_item_view_type);
                if (null != tag && viewType == tag.intValue()) {
                    view = convertView;
                }
            }
            final TextView textView;
            if (null == view) {
                view = inflater.inflate(resId, parent, false);
                // Padding is set only at inflation; recycled views keep the padding applied here.
                textView = (TextView) view.findViewById(android.R.id.text1);
                // Add padding between the icon and the text.
                final int padding = context.getResources().getDimensionPixelSize(
                        R.dimen.levelup_padding_start);
                textView.setCompoundDrawablePadding(
                        padding);
            } else {
                textView = (TextView) view.findViewById(android.R.id.text1);
            }
            // Text and icon are set on every bind because a recycled view still holds the previous
            // item's values. The row shows the description, not the label.
            textView.setText(descriptions[position]);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconResIds[position], 0, 0, 0);
            view.setTag(R.id.levelup_list_item_view_type, Integer.valueOf(viewType));
            return view;
        }
    }
}

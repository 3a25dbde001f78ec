/*
 * Builds on AppCompatBaseActivity to add an optional navigation drawer, a custom font and an
 * app-open broadcast receiver that is live only while the activity is resumed. onCreate reads the
 * navigation mode from the saved state or from the theme and maps it onto the action bar. In mode
 * 3, every setContentView overload places the caller's content inside an inflated drawer layout.
 * setupDrawer then attaches a toggle that passes drawer events on to the registered listeners.
 * onPostCreate, onConfigurationChanged and onOptionsItemSelected keep that toggle in step with the
 * activity.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.AnyRes;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meldelia.levelup.app.base.activity.AppCompatBaseActivity;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ContextUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.AppOpenReceiver;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Base activity that supports an optional navigation drawer.
 */
public abstract class BaseDrawerActivity extends AppCompatBaseActivity
        implements ActionBarDrawerToggle.DelegateProvider {

    /**
     * Key for saving the navigation mode in the instance state.
     */
    private static final String NAVIGATION_MODE_KEY = ExtraKeys
            .getExtraKey(BaseDrawerActivity.class, "mNavigationMode");
    /**
     * {@link ActionBarDelegate} for the activity.
     */
    private ActionBarDelegate actionBarDelegate;

    /**
     * The {@link AppOpenReceiver} for this activity.
     */
    private AppOpenReceiver appOpenReceiver;

    /**
     * Our ActionBarDrawerToggle.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * The {@link DrawerLayout.DrawerListener} objects that will be used with {@link
     * #drawerToggle}.
     */
    private final List<DrawerLayout.DrawerListener> drawerListeners =
            new ArrayList<DrawerLayout.DrawerListener>();

    /**
     * {@code true} if our {@code setContentView(...)} method has been invoked
     * at least once.
     */
    private boolean contentViewSet;

    /**
     * The navigation mode; 3 is the drawer navigation mode.
     */
    private int navigationMode;
    /**
     * Read from a string resource in attachBaseContext, which runs before onCreate. An empty value
     * disables Calligraphy both in the context chain and in the default font configuration.
     */
    private String fontPath;

    /**
     * Reads the font path and, if one is set, wraps the base context with
     * Calligraphy.
     *
     * @param newBase the base context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Must be assigned before onDismiss2 is called on the next line, because onDismiss2 only
        // tests this field.
        fontPath = newBase.getString(R.string.levelup_font);
        // The Calligraphy wrapper is added only when a font path is set. In both cases the chosen
        // context then goes through ContextUtils.wrap.
        super.attachBaseContext(ContextUtils.wrap(onDismiss2() ?
                CalligraphyContextWrapper.wrap(newBase) : newBase));
    }

    /**
     * The mode comes from the saved bundle when there is one, otherwise from the theme attribute;
     * both fall back to 0. Action bar setup then follows from that mode.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Request the indeterminate circular activity indicator to be shown in
        // the window.
        getDelegate().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // Uses the same non-empty font path test as attachBaseContext, so the wrapped context and
        // the default configuration are either both present or both absent.
        if (onDismiss2()) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(fontPath)
                    .build());
        }

        final int navigationMode;

        // After a rotation the bundle holds the value written by onSaveInstanceState, so an
        // activity in mode 3 comes back in mode 3 without reading the theme again.
        if (null != savedInstanceState) {
            navigationMode = savedInstanceState.getInt(NAVIGATION_MODE_KEY, 0);
        } else {
            final TypedArray array = obtainStyledAttributes(R.styleable.LevelUpActivity);
            try {
                navigationMode =
                        array.getInt(R.styleable.LevelUpActivity_levelup_navigationMode, 0);
            } finally {
                // Recycling in finally returns the TypedArray even if getInt throws.
                array.recycle();
            }
        }

        // This would be difficult to support, just don't support it:
        if (contentViewSet) {
            throw new IllegalStateException("setNavigationMode() must not be called after setContentView().");
        }

        // The field is set only after the content-view check, from the local resolved above.
        this.navigationMode = navigationMode;

        final ActionBar actionBar = getDelegate().getSupportActionBar();

        if (null != actionBar) {
            // Modes 0 and 3 (drawer) both use the standard action bar mode.
            switch (navigationMode) {
                case 0:
                case 3:
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    break;
                case 1:
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    break;
                case 2:
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    break;
                // A value outside 0 to 3, such as 4 set in a theme, aborts creation here, but only
                // when an action bar exists; with no action bar the switch is never reached.
                default:
                    throw new AssertionError(ArgumentUtils.format("Unknown navigation mode %d",
                            navigationMode));
            }
        }
        // Passes true for up navigation. In mode 3 the flag is not applied to the action bar, so
        // only the action bar font step takes effect.
        configureActionBar(true);
        // onResume and onPause both dereference this holder through checkNotNull, so it has to
        // exist before the first resume.
        appOpenReceiver = new AppOpenReceiver(this);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // drawerToggle exists only after a setContentView in mode 3, so activities in other modes
        // skip the sync.
        if (null != drawerToggle) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final AppOpenReceiver openReceiver = ArgumentUtils.checkNotNull(appOpenReceiver);
        // The receiver is rebuilt on demand because onPause sets it back to null, which gives each
        // resume a fresh instance to register.
        if (null == openReceiver.receiver) {
            openReceiver.receiver = new AppOpenReceiver.Receiver();
        }
        // The broadcast permission is the package name followed by
        // ".permission.CHECK_IS_APP_OPEN". Broadcasts from senders that do not hold that
        // permission are not delivered to this receiver.
        openReceiver.context.registerReceiver(openReceiver.receiver, openReceiver.intentFilter,
                openReceiver.context.getPackageName() + ".permission.CHECK_IS_APP_OPEN", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final AppOpenReceiver openReceiver = ArgumentUtils.checkNotNull(appOpenReceiver);
        // The null check stops a second unregister when onPause runs without a matching
        // registration. Clearing the field makes the next onResume create a new receiver.
        if (null != openReceiver.receiver) {
            openReceiver.context.unregisterReceiver(openReceiver.receiver);
            openReceiver.receiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null != drawerToggle) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Documented in {@link Activity}.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate, so the mode survives recreation even if the theme would
        // give a different value.
        outState.putInt(NAVIGATION_MODE_KEY, navigationMode);
    }

    /**
     * Documented in {@link Activity}.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // With no drawer, the home button behaves like back. With a drawer, the toggle gets the
        // first chance to handle the item, for example by opening or closing the drawer.
        if (null == drawerToggle) {
            if (android.R.id.home == item.getItemId()) {
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Set in all three overloads before anything else; getNavigationMode2 refuses to run until
        // this flag is true.
        contentViewSet = true;

        // In drawer mode the layout is inflated into the drawer's content container, and the
        // drawer becomes the window content. setupDrawer has to run after super.setContentView
        // because it finds the DrawerLayout through the activity's own view hierarchy.
        if (3 == navigationMode) {
            final ViewGroup drawerView = onContinue();

            final ViewGroup container = findContentContainer(drawerView);
            // Passing the container as root attaches the inflated views to it directly.
            getLayoutInflater().inflate(layoutResID, container);

            super.setContentView(drawerView);

            setupDrawer();
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(final View view) {
        contentViewSet = true;

        // Same sequence as the resource overload, except the caller's view is added to the
        // container as it is.
        if (3 == navigationMode) {
            final ViewGroup drawerView = onContinue();

            final ViewGroup container = findContentContainer(drawerView);

            container.addView(view);

            super.setContentView(drawerView);

            setupDrawer();
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        contentViewSet = true;

        // Same sequence again, but the caller's layout params go with the view into the content
        // container.
        if (3 == navigationMode) {
            final ViewGroup drawerView = onContinue();

            final ViewGroup container = findContentContainer(drawerView);

            container.addView(view, params);

            super.setContentView(drawerView);

            setupDrawer();
        } else {
            super.setContentView(view, params);
        }
    }

    /**
     * Gets the navigation mode that has been set for this {@link
     * BaseDrawerActivity}.
     * <p/>
     * <strong>MUST BE CALLED AFTER SUPER.setContentView()!!</strong>
     *
     * @return the current navigation mode.
     */
    protected final int getNavigationMode2() {
        // Throws if none of the setContentView overloads has run yet.
        if (!contentViewSet) {
            throw new IllegalStateException(
                    "getNavigationMode() must be called after setContentView().");
        }
        return navigationMode;
    }

    @Nullable
    @Override
    public final ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() {
        return actionBarDelegate;
    }

    @Override
    @NonNull
    public final FragmentManager getSupportFragmentManager() {
        return ArgumentUtils.checkNotNull(super.getSupportFragmentManager());
    }

    @NonNull
    @Override
    public Context getApplicationContext() {
        return ArgumentUtils.checkNotNull(super.getApplicationContext());
    }

    @CallSuper
    protected void configureActionBar(final boolean enableActionBarBackNavigation) {
        // Outside of drawer mode, pass the flag on to the action bar.
        if (3 != navigationMode) {
            final ActionBar actionBar = getDelegate().getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enableActionBarBackNavigation);
            }
        }
        // Only direct TextView children of the Toolbar with id action_bar get the font; text views
        // nested deeper are not changed. An empty resource skips this step, and so does a missing
        // Toolbar.
        String actionBarFontPath =
                getString(R.string.levelup_font_actionbar);
        if (!TextUtils.isEmpty(actionBarFontPath)) {
            Toolbar ab =
                    (Toolbar) findViewById(R.id.action_bar);
            if (ab != null) {
                for (int i = 0; i < ab.getChildCount(); i++) {
                    View v = ab.getChildAt(i);
                    if (v instanceof TextView) {
                        CalligraphyUtils.applyFontToTextView(this, (TextView) v,
                                actionBarFontPath);
                    }
                }
            }
        }
    }

    /**
     * Adds a {@link DrawerLayout.DrawerListener} to this activity.
     *
     * @param listener the drawer view listener
     */
    public final void addDrawerListener(@NonNull final DrawerLayout.DrawerListener listener) {
        // The list allows duplicates, so a listener added twice receives each event twice.
        // Listeners added after setupDrawer still get events, because the toggle iterates this
        // live list.
        drawerListeners.add(listener);
    }

    /**
     * Removes a {@link DrawerLayout.DrawerListener} from this activity.
     *
     * @param listener the drawer view listener
     */
    public final void removeDrawerListener(@NonNull final DrawerLayout.DrawerListener listener) {
        // List.remove drops only the first matching entry.
        drawerListeners.remove(listener);
    }

    /**
     * Finds the content ViewGroup in the navigation drawer layout for inflating
     * child layouts or adding child views.
     *
     * @param drawerView the drawer view to find content from
     * @return the content container ViewGroup
     */
    private ViewGroup findContentContainer(final ViewGroup drawerView) {
        // Only valid in drawer mode; the setContentView overloads call it only when the mode is 3.
        if (3 != navigationMode) {
            throw new IllegalStateException(
                    "Drawer navigation mode is required to find the content container.");
        }

        // The inflated drawer layout must contain levelup_drawer_content; if it does not, the
        // drawer content cannot be placed and an AssertionError is thrown.
        final ViewGroup container = (ViewGroup) drawerView
                .findViewById(R.id.levelup_drawer_content);
        if (null == container) {
            throw new AssertionError("Could not find view with ID " +
                    "R.id.levelup_drawer_content in layout");
        }
        return container;
    }

    /**
     * @return the resource ID of the themed navigation drawer shadow, or 0
     */
    @AnyRes
    private int onRetry() {
        // Index 0 refers to the single requested attribute. A theme that does not set it yields 0.
        final TypedArray a =
                obtainStyledAttributes(new int[]{R.attr.levelup_navigationDrawerShadow});

        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * @return {@code true} if Calligraphy will be installed into the context
     * chain for the activity.
     */
    private boolean onDismiss2() {
        // True only for a non-empty path; both null and "" return false.
        return !TextUtils.isEmpty(fontPath);
    }

    /**
     * @return the inflated drawer-based layout for the activity
     */
    @NonNull
    private ViewGroup onContinue() {
        // With a null root, the XML layout params of the root view are not applied at this point.
        final ViewGroup drawer = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.levelup_navigation_drawer, null);
        return ArgumentUtils.checkNotNull(drawer);
    }

    /**
     * Finds the drawer layout, applies its shadow and attaches a new drawer
     * toggle to it.
     */
    private void setupDrawer() {
        // The delegate must exist before the toggle is constructed, because the toggle gets it
        // through getDrawerToggleDelegate when this activity acts as a DelegateProvider.
        actionBarDelegate = new ActionBarDelegate();

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.levelup_drawer_layout);
        if (null == drawerLayout) {
            throw new AssertionError("Could not find DrawerLayout with ID R.id.levelup_drawer_layout");
        }

        final int shadowDrawableResId = onRetry();
        // A result of 0 means the theme defines no shadow, so the drawer is left without one.
        if (shadowDrawableResId != 0) {
            final Drawable shadowDrawable = drawerLayout.getResources().getDrawable(shadowDrawableResId);
            drawerLayout.setDrawerShadow(shadowDrawable, GravityCompat.START);
        }

        // On a repeat setContentView, the previous toggle is removed from the drawer before it is
        // replaced.
        if (null != drawerToggle) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }

        // The two zero arguments are the resource ids for the open and close content descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {

            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening and closing both invalidate the options menu so it is prepared again.
                // Slide and state-change events are only forwarded.
                BaseDrawerActivity.this.getDelegate().invalidateOptionsMenu();
                for (final DrawerLayout.DrawerListener drawerListener : drawerListeners) {
                    drawerListener.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                BaseDrawerActivity.this.getDelegate().invalidateOptionsMenu();
                for (final DrawerLayout.DrawerListener drawerListener : drawerListeners) {
                    drawerListener.onDrawerClosed(drawerView);
                }
            }

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                for (final DrawerLayout.DrawerListener drawerListener : drawerListeners) {
                    drawerListener.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerStateChanged(final int newState) {
                super.onDrawerStateChanged(newState);
                for (final DrawerLayout.DrawerListener drawerListener : drawerListeners) {
                    drawerListener.onDrawerStateChanged(newState);
                }
            }
        };
        // The toggle handles each drawer event itself first, then passes it on to drawerListeners.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Gives the drawer toggle access to this activity's action bar.
     */
    private final class ActionBarDelegate implements ActionBarDrawerToggle.Delegate {

        /**
         * Array used to look up the "home as up" indicator resource.
         */
        private final int[] homeAsUpAttrs = {R.attr.homeAsUpIndicator};

        @Override
        public Drawable getThemeUpIndicator() {
            final Context context = BaseDrawerActivity.this;

            // Looks up homeAsUpIndicator in this activity's theme; getResourceId yields 0 when the
            // attribute is unset.
            final TypedArray a = obtainStyledAttributes(homeAsUpAttrs);
            final int res = a.getResourceId(0, 0);
            a.recycle();

            return ContextCompat.getDrawable(context, res);
        }

        @Override
        public void setActionBarUpIndicator(@NonNull final Drawable drawable, final int contentDescRes) {
            // Setting the indicator requires an action bar, so checkNotNull is applied to the
            // result of getSupportActionBar.
            final ActionBar actionBar = ArgumentUtils.checkNotNull(getDelegate().getSupportActionBar());

            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setHomeActionContentDescription(contentDescRes);
        }

        @Override
        public void setActionBarDescription(final int contentDescRes) {
            final ActionBar actionBar = ArgumentUtils.checkNotNull(getDelegate().getSupportActionBar());

            actionBar.setHomeActionContentDescription(contentDescRes);
        }

        @Override
        public Context getActionBarThemedContext() {
            // Returns the base context rather than the activity itself.
            return BaseDrawerActivity.this.getBaseContext();
        }

        @Override
        public boolean isNavigationVisible() {
            return false;
        }
    }
}

/*
 * Shows the merchant menu. In onStart it loads app constants through a loader, and when they hold
 * a menu URL it adds one WebViewLoadingFragment to the content container. That fragment gets the
 * menu URL and the server base URL with a trailing slash.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.core.net.ServerUrls;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.WebViewLoadingFragment;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;

/** An {@link Activity} that displays the merchant's menu in a {@link WebView}. */
public final class MenuActivity extends BaseDrawerActivity {

    /** The loader ID used to fetch constants. */
    private static final int LOADER_ID = IdGenerator.generateId();

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.levelup_activity_menu);
        setTitle(AppResources.StringIds.levelup_title_menu);
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Started in onStart; initLoader reuses the loader with this ID, so a later start can
        // deliver the constants again.
        getSupportLoaderManager().initLoader(
                LOADER_ID,
                null,
                new AppConstantsLoaderCallbacks(this) {
                    @Override
                    protected final void onConstantsLoaded(final AppConstants constants) {
                        final String menuUrl = constants.getMenuUrl();
                        // Without a menu URL nothing is added and the content area stays empty.
                        if (null != menuUrl) {
                            final String fragmentTag = WebViewLoadingFragment.class.getName();
                            final Fragment fragment = MenuActivity.this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                            // The tag check keeps repeated deliveries of the constants from adding
                            // a second web view fragment.
                            if (null == fragment) {
                                final Bundle args = new Bundle();
                                final WebViewLoadingFragment slf = new WebViewLoadingFragment();
                                slf.putArguments(
                                        args,
                                        menuUrl,
                                        ServerUrls.getBaseUrl(MenuActivity.this) + "/");
                                MenuActivity.this.getSupportFragmentManager().beginTransaction()
                                        .add(AppResources.IdResources.levelup_activity_content, slf, fragmentTag)
                                        .commitAllowingStateLoss();
                            }
                        }
                    }
                });
    }
}

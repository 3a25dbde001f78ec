/*
 * Shows online ordering in a web view fragment. openOnlineOrderingUrl parses the given URL and
 * passes the fragment the full URL plus a prefix built from its protocol and authority. It adds
 * the fragment to the content container of the menu layout.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;

import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.WebViewLoadingFragment;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An {@link Activity} that displays online ordering in a {@link WebView}.
 */
public final class OnlineOrderingActivity extends AbstractOnlineOrderingActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the menu screen, whose content container receives the fragment.
        setContentView(AppResources.LayoutIds.levelup_activity_menu);
    }

    @Override
    protected final void openOnlineOrderingUrl(final String url) {
        try {
            final URL onlineOrderingUrl = new URL(url);
            // The prefix is the protocol, "://", and the host with any port; path, query and
            // fragment are dropped.
            final String urlPrefix = onlineOrderingUrl.getProtocol() + "://"
                    + onlineOrderingUrl.getAuthority();

            final WebViewLoadingFragment webViewLoadingFragment = new WebViewLoadingFragment();
            webViewLoadingFragment.putArguments(new Bundle(), url, urlPrefix);
            // There is no tag check here, so each call adds another fragment.
            // commitAllowingStateLoss lets the add go through even after the state has been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdResources.levelup_activity_content,
                            webViewLoadingFragment,
                            webViewLoadingFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } catch (final MalformedURLException e) {
            // An invalid URL is ignored and nothing is shown.
        }
    }
}

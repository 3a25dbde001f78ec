package com.meldelia.levelup.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelia.levelup.core.util.BuildVersions;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Fragment that loads a URL into a WebView.
 * 
 * <p>
 * Use {@link #putArguments(Bundle, String, String)} to populate your
 * arguments.
 */
public final class WebViewLoadingFragment extends AbstractContentFragment {

    /**
     * Value representing whether or not to enable java script.
     */
    static final String JAVA_SCRIPT_ENABLED_KEY = ExtraKeys.getExtraKey(
            WebViewLoadingFragment.class, "isJavaScriptEnabled"); //$NON-NLS-1$

    /**
     * Key denoting the particular URL prefix that identifies links that should
     * stay inside this WebView.
     */
    static final String INTERNAL_URLS_PREFIX_KEY = ExtraKeys.getExtraKey(
            WebViewLoadingFragment.class, "internalUrlsPrefix"); //$NON-NLS-1$

    /**
     * Value for the URL we should load.
     */
    static final String URL_KEY = ExtraKeys.getExtraKey(WebViewLoadingFragment.class,
            "mUrl"); //$NON-NLS-1$

    /**
     * Stored state key for {@link #mUrl}.
     */
    private static final String URL_STATE_KEY = ExtraKeys.getExtraKey(
            WebViewLoadingFragment.class, "mUrl"); //$NON-NLS-1$

    /**
     * The URL provided for this WebView.
     */
    private String mUrl;

    /**
     * The WebView that this Fragment populates and manages.
     */
    private WebView mWebView;

    /**
     * Populate arguments for this particular type of Fragment.
     * 
     * @param args Arguments to populate.
     * @param url The URL to load in the WebView.
     * @param interoperableUrlPrefix Optional value denoting a URL prefix that
     *        identifies links that must stay inside of the WebView.
     */
    public void putArguments(final Bundle args,
            final String url,
            final String interoperableUrlPrefix) {
        // Base arguments go in first, and the keys below are added to the same bundle.
        setArguments(args);
        args.putString(URL_KEY, url);
        args.putString(INTERNAL_URLS_PREFIX_KEY, interoperableUrlPrefix);
        args.putBoolean(JAVA_SCRIPT_ENABLED_KEY, true);
    }

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);

        // Saved state takes precedence over the argument URL, so a page reached inside the WebView
        // survives recreation.
        if (null != state) {
            mUrl = state.getString(URL_STATE_KEY);
        } else if (null != getArguments()) {
            mUrl = getArguments().getString(URL_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // The previous WebView is destroyed before a new layout is inflated, because onViewCreated
        // replaces mWebView with the view from that layout.
        if (null != mWebView) {
            mWebView.destroy();
        }

        final View rootView = inflater.inflate(
                R.layout.levelup_fragment_webview_loading, container, false);
        // setLayerType exists only from API 11, hence the version check.
        if (BuildVersions.isAtLeastHoneycomb()) {
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = ViewFinder.findViewById(view, R.id.levelup_fragment_content);

        // Without an arguments bundle JavaScript stays disabled. Bundles built by putArguments
        // always enable it.
        final boolean javaScriptEnabled = null != getArguments() ? getArguments()
                .getBoolean(WebViewLoadingFragment.JAVA_SCRIPT_ENABLED_KEY) : false;

        mWebView.getSettings().setJavaScriptEnabled(javaScriptEnabled);

        // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21. From Lollipop
        // the WebView blocks mixed content and third-party cookies by default, so both are relaxed
        // here.
        if (BuildVersions.isAtLeastLollipop()) {
            /*
             * Allow mixed content in compatibility mode and accept third party cookies.
             */
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,
                    true);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view,
                    final int newProgress) {
                if (100 == newProgress) {
                    setContentShown(true);
                }
            }
        });

        // The prefix is read once, when the client is created, so later argument changes are not
        // seen.
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * The prefix that identifies links that should stay inside the web
             * view.
             */
            private final String mInternalUrlsPrefix = null != getArguments() ? getArguments()
                    .getString(WebViewLoadingFragment.INTERNAL_URLS_PREFIX_KEY)
                    : null;

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                    final String url) {
                /*
                 * URLs with the internal prefix are loaded in this web view;
                 * all others are handed to the system as a view intent.
                 */
                boolean stayInWebView;
                // Only URLs starting with the configured prefix stay here; with no prefix, every
                // link is handed off as an ACTION_VIEW intent.
                if (null != mInternalUrlsPrefix && null != url
                        && url.startsWith(mInternalUrlsPrefix)) {
                    setContentShown(false);
                    stayInWebView = false;
                    // Storing the internal URL in mUrl lets onSaveInstanceState save the page the
                    // user navigated to, not only the starting URL.
                    mUrl = url;
                } else {
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // Both failure branches still return true, so an external link is always
                    // consumed and never loaded in this WebView, even when no app can open it or
                    // launching is refused.
                    try {
                        startActivity(intent);
                        stayInWebView = true;
                    } catch (final ActivityNotFoundException e) {
                        stayInWebView = true;
                    } catch (final SecurityException e) {
                        stayInWebView = true;
                    }
                }
                return stayInWebView;
            }
        });

        // mUrl comes from saved state or from the arguments, as chosen in onCreate.
        mWebView.loadUrl(mUrl);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        // onResume and onPause use mWebView without a null check. They rely on onViewCreated
        // having set it and on onDestroy not having cleared it yet.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        state.putString(URL_STATE_KEY, mUrl);
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run when no view was created or after an earlier call.
        // Clearing the field keeps onCreateView from destroying the same instance again.
        if (null != mWebView) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}

package com.teldania.teldania.android.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldania.teldania.android.app.R;
import com.meldelia.levelup.core.util.BuildVersions;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;

/**
 * Loads a web page in a WebView. URLs outside the internal URLs prefix are
 * handed to other apps.
 */
public final class WebViewLoadingFragment
        extends AbstractContentFragment {

    /**
     * Boolean argument indicating if Javascript should be enabled.
     */
    static final String argJavascriptEnabled = WebViewLoadingFragment.class
            .getName() + ".arg.BOOLEAN_IS_JAVASCRIPT_ENABLED";

    /**
     * String argument with the URL of the page to load.
     */
    static final String argUrl = WebViewLoadingFragment.class
            .getName() + ".arg.STRING_URL";

    /**
     * String argument with the prefix of the URLs that are loaded within the
     * WebView.
     */
    static final String argInternalUrlsPrefix = WebViewLoadingFragment.class
            .getName() + ".arg.STRING_INTERNAL_URLS_PREFIX";

    /**
     * Boolean argument indicating if cookies should be accepted.
     */
    private static final String argAllowCookies = WebViewLoadingFragment.class
            .getName() + ".arg.BOOLEAN_ALLOW_COOKIES";

    /**
     * Creates a new instance of the fragment.
     * 
     * @param url The URL to load to initialize the WebView.
     * @param internalUrlsPrefix The prefix of the URLs loaded within the
     *        WebView.
     * @return the fragment.
     */
    public static final WebViewLoadingFragment newInstance(
            final String url, final String internalUrlsPrefix) {
        // Instances built here always enable JavaScript and cookies.
        final Bundle instance = new Bundle();
        instance.putString(argUrl, url);
        instance.putString(argInternalUrlsPrefix, internalUrlsPrefix);
        instance.putBoolean(argJavascriptEnabled, true);
        instance.putBoolean(argAllowCookies, true);

        final WebViewLoadingFragment fragment = new WebViewLoadingFragment();
        fragment.setArguments(instance);
        return fragment;
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle icicle) {
        final View rootView = inflater.inflate(
                R.layout.levelup_fragment_webview_loading, container, false);

        if (BuildVersions.isAtLeastHoneycomb()) {
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return rootView;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "WrongViewCast" })
    @Override
    public final void onViewCreated(final View view, final Bundle icicle) {
        setContentShown(false);
        final WebView webView = (WebView) getView().findViewById(R.id.levelup_fragment_content);
        // Without arguments, JavaScript stays off, and cookies are refused below.
        webView.getSettings().setJavaScriptEnabled(getArguments() == null ? false : getArguments().getBoolean(argJavascriptEnabled));
        webView.getSettings().setGeolocationEnabled(true);

        // CookieManager is process-wide, so this setting applies to every WebView in the app, not
        // only this one.
        CookieManager.getInstance().setAcceptCookie(getArguments() == null ? false : getArguments().getBoolean(argAllowCookies));
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a fully loaded page (progress 100) triggers a(true). Partial progress
                // changes nothing.
                if (100 == newProgress) {
                    if (WebViewLoadingFragment.this.isResumed()) {
                        WebViewLoadingFragment.this.setContentShown(true);
                    }
                }
            }
            

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only to origins matching the scheme and authority of the
                // internal prefix. A null prefix denies every origin. Passing false for retain
                // means the decision is not remembered, so the prompt comes back on the next
                // request.
                final String internalUrlsPrefix = getArguments() == null
                        ? null
                        : getArguments().getString(argInternalUrlsPrefix);
                callback.invoke(origin, isInternalOrigin(origin, internalUrlsPrefix), false);
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            /** The prefix of the URLs that stay in the WebView. */
            private final String internalUrlsPrefix;
            
            {
                // The prefix is read once, when the client is created. Later changes to the
                // arguments do not affect it.
                internalUrlsPrefix = getArguments() == null
                        ? null
                        : getArguments().getString(argInternalUrlsPrefix);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                boolean mustOverride;
                
                // With a null prefix, every URL is handed to another app. Matching is a plain
                // case-sensitive string prefix test.
                if (null != internalUrlsPrefix && null != url && url.startsWith(internalUrlsPrefix)) {
                    mustOverride = false;
                    
                    if (WebViewLoadingFragment.this.isResumed()) {
                        WebViewLoadingFragment.this.setContentShown(false);
                    }
                } else {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Returning true keeps the URL out of the WebView, even when no app could be
                    // started for it.
                    mustOverride = true;
                    try {
                        WebViewLoadingFragment.this.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        // No app handles the URL; it is still kept out of the WebView.
                    } catch (final SecurityException e) {
                        // The handling app may not be started; the URL is still kept out of the WebView.
                    }
                }
                
                return mustOverride;
            }
        });

        // A saved state restores the WebView's pages and history instead of loading argUrl again.
        if (icicle != null) {
            webView.restoreState(icicle);
        } else {
            webView.loadUrl(getArguments().getString(argUrl));
        }

        // Color value 0 is fully transparent, so the views behind the WebView show through.
        webView.setBackgroundColor(0);
    }

    /**
     * Checks whether an origin has the same scheme and authority as the
     * internal URLs prefix.
     *
     * @param origin the origin to check.
     * @param internalUrlsPrefix the prefix of the URLs loaded within the
     *        WebView.
     * @return {@code true} if the origin belongs to the internal URLs.
     */
    private static boolean isInternalOrigin(final String origin, final String internalUrlsPrefix) {
        if (null == origin || null == internalUrlsPrefix) {
            return false;
        }
        final Uri originUri = Uri.parse(origin);
        final Uri prefixUri = Uri.parse(internalUrlsPrefix);
        final String originScheme = originUri.getScheme();
        final String originAuthority = originUri.getAuthority();
        // An origin without a scheme or authority, such as "about:blank", is never internal.
        return null != originScheme && null != originAuthority
                && originScheme.equalsIgnoreCase(prefixUri.getScheme())
                && originAuthority.equalsIgnoreCase(prefixUri.getAuthority());
    }

    @SuppressLint("WrongViewCast")
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // This saved state is what restoreState reads when the view is created again.
        final View rootView = getView();
        if (null != rootView) {
            final WebView webView = (WebView) rootView.findViewById(R.id.levelup_fragment_content);
            webView.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }
}

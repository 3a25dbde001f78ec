/*
 * Shows the app's attribution text in a WebView, built off the main thread from three raw
 * resources and loaded as base64 data. AttributionsHtmlTask reads the resources in the background
 * and loads the encoded page only while the activity is resumed; otherwise it parks the page in
 * mEncodedHtmlPendingLoad. mAttributionsLoaded is set once the WebView finishes a page and,
 * together with the pending HTML and the WebView's own state, is saved so a recreated activity
 * need not rebuild the page. Links open in another app, except one app URL that opens a dialog
 * whose separate WebView is filled by PlayServicesAttributionTask.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

/**
 * Attribution link listing activity.
 */
public final class AttributionsActivity extends BaseDrawerActivity {

    /**
     * Saves the web view's pending html to reload.
     */
    private static final String ENCODED_HTML_KEY =
            ExtraKeys.getExtraKey(AttributionsActivity.class, "mEncodedAttributionHtml"); //$NON-NLS-1$
    /**
     * Key used to save the html status.
     */
    private static final String DID_LOAD_HTML_KEY =
            ExtraKeys.getExtraKey(AttributionsActivity.class, "mDidLoadAttributionHtml"); //$NON-NLS-1$

    /**
     * Whether the attributions were loaded.
     */
    boolean mAttributionsLoaded;

    /**
     * Encoded html to save across restarts.
     */
    @Nullable
    private String mEncodedHtmlPendingLoad;
    /**
     * The attribution web view.
     */
    private WebView mWebView;
    /**
     * Whether or not the activity is resumed.
     */
    private boolean mIsResumed;

    @Override
    protected final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.levelup_activity_attributions);
        setTitle(AppResources.StringIds.levelup_title_attributions);

        // The layout's content view must be a WebView, or this cast fails.
        mWebView = (WebView) ViewFinder.findViewById(this, AppResources.IdResources.levelup_activity_content);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public final void onPageFinished(@Nullable final WebView view, @Nullable final String url) {

                // Hides the progress indicator once a page finishes loading in the attribution
                // view.
                findViewById(android.R.id.progress).setVisibility(View.GONE);

                // Marks the page as shown so onResume skips rebuilding it; the flag is also saved
                // in the instance state.
                mAttributionsLoaded = true;
            }

            @Override
            public final boolean shouldOverrideUrlLoading(@Nullable final WebView view,
                    @Nullable final String url) {
                final boolean retVal;

                // This one URL is handled in the app: a dialog with a fresh WebView is shown
                // first, and the task fills that view when the license text is ready.
                if ("app://google_play_services".equals(url)) { //$NON-NLS-1$
                    final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(
                            AttributionsActivity.this);

                    alertBuilder.setTitle(AppResources.StringIds.levelup_google_play_services_title);

                    final WebView webView = new WebView(AttributionsActivity.this);
                    alertBuilder.setView(webView);

                    alertBuilder.show();

                    new PlayServicesAttributionTask(AttributionsActivity.this, webView)
                            .execute();

                    retVal = true;
                } else {
                    // Any other URL is opened with ACTION_VIEW in another app; returning true
                    // keeps the attribution view from navigating away itself.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    retVal = true;
                }

                return retVal;
            }
        });

        // Restores the pending HTML and the loaded flag; the WebView content is restored
        // separately in onRestoreInstanceState.
        if (savedInstanceState != null) {
            mEncodedHtmlPendingLoad = savedInstanceState.getString(ENCODED_HTML_KEY);
            mAttributionsLoaded = savedInstanceState.getBoolean(DID_LOAD_HTML_KEY);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        mIsResumed = true;

        // If no page has finished yet, a new task rebuilds the HTML; pending HTML is loaded only
        // when mAttributionsLoaded is already true.
        if (!mAttributionsLoaded) {
            new AttributionsHtmlTask(this).execute();
        } else if (null != mEncodedHtmlPendingLoad) {
            loadHtml(mEncodedHtmlPendingLoad);

            // Cleared after loading so the same HTML is neither loaded again nor saved in the next
            // instance state.
            mEncodedHtmlPendingLoad = null;
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // Read by AttributionsHtmlTask.onPostExecute to choose between loading the page now and
        // parking it.
        mIsResumed = false;
    }

    @Override
    protected final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The WebView writes its state into the same bundle, and onRestoreInstanceState reads it
        // back.
        mWebView.saveState(outState);

        outState.putString(ENCODED_HTML_KEY, mEncodedHtmlPendingLoad);
        outState.putBoolean(DID_LOAD_HTML_KEY, mAttributionsLoaded);
    }

    @Override
    protected final void onRestoreInstanceState(@Nullable final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onCreate, so mWebView is already set here.
        mWebView.restoreState(savedInstanceState);
    }

    /**
     * Loads html into the attribution text web view.
     *
     * @param htmlEncoded the HTML to load.
     */
    private void loadHtml(@NonNull final String htmlEncoded) {
        // The data must be base64 to match the encoding named here, as produced by
        // AttributionsHtmlTask.
        mWebView.loadData(
                htmlEncoded,
                "text/html; charset=UTF-8;", "base64"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Static class used to load attributions HTML asynchronously.
     */
    private static final class AttributionsHtmlTask extends AsyncTask<Void, Void, String> {

        /**
         * Running activity.
         */
        @NonNull
        private final WeakReference<AttributionsActivity> mActivity;
        /**
         * Application context.
         */
        @NonNull
        private final Context mAppContext;

        /**
         * @param activity instance
         */
        public AttributionsHtmlTask(@NonNull final AttributionsActivity activity) {
            // Only a weak reference to the activity is held, so a running task does not keep a
            // destroyed activity alive; the application context is kept for reading resources.
            mActivity = new WeakReference<AttributionsActivity>(activity);

            mAppContext = activity.getApplicationContext();
        }

        @Override
        protected final String doInBackground(final Void... params) {
            final StringBuilder htmlBuilder = new StringBuilder();

            // The three resources are appended in this order inside one body element.
            htmlBuilder.append("<body>"); //$NON-NLS-1$

            appendRawResource(mAppContext, AppResources.RawIds.attributions, htmlBuilder);
            appendRawResource(mAppContext, AppResources.RawIds.additional_attributions, htmlBuilder);
            appendRawResource(mAppContext, AppResources.RawIds.attributions_google_play_services, htmlBuilder);


            htmlBuilder.append("</body>"); //$NON-NLS-1$

            // The page is turned into UTF-8 bytes and then base64 so that loadHtml can pass it
            // with the base64 encoding.
            return Base64.encodeToString(
                    htmlBuilder.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT); //$NON-NLS-1$
        }

        /**
         * @param context parent context
         * @param res resource ID
         * @param builder a builder object to build into the current representation.
         * @return builder for optional chaining
         */
        private static StringBuilder appendRawResource(
                @NonNull final Context context,
                final int res,
                @NonNull final StringBuilder builder) {
            InputStream inputStream = null;
            BufferedReader reader = null;

            try {
                inputStream =
                        context.getResources().openRawResource(res);
                // The reader uses the default charset; readLine drops line endings, so the
                // resource lines are joined with nothing between them.
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (final IOException e) {
                // Ignore; keep whatever was read so far.
            } finally {
                try {
                    // Both the stream and the reader are closed, and any failure while closing is
                    // ignored.
                    if (null != inputStream) {
                        inputStream.close();
                    }

                    if (null != reader) {
                        reader.close();
                    }
                } catch (final IOException e) {
                    // Ignore.
                }
            }

            return builder;
        }

        @Override
        protected final void onPostExecute(final String encodedHtml) {
            final AttributionsActivity activity = mActivity.get();

            // A resumed activity loads the page at once, a paused one keeps it for onResume, and
            // if the activity has been collected the result is dropped.
            if ((null != activity) && activity.mIsResumed) {
                activity.loadHtml(encodedHtml);
            } else if (null != activity) {
                activity.mEncodedHtmlPendingLoad = encodedHtml;
            }
        }
    }

    /**
     * This class encapsulates the {@link AsyncTask} responsible for loading
     * Google Play Services attributions.
     */
    private static final class PlayServicesAttributionTask extends AsyncTask<Void, Void, String> {

        /**
         * Weak reference to the activity.
         */
        @NonNull
        private final WeakReference<AttributionsActivity> activityRef;

        /**
         * Application context.
         */
        @NonNull
        private final Context appContext;
        /**
         * A weak reference to the web view we'll use to display results.
         */
        @NonNull
        private final WeakReference<WebView> webViewRef;

        /**
         * @param activity running activity
         * @param webView web view to update when finished
         */
        public PlayServicesAttributionTask(
                @NonNull final AttributionsActivity activity,
                @NonNull final WebView webView) {
            activityRef = new WeakReference<AttributionsActivity>(activity);
            appContext = activity.getApplicationContext();
            webViewRef = new WeakReference<WebView>(webView);
        }

        @Override
        protected final String doInBackground(final Void... params) {
            final com.google.android.gms.common.GoogleApiAvailability instance = com.google.android.gms.common.GoogleApiAvailability.getInstance();

            // The license text may be null; when present it is HTML-escaped and wrapped in a pre
            // element so its line layout is kept.
            final String attribution = instance.getOpenSourceSoftwareLicenseInfo(appContext);

            return (null != attribution)
                    ? String.format("<pre>%s</pre>", android.support.v4.text.TextUtilsCompat.htmlEncode(attribution)) : null; //$NON-NLS-1$
        }

        @Override
        protected final void onPostExecute(final String result) {
            final AttributionsActivity activity = activityRef.get();

            // Nothing is shown if the activity is gone or finishing, or if the dialog's WebView
            // has been collected.
            if (null != activity && !activity.isFinishing()) {
                final WebView webView = webViewRef.get();

                if (null != webView) {
                    // A null result shows the unavailable message string in place of the license
                    // text.
                    if (null == result) {
                        webView.loadDataWithBaseURL(
                                null,
                                activity.getString(AppResources.StringIds.levelup_google_play_services_unavailable),
                                "text/html; charset=UTF-8;", "UTF-8", null); //$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        webView.loadDataWithBaseURL(
                                null, result, "text/html; charset=UTF-8;", "UTF-8", null); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                }
            }
        }
    }
}

/*
 * Shows an online ordering web page once the device location is known. onCreate restarts a
 * location loader, and its callbacks build a URL from the server base URL, the cached access token
 * and the coordinates, then add a WebViewLoadingFragment holding that URL. The shared
 * fragmentShown flag makes sure at most one such fragment is added per activity instance,
 * including after recreation.
 */
package com.teldania.teldania.android.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.teldania.teldania.android.app.R;
import com.teldania.teldania.android.fragment.WebViewLoadingFragment;
import com.meldelia.levelup.core.model.AccessToken;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.ServerUrls;

public final class OnlineOrderingActivity extends com.meldelia.levelup.ui.activity.BaseDrawerActivity {

    private final LocationLoaderCallbacks locationCallbacks = new LocationLoaderCallbacks();

    /**
     * Whether or not the fragment has been shown.
     */
    boolean fragmentShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelup_activity_menu);
        setTitle(R.string.title_online_ordering);

        // The lookup uses the class-name tag that onLoadFinished adds the fragment under, so a
        // recreated activity that already holds the fragment will not add a second one.
        fragmentShown = null != getSupportFragmentManager()
                .findFragmentByTag(WebViewLoadingFragment.class.getName());
        // Restarting rather than initialising discards any earlier loader result, so each creation
        // waits for a fresh location.
        getSupportLoaderManager().restartLoader(1000, null, locationCallbacks);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Handle {@link Location} load events.
     */
    final class LocationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Location> {
        @Override
        public Loader<Location> onCreateLoader(final int id, final Bundle args) {
            return new com.meldelia.levelup.ui.location.LocationLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Location> loader,
                                   Location location) {
            // An ignored null location leaves fragmentShown false, so a later non-null delivery
            // can still show the page.
            if (isFinishing() || location == null) {
                return;
            }

            // Only the first usable location builds the page; later location updates fall through
            // and change nothing.
            if (! fragmentShown) {
                fragmentShown = true;

                OnlineOrderingActivity activity = OnlineOrderingActivity.this;

                AccessTokenCacheRetriever retriever = new AccessTokenCacheRetriever();
                AccessToken token = retriever.getAccessToken(activity);

                // The arguments fill the URL format in the order user id, access token, latitude,
                // longitude, and must match the placeholders in url_online_ordering, a path on the
                // API server.
                WebViewLoadingFragment fragment = WebViewLoadingFragment
                        .newInstance(
                                ServerUrls.getBaseUrl(activity) + getString(R.string.url_online_ordering,
                                        token.getUserId(),
                                        token.getAccessToken(),
                                        Double.toString(location.getLatitude()),
                                        Double.toString(location.getLongitude())),
                                ""
                        );

                // Loads can finish after the activity has saved its state, and a plain commit()
                // would throw IllegalStateException at that point.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.levelup_activity_content,
                                fragment,
                                fragment
                                        .getClass()
                                        .getName())
                        .commitAllowingStateLoss();

            }

        }

        @Override
        public void onLoaderReset(Loader<Location> loader) { }
    }

}

package com.meldelia.levelup.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * This view displays an "Order Now" button that opens a third-party ordering URL.
 */
public class ExternalOnlineOrderingFragment extends AbstractContentFragment {

    /**
     * Saved state key.
     */
    private static final String EXTERNAL_URL_KEY = ExtraKeys.getExtraKey(
            ExternalOnlineOrderingFragment.class, "mExternalUrl");

    /**
     * The URL to which we will redirect when the user taps "Order Now."
     */
    public String orderingUrl;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the ordering URL from the saved state, if there is one.
        if (savedInstanceState != null) {
            // On a fresh start, orderingUrl keeps whatever was set on the public field before
            // onCreate; only a restore overwrites it.
            orderingUrl = savedInstanceState.getString(EXTERNAL_URL_KEY);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return layoutInflater.inflate(AppResources.LayoutIds.levelup_fragment_external_online_ordering,
                container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewFinder.findViewById(view, AppResources.IdResources.levelup_order_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The URL is parsed at tap time, so a value set after view creation is
                        // still the one opened.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderingUrl));
                        // Start failures are swallowed, so a tap that no app can handle does
                        // nothing.
                        try {
                            startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                            // Do nothing; no activity can open the URL.
                        } catch (SecurityException e) {
                            // Do nothing; the activity may not be started.
                        }
                    }
                });

        // Results show once a URL is known; a URL set later shows them through loadPage.
        setHasResults(orderingUrl != null);
    }

    /**
     * Shows the "Order Now" button for the current {@link #orderingUrl}, or the progress view
     * while there is none.
     *
     * @param shown true to show the button when a URL is known.
     */
    public void loadPage(final boolean shown) {
        setHasResults(shown && orderingUrl != null);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restore then yields null as well.
        outState.putString(EXTERNAL_URL_KEY, orderingUrl);
    }
}

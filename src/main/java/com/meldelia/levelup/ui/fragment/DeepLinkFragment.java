package com.meldelia.levelup.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelia.levelup.core.storage.provider.ScanUriBuilder;
import com.meldelia.levelup.core.storage.provider.ProviderUris;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.intent.IntentSafety;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.activity.GiftCardOrderActivity;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.DialogUtils;
import com.meldelia.levelup.ui.util.IdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Dispatches deep links to the {@link UriHandler} registered for the link's host.
 * <p>
 * It checks that the user is logged in; if so, it dispatches the Activity's intent and finishes
 * the Activity. If the user is not logged in, it displays a Toast message, starts the main
 * activity and finishes the Activity.
 */
public final class DeepLinkFragment extends AbstractContentFragment {

    /**
     * The identifier for the link loader.
     */
    private static final int linkLoaderId = IdGenerator.generateId();

    /**
     * A map of all the registered {@link UriHandler}s.
     */
    private UriRouter router;

    /**
     * An exception to indicate that a link is malformed in some way. It is thrown by
     * {@link UriHandler#handleUri(Uri, Intent)}.
     */
    private static final class MalformedLinkException extends Exception {
        public MalformedLinkException(final String message) {
            super(message);
        }
    }

    /**
     * A {@link UriHandler} will be employed to dispatch to a particular {@link Intent} supplied by
     * {@link DeepLinkFragment}.
     */
    interface UriHandler {
        /**
         * Implementations throw MalformedLinkException when a link lacks the data they need;
         * dispatch then reports the link as not dispatched.
         */
        void handleUri(Uri data, Intent intent) throws MalformedLinkException;
    }

    /**
     * A simple lookup class that maps hostnames to {@link UriHandler}s.
     */
    private static final class UriRouter {

        /**
         * We'll use this to populate our string arguments.
         */
        private final Context context;

        /**
         * The internal map.
         */
        private final HashMap<String, UriHandler> handlers = new HashMap<>();

        /**
         * @param appContext The application {@link Context}.
         */
        UriRouter(final Context appContext) {
            this.context = appContext;
        }

        /**
         * @param stringResId The string resource ID of the host portion of the URI. This must not
         *        include a leading path.
         * @param handler The handler for the host URI.
         * @throws IllegalArgumentException If a handler is already registered for this host.
         */
        public void registerHandler(final int stringResId, final UriHandler handler) {
            // Locale.US keeps lower-casing independent of the device locale; in Turkish, for
            // example, "I" would become a dotless "ı". extractHost uses the same rule, so lookups
            // match.
            Locale locale = Locale.US;
            String host = context.getString(stringResId).toLowerCase(locale);

            // Each host gets exactly one handler. A second registration fails at once instead of
            // silently replacing the first.
            if (handlers.containsKey(host)) {
                throw new IllegalArgumentException("Handler already registered for this host.");
            }

            handlers.put(host, handler);
        }

        /**
         * @param intent The intent to forward to a handler registered for the hostname embedded in
         *        {@link Intent#getData()}.
         * @return {@code true} if the intent was dispatched to a registered handler; otherwise,
         *         {@code false}.
         */
        public boolean dispatch(final Intent intent) {
            // Extract the host from the data if there is any.
            Uri data = intent.getData();
            // A null host, whether from missing data or from no usable host part, means no handler
            // is tried.
            String host = (data != null) ? extractHost(data) : null;
            boolean dispatched = false;

            if (host != null) {
                UriHandler handler = handlers.get(host);

                if (handler != null) {
                    data = intent.getData();

                    try {
                        // Avoid an NPE if Intent#getData() returns null.
                        handler.handleUri(data == null ? Uri.EMPTY : data, intent);
                        // Only a handler that returns normally counts; a MalformedLinkException
                        // leaves this false.
                        dispatched = true;
                    } catch (MalformedLinkException e) {
                        // The link is reported as not dispatched.
                    }
                }
            }

            return dispatched;
        }

        /**
         * @param uri the uri to process
         * @return the host within it, or {@code null} if none could be found
         */
        static String extractHost(final Uri uri) {
            // Conceptually, this will either match against the host (for every absolute uri) or
            // against the first path segment for all relative uris. It will be null for anything
            // else, including empty uris.
            final String host;

            if (uri.isRelative()) {
                List<String> pathSegments = uri.getPathSegments();
                host = (!pathSegments.isEmpty()) ? pathSegments.get(0) : null;
            } else {
                host = uri.getHost();
            }

            Locale locale = Locale.US;
            if (host != null) {
                return host.toLowerCase(locale);
            }

            return null;
        }
    }

    /**
     * @param context an application {@link Context}
     * @param uri the URI to test
     * @return {@code true} if the {@link DeepLinkFragment} can handle it; otherwise, {@code false}.
     */
    public static boolean isSupportedLink(final Context context, final Uri uri) {
        // Uses the same host extraction as dispatch, so the two agree only as long as this list
        // matches the registered handlers.
        String host = UriRouter.extractHost(uri);

        // This list should be kept in-sync with the handlers registered in onCreate(Bundle).
        return context.getString(AppResources.StringIds.levelup_app_url_host_campaign_lowercase)
                .equals(host)
                || context.getString(AppResources.StringIds.levelup_app_url_host_gift_card_order)
                        .equals(host)
                || context.getString(AppResources.StringIds.levelup_app_url_host_pay).equals(host)
                || context.getString(AppResources.StringIds.levelup_app_url_host_refer_a_friend)
                        .equals(host);
    }

    /**
     * Registers the handlers for the supported hosts.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives this fragment, so the router holds no reference to the
        // Activity.
        router = new UriRouter(getActivity().getApplicationContext());

        // Claim campaigns.
        router.registerHandler(
                AppResources.StringIds.levelup_app_url_host_campaign_lowercase,
                new UriHandler() {
                    @Override
                    public void handleUri(final Uri data, final Intent intent) {
                        Activity activity = getActivity();

                        // Create a Link from this URI.
                        String linkUri = intent.getDataString();
                        // With an empty data string nothing is recorded and no screen opens, yet
                        // the handler returns normally and the link counts as dispatched.
                        if (!TextUtils.isEmpty(linkUri)) {
                            ContentResolver resolver = activity.getContentResolver();
                            Uri uri = ScanUriBuilder.getScansUri(activity);
                            ContentValues values = ScanUriBuilder
                                    .buildScanValues(ArgumentUtils.checkNotNull(linkUri));
                            @SuppressWarnings("unused")
                            Uri result = resolver.insert(uri, values);

                            // Dispatch to the CLAIM activity.
                            Intent claimIntent = ActivityIntents.getActivityIntent(activity,
                                    AppResources.StringIds.levelup_activity_claim);
                            DialogUtils.startActivity(activity, claimIntent);
                        }
                    }
                });

        // Gift card orders.
        router.registerHandler(
                AppResources.StringIds.levelup_app_url_host_gift_card_order,
                new GiftCardOrderLinkHandler());

        // Payments.
        router.registerHandler(
                AppResources.StringIds.levelup_app_url_host_pay,
                new UriHandler() {
                    @Override
                    public void handleUri(final Uri data, final Intent intent) {
                        Intent paymentIntent = ActivityIntents.getActivityIntent(getActivity(),
                                AppResources.StringIds.levelup_activity_code_screen);
                        DialogUtils.startActivity(getActivity(), paymentIntent);
                    }
                });

        // Refer-A-Friend.
        router.registerHandler(
                AppResources.StringIds.levelup_app_url_host_refer_a_friend,
                new UriHandler() {
                    @Override
                    public void handleUri(final Uri uri, final Intent intent) {
                        Intent referFriendsIntent = ActivityIntents.getActivityIntent(getActivity(),
                                AppResources.StringIds.levelup_activity_refer_a_friend);
                        DialogUtils.startActivity(getActivity(), referFriendsIntent);
                    }
                });
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = layoutInflater.inflate(
                AppResources.LayoutIds.levelup_fragment_deep_link,
                container, false);
        return ArgumentUtils.checkNotNull(view);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasResults(false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here, after onCreate has built the router that onLoadFinished dispatches
        // through.
        getLoaderManager().initLoader(linkLoaderId, null, new CountLoaderCallbacks());
    }

    /**
     * Opens the gift card order screen for the merchant given in the link.
     * <p>
     * The following query parameters are required:
     * <ul>
     * <li><code>merchant_id</code>: a long merchant identifier</li>
     * <li><code>merchant_name</code>: a string merchant name</li>
     * </ul>
     */
    final class GiftCardOrderLinkHandler implements UriHandler {
        @Override
        public void handleUri(final Uri data, final Intent intent) throws MalformedLinkException {
            long merchantId;

            String id = "merchant_id";
            try {
                // A missing merchant_id yields null, and Long.valueOf throws NumberFormatException
                // for that as well as for bad digits, so both become MalformedLinkException. For
                // example, merchant_id=12 gives 12, while merchant_id=abc fails.
                merchantId = Long.valueOf(data.getQueryParameter(id));
            } catch (NumberFormatException e) {
                MalformedLinkException exception = new MalformedLinkException(ArgumentUtils.format(
                        "%s parameter malformed", id));
                // Keeps the parse failure as the cause.
                exception.initCause(e);
                throw exception;
            }

            String merchantName;

            id = "merchant_name";
            merchantName = data.getQueryParameter(id);
            // An empty merchant_name is accepted; only a missing one is rejected.
            if (merchantName == null) {
                throw new MalformedLinkException(ArgumentUtils.format("missing %s parameter", id));
            }

            Intent orderIntent = ActivityIntents.getActivityIntent(getActivity(),
                    AppResources.StringIds.levelup_activity_gift_card_order);

            GiftCardOrderActivity.putMerchantExtras(orderIntent, merchantId, merchantName, null);

            DialogUtils.startActivity(getActivity(), orderIntent);
        }
    }

    /**
     * The link counting loader's callbacks.
     */
    private final class CountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Dispatches to the intent if the user is logged in; otherwise, displays a toast indicating
         * the user is not logged in.
         */
        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            /*
             * Ignore results once this fragment's Activity is finishing.
             */
            if (getActivity().isFinishing()) {
                return;
            }

            /*
             * The count is 0 if the user is not logged in.
             */
            data.moveToFirst();
            final int count = data.getInt(data.getColumnIndexOrThrow("_count"));
            if (count != 0) {
                /*
                 * Capture the current Intent.
                 */
                Activity activity = ArgumentUtils.checkNotNull(getActivity());
                Intent originalIntent = ArgumentUtils.checkNotNull(activity.getIntent());

                IntentSafety.verify(originalIntent);

                // The result is not checked, so the Activity finishes whether or not a handler
                // took the link.
                router.dispatch(originalIntent);

                activity.finish();
            } else {
                /*
                 * If the user isn't logged in return to the main activity after a toast message.
                 */
                Activity activity = ArgumentUtils.checkNotNull(getActivity());
                CharSequence text = getString(AppResources.StringIds.levelup_app_link_login_required);
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();

                Intent mainActivityIntent = ActivityIntents.getActivityIntent(
                        activity, AppResources.StringIds.levelup_activity_main);
                DialogUtils.startActivity(activity, mainActivityIntent);

                // Both branches finish the Activity, so it never stays open after the count
                // arrives.
                activity.finish();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            Context context = ArgumentUtils.checkNotNull(getActivity().getApplicationContext());
            Uri uri = ProviderUris.getUri(context);
            // Only _count is requested, and onLoadFinished reads that column by name.
            String[] projection = new String[] { "_count" };

            return new CursorLoader(context, uri, projection, null, null, null);
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // Nothing is being used that needs to be cleared. There are no views and the cursor
            // is discarded after the onLoadFinished call.
        }
    }
}

package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meldelia.levelup.core.model.AccessToken;
import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.core.model.Permission;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.base.AccessTokenRequestConfig;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractDowngradeAccessTokenCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.loader.LocationLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;

import java.util.Arrays;
import java.util.Collection;
import java.util.IllegalFormatException;

/**
 * Base activity which downgrades the access token and then opens the online ordering URL.
 */
public abstract class AbstractOnlineOrderingActivity extends BaseActivity {

    /**
     * The loader ID used to retrieve {@link #constants}.
     */
    private static final int loaderConstants = IdGenerator.generateId();

    /**
     * The loader ID used to retrieve the current location.
     */
    private static final int loaderLocation = IdGenerator.generateId();

    /**
     * The {@link Permission} we need to initiate order ahead.
     */
    private static final Permission PERMISSION_CREATE_ORDERS =
            new Permission("Create orders through LevelUp", "create_orders");

    /**
     * This {@link Permission} allows us to create the user's first credit card.
     */
    private static final Permission PERMISSION_CREATE_CREDIT_CARD =
        new Permission("Create first credit card", "create_first_credit_card");

    /**
     * This {@link Permission} allows us to manage user addresses.
     */
    private static final Permission PERMISSION_ADDRESSES =
            new Permission("Manage user addresses", "manage_user_addresses");

    /**
     * This {@link Permission} allows us to read the users basic info.
     */
    private static final Permission PERMISSION_READ_USER_BASIC_INFO =
            new Permission("Read user basic info", "read_user_basic_info");

    /**
     * This {@link Permission} allows us to read a user's orders.
     */
    private static final Permission PERMISSION_READ_ORDERS =
            new Permission("Read user orders", "read_user_orders");

    /**
     * The state key for {@link #accessToken}.
     */
    private static final String accessTokenKey = ExtraKeys.getExtraKey(AbstractOnlineOrderingActivity.class,
            "mAccessToken");

    /**
     * The current access token or {@code null}.
     */
    private AccessToken accessToken;

    /**
     * Information about the LevelUp deployment.
     */
    private AppConstants constants;

    /**
     * {@code true} if GPS is enabled on this device, {@code false} otherwise.
     */
    private boolean gpsEnabled;

    /**
     * The last retrieved location (if any) or {@code null}.
     */
    private Location location;

    /**
     * The callback to send the downgrade access token request.
     */
    private static class DowngradeAccessTokenCallback
            extends AbstractDowngradeAccessTokenCallback {

        /**
         * The creator.
         */
        public static final Parcelable.Creator<AbstractOnlineOrderingActivity
                .DowngradeAccessTokenCallback> CREATOR =
                AbstractDowngradeAccessTokenCallback.createCreator(DowngradeAccessTokenCallback.class);

        /**
         * Constructs a new callback.
         *
         * @param request the downgrade access token request
         */
        public DowngradeAccessTokenCallback(@NonNull final AbstractRequest request) {
            super(request, DowngradeAccessTokenCallback.class.getName());
        }

        /**
         * @param in the parcel.
         */
        public DowngradeAccessTokenCallback(@NonNull final Parcel in) {
            super(in);
        }

        @Override
        protected final void onAccessTokenDowngraded(@NonNull final FragmentActivity parentActivity,
                @NonNull final AccessToken accessToken) {
            // A result that arrives while the activity is finishing is dropped. Otherwise the
            // token is stored and the open is retried.
            if (!parentActivity.isFinishing()) {
                final AbstractOnlineOrderingActivity targetActivity =
                        (AbstractOnlineOrderingActivity) parentActivity;
                targetActivity.accessToken = accessToken;
                targetActivity.openLoyaltyProvider();
            }
        }
    }

    /**
     * Loader callback used to get the latest position of the device.
     */
    private final class LocationUpdateListener extends LocationLoaderCallbacks {

        @NonNull
        @Override
        protected final Context getContext() {
            return getApplicationContext();
        }

        @Override
        protected final void onLocationAvailable(@NonNull final Location location) {
            // Only the first fix is kept. Later fixes neither replace it nor reopen the URL.
            if (null == AbstractOnlineOrderingActivity.this.location) {
                AbstractOnlineOrderingActivity.this.location = location;
                openLoyaltyProvider();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(StringIds.levelup_title_online_ordering);

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A missing LocationManager is treated as GPS off, so the open never waits for a location.
        gpsEnabled = null != manager && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The downgrade request is sent only on first creation. A recreated activity restores the
        // token from saved state instead, which may be null if none had arrived before the save.
        if (null == savedInstanceState) {
            final ApiRequestBuilder builder = new AccessTokenRequestConfig(this,
                    new AccessTokenCacheRetriever());
            final Collection<Permission> permissions = ArgumentUtils.nonNullCollection(Arrays.asList(
                    PERMISSION_CREATE_ORDERS, PERMISSION_CREATE_CREDIT_CARD, PERMISSION_ADDRESSES,
                    PERMISSION_READ_USER_BASIC_INFO, PERMISSION_READ_ORDERS));
            // The body built here has the shape {"access_token": {"permission_keynames":
            // ["create_orders", "create_first_credit_card", ...]}}, with keynames in list order.
            final JsonObject json = new JsonObject();

            final JsonObject accessToken = new JsonObject();
            final JsonArray permissionsArray = new JsonArray();
            for (final Permission permission : permissions) {
                permissionsArray.add(new JsonPrimitive(permission.getKeyname()));
            }
            accessToken.add("permission_keynames", permissionsArray);
            json.add("access_token", accessToken);

            final LevelUpRequest request = new LevelUpRequest(builder.context, HttpMethod.POST,
                    "v15", "access_tokens/downgrades", null,
                    new JsonElementRequestBody(json), builder.accessTokenRetriever);
            // The callback is Parcelable through CREATOR, so it can be stored with the worker
            // fragment and restored.
            final DowngradeAccessTokenCallback callback = new DowngradeAccessTokenCallback(request);
            LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), request, callback);
        } else {
            accessToken = savedInstanceState.getParcelable(accessTokenKey);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Constants load asynchronously. Each delivery stores them and retries the open.
        getSupportLoaderManager().initLoader(loaderConstants, null,
                new AppConstantsLoaderCallbacks(this) {
                    @Override
                    protected final void onConstantsLoaded(@NonNull final AppConstants appConstants) {
                        constants = appConstants;
                        openLoyaltyProvider();
                    }
                });

        // The location is requested only when GPS is on. This matches the gate in
        // openLoyaltyProvider, which waits for a location only in that case.
        if (gpsEnabled) {
            getSupportLoaderManager().initLoader(loaderLocation, null, new LocationUpdateListener());
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The token is saved so a recreated activity does not send a second downgrade.
        outState.putParcelable(accessTokenKey, accessToken);
    }

    /**
     * Opens the online ordering URL.
     *
     * @param urlString the fully-qualified URL
     */
    protected abstract void openOnlineOrderingUrl(@Nullable final String urlString);

    /**
     * Opens the online ordering URL, assuming all prerequisites are met.
     */
    private void openLoyaltyProvider() {
        // This needs the token, the constants and, when GPS is on, a location. Whichever of the
        // async sources supplies the last of these triggers the open.
        if (null != accessToken && null != constants && (!gpsEnabled || null != location)) {
            String onlineOrderUrl = ArgumentUtils.checkNotNull(constants.getOnlineOrderUrl());

            // Turn the "$@" and "%@" placeholders into Java format specifiers.
            onlineOrderUrl = onlineOrderUrl.replace("$@", "$s");
            // For example, "...?token=%@&lat=%@&lng=%@" becomes "...?token=%s&lat=%s&lng=%s". A
            // positional "%1$@" becomes "%1$s". The arguments are filled in the order token,
            // latitude, longitude.
            onlineOrderUrl = onlineOrderUrl.replace("%@", "%s");

            // With GPS off, latitude and longitude are filled with empty strings.
            final String latitude = location != null ? Double.toString(location.getLatitude())
                    : "";
            final String longitude = location != null ? Double.toString(location.getLongitude())
                    : "";

            // A template that is not a valid format string throws IllegalFormatException, and in
            // that case nothing is opened.
            try {
                openOnlineOrderingUrl(ArgumentUtils.format(onlineOrderUrl, accessToken.getAccessToken(),
                        latitude, longitude));
            } catch (final IllegalFormatException ignored) {
            }
        }
    }
}

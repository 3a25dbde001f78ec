/*
 * Collects a delivery address from the form, posts it to the "user_addresses" endpoint through
 * LevelUpWorkerFragment, and reports the created address back to a subclass. The click handler
 * validates the four required fields, builds the JSON body and starts the request with a
 * UserAddressSubmitCallback. That callback is static and Parcelable, so it holds no reference to
 * the fragment. It parses the response, stores the address through the content provider, then
 * looks up the fragment by its class-name tag to call onAddressCreated. A subclass therefore
 * receives the result only if it was added under the tag
 * AbstractAddDeliveryAddressFragment.class.getName().
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.UserAddress;
import com.meldelia.levelup.core.model.factory.json.UserAddressJsonFactory;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.AbstractRequestFactory;
import com.meldelia.levelup.core.net.request.factory.UserAddressRequestFactory;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.storage.provider.UserAddressProviderUtils;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Locale;

/**
 * Fragment that allows the user to add a delivery address.
 */
public abstract class AbstractAddDeliveryAddressFragment extends Fragment {
    /**
     * IDs of the edit text fields that are required.
     */
    private static final int[] ADDRESS_FIELD_IDS = {
            IdResources.levelup_delivery_address_postal_code,
            IdResources.levelup_delivery_address_region,
            IdResources.levelup_delivery_address_locality,
            IdResources.levelup_delivery_address_street_address };

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Passing false for attachToRoot returns the inflated layout unattached, leaving the
        // fragment framework to add it to the container.
        return inflater
                .inflate(LayoutIds.levelup_fragment_delivery_address_add, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the soft keyboard on the street address field as soon as the view exists.
        KeyboardUtils.showKeyboard(ViewFinder.findViewById(view,
                IdResources.levelup_delivery_address_street_address));

        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Check all required fields
                boolean allFieldsValid = true;

                // There is no early exit, so isValid runs on all four required fields even after
                // one has already failed.
                for (int addressFieldId: ADDRESS_FIELD_IDS) {
                    if (!EditTextValidator.isValid((EditText) ViewFinder.findViewById(
                            AbstractAddDeliveryAddressFragment.this.getView(), addressFieldId))) {
                        allFieldsValid = false;
                    }
                }

                // The extended address is not in ADDRESS_FIELD_IDS, so it may be empty and is sent
                // as entered, trimmed like the others.
                if (allFieldsValid) {
                    // The fragment manager is read here, while the fragment is attached, and is
                    // passed to the worker that runs the request.
                    final FragmentManager fm =
                            AbstractAddDeliveryAddressFragment.this.getFragmentManager();
                    final String addressStreet = ((EditText)
                            ViewFinder.findViewById(AbstractAddDeliveryAddressFragment.this.getView(),
                                    IdResources.levelup_delivery_address_street_address))
                            .getText().toString().trim();
                    final String addressExtended = ((EditText)
                            ViewFinder.findViewById(AbstractAddDeliveryAddressFragment.this.getView(),
                                    IdResources.levelup_delivery_address_extended_address))
                            .getText().toString().trim();
                    final String addressLocality = ((EditText)
                            ViewFinder.findViewById(AbstractAddDeliveryAddressFragment.this.getView(),
                                    IdResources.levelup_delivery_address_locality)).getText()
                            .toString().trim();
                    final String addressPostalCode = ((EditText)
                            ViewFinder.findViewById(AbstractAddDeliveryAddressFragment.this.getView(),
                                    IdResources.levelup_delivery_address_postal_code)).getText()
                            .toString().trim();
                    final String addressRegion = ((EditText)
                            ViewFinder.findViewById(AbstractAddDeliveryAddressFragment.this.getView(),
                                    IdResources.levelup_delivery_address_region)).getText()
                            .toString().trim();

                    final AbstractRequestFactory userAddressesUpdate = new UserAddressRequestFactory(getActivity(),
                            new AccessTokenCacheRetriever());
                    final UserAddress.AddressType addressType = UserAddress.AddressType.DELIVERY;
                    final JsonObject address = new JsonObject();
                    // Lowercasing with Locale.US keeps "DELIVERY" as "delivery" whatever the
                    // device locale, for example a Turkish locale that maps "I" to a dotless i.
                    address.addProperty("address_type", addressType.name().toLowerCase(Locale.US));
                    address.addProperty("extended_address", addressExtended);
                    address.addProperty("locality", addressLocality);
                    address.addProperty("postal_code", addressPostalCode);
                    address.addProperty("region", addressRegion);
                    address.addProperty("street_address", addressStreet);
                    final JsonObject wrapper = new JsonObject();
                    // The posted body has the shape {"user_address": {"address_type": "delivery",
                    // "extended_address": ..., "locality": ..., ...}}.
                    wrapper.add("user_address", address);

                    // The request takes its context and access token retriever from the factory,
                    // and a new callback instance is created for each submission.
                    LevelUpWorkerFragment.startRequest(fm, new LevelUpRequest(userAddressesUpdate.context,
                            HttpMethod.POST, "v15", "user_addresses", null,
                            new JsonElementRequestBody(wrapper),
                            userAddressesUpdate.accessTokenRetriever), new UserAddressSubmitCallback());
                    // The keyboard is hidden only after a request starts, so it stays open while
                    // any required field is invalid.
                    KeyboardUtils.hideKeyboard(AbstractAddDeliveryAddressFragment.this.getView());
                }
            }
        });
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here because it needs the host activity, and getActivity() returns an
        // activity by this point in the lifecycle.
        getActivity().setTitle(StringIds.levelup_title_delivery_address_add);
    }

    /**
     * Called from UserAddressSubmitCallback.onSuccess with the address parsed from the server
     * response, after that address has already been stored locally.
     */
    public abstract void onAddressCreated(UserAddress userAddress);

    /**
     * {@link AbstractSubmitRequestCallback} implementation for submitting a request to add a user
     * address.
     */
    public static class UserAddressSubmitCallback extends AbstractSubmitRequestCallback {

        /**
         * The Parcelable CREATOR lets the callback be rebuilt from a Parcel, using the Parcel
         * constructor below.
         */
        public static final Parcelable.Creator<UserAddressSubmitCallback> CREATOR =
                createCreator(UserAddressSubmitCallback.class);

        /**
         * Required public constructor.
         */
        public UserAddressSubmitCallback() {}

        /**
         * @param in {@link Parcel} to inflate.
         */
        public UserAddressSubmitCallback(final Parcel in) {
            super(in);
        }

        /**
         * Returns the parsed UserAddress as the result data that onSuccess later receives.
         */
        @Override
        protected final Parcelable parseResponse(final Context context,
                final LevelUpResponse response) throws LevelUpWorkerFragment.ResponseException {
            // A response with no body is treated as a failure and wrapped in a ResponseException
            // rather than being parsed.
            if (null == response.body) {
                // If we didn't get an error, we should at least have some sort of data for a
                // new address.
                throw new LevelUpWorkerFragment.ResponseException(response, new IllegalStateException(
                        "Received an empty response for creating a delivery address."));
            }

            final UserAddressJsonFactory factory = new UserAddressJsonFactory();
            final UserAddress userAddress = factory.from(response.body);

            // The address is inserted or updated using "id" as the match column, and this happens
            // before any fragment lookup. The local copy is therefore written even when no
            // fragment is present to be notified.
            ProviderSelectionBuilder.insertOrUpdate(context,
                    UserAddressProviderUtils.getContentUri(context),
                    UserAddressProviderUtils.toContentValues(userAddress), "id");

            return userAddress;
        }

        @Override
        protected final void onSuccess(final FragmentActivity fragmentManager,
                final Parcelable resultData) {
            // The cast holds because parseResponse returns a UserAddress.
            final UserAddress result = (UserAddress) resultData;

            // The lookup uses the abstract class name as the tag, not the subclass name.
            final Fragment contentFragment = fragmentManager.getSupportFragmentManager()
                    .findFragmentByTag(
                    AbstractAddDeliveryAddressFragment.class.getName());

            // When the fragment cannot be found, for example because it has been removed, the
            // result is dropped after it has already been stored.
            if (contentFragment != null) {
                ((AbstractAddDeliveryAddressFragment) contentFragment).onAddressCreated(result);
            }
        }
    }
}

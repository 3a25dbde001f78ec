package com.meldelia.levelup.ui.callback;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.UserAddress;
import com.meldelia.levelup.core.model.UserAddressList;
import com.meldelia.levelup.core.model.factory.json.UserAddressJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.storage.provider.UserAddressProviderUtils;

/**
 * Refreshes the user's addresses: parses the list and stores each address in the
 * {@code user_addresses} table.
 */
public class UserAddressListRefreshCallback extends AbstractRetryingRefreshCallback {

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<UserAddressListRefreshCallback> CREATOR =
            createCreator(UserAddressListRefreshCallback.class);

    /**
     * @param request the addresses request.
     * @param tag the tag of the worker that runs it.
     */
    public UserAddressListRefreshCallback(@NonNull final AbstractRequest request,
            @NonNull final String tag) {
        super(request, tag);
    }

    /**
     * @param in the parcel.
     */
    public UserAddressListRefreshCallback(@NonNull final Parcel in) {
        super(in);
    }

    @Override
    protected Parcelable parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) {
        final UserAddressList addresses =
                new UserAddressList(new UserAddressJsonFactory().fromList(response.body));
        for (final UserAddress address : addresses) {
            ProviderSelectionBuilder.insertOrUpdate(context,
                    UserAddressProviderUtils.getContentUri(context),
                    UserAddressProviderUtils.toContentValues(address), "id");
        }
        return addresses;
    }
}

package com.meldelia.levelup.core.net;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The network information that list requests can carry about the device.
 */
public final class NetworkInfoProvider {

    /**
     * @param context the context.
     */
    public NetworkInfoProvider(@NonNull final Context context) {
    }
}

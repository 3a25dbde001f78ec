package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Builds the registration check, which is sent without an access token.
 */
public final class RegistrationRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     */
    public RegistrationRequestBuilder(@NonNull final Context context) {
        super(context, null);
    }
}

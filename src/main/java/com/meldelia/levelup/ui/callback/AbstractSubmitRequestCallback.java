package com.meldelia.levelup.ui.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * A callback for a request that submits something (a form, a claim, a card...): parses the answer
 * in {@link #parseResponse} and handles it in {@link #onSuccess}; failures show the error dialog.
 *
 * @param <T> the type of the parsed result.
 */
public abstract class AbstractSubmitRequestCallback<T extends Parcelable> extends
        AbstractErrorHandlingCallback<T> {

    /**
     * Create a new submit callback.
     */
    public AbstractSubmitRequestCallback() {
        super();
    }

    /**
     * @param in the parcel to read from.
     */
    public AbstractSubmitRequestCallback(@NonNull final Parcel in) {
        super(in);
    }
}

package com.meldelia.levelup.ui.callback;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.factory.json.PaymentMethodJsonFactory;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.storage.provider.PaymentMethodsColumns;
import com.meldelia.levelup.core.util.ArgumentUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Refreshes the user's payment method: stores it as the one row of {@code payment_methods}, or
 * clears that table when the server has none (404). Either way the listener, if any, is told.
 */
public final class PaymentMethodRefreshCallback
        extends AbstractRetryingRefreshCallback<AbstractPaymentMethod> {

    /**
     * Told when the stored payment method has been refreshed.
     */
    public interface OnRefreshListener {

        /**
         * Called once the stored payment method is up to date.
         */
        void onRefreshed();
    }

    /**
     * Parcelable creator.
     */
    public static final Creator<PaymentMethodRefreshCallback> CREATOR =
            createCreator(PaymentMethodRefreshCallback.class);

    /**
     * The listener; it is not parcelled, so a callback restored from a parcel has none.
     */
    @Nullable
    private final transient OnRefreshListener listener;

    /**
     * @param request the payment method request.
     * @param listener told when the refresh is done, or null.
     */
    public PaymentMethodRefreshCallback(@NonNull final AbstractRequest request,
            @Nullable final OnRefreshListener listener) {
        super(request, PaymentMethodRefreshCallback.class.getName());
        this.listener = listener;
    }

    /**
     * @param request the payment method request.
     * @param finishOnDismiss true if dismissing the error dialog finishes the activity.
     */
    public PaymentMethodRefreshCallback(@NonNull final AbstractRequest request,
            final boolean finishOnDismiss) {
        super(request, PaymentMethodRefreshCallback.class.getName(), finishOnDismiss);
        this.listener = null;
    }

    /**
     * @param in the parcel.
     */
    public PaymentMethodRefreshCallback(@NonNull final Parcel in) {
        super(in);
        listener = null;
    }

    @Override
    protected AbstractPaymentMethod parseResponse(@NonNull final Context context,
            @NonNull final LevelUpResponse response) throws JSONException {
        final AbstractPaymentMethod paymentMethod =
                new PaymentMethodJsonFactory().from(new JSONObject(response.body));
        final Uri uri = PaymentMethodsColumns.getContentUri(context);
        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>(2);
        operations.add(ContentProviderOperation.newDelete(uri).build());
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(PaymentMethodsColumns.toContentValues(paymentMethod)).build());
        ContentProviderUtils.applyBatch(context, ArgumentUtils.checkNotNull(uri.getAuthority()),
                operations);
        return paymentMethod;
    }

    @Override
    protected void onFailure(@NonNull final Context context,
            @NonNull final LevelUpResponse response) {
        super.onFailure(context, response);
        if (ResponseCode.ERROR_NOT_FOUND == response.status) {
            context.getContentResolver().delete(PaymentMethodsColumns.getContentUri(context), null,
                    null);
        }
    }

    @Override
    protected void onSuccess(@NonNull final FragmentActivity activity,
            @Nullable final AbstractPaymentMethod result) {
        super.onSuccess(activity, result);
        if (null != listener) {
            listener.onRefreshed();
        }
    }

    @Override
    public void handleFailure(@NonNull final FragmentActivity activity,
            @NonNull final LevelUpResponse result, final boolean isCanceled) {
        if (ResponseCode.ERROR_NOT_FOUND == result.status) {
            // Having no payment method is no error: the stored one is gone, the screen shows that.
            if (null != listener) {
                listener.onRefreshed();
            }
        } else {
            super.handleFailure(activity, result, isCanceled);
        }
    }
}

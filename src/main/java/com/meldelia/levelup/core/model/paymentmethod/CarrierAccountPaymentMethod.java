package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.ParcelCreator;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A mobile carrier account billed for purchases, used as the payment method.
 */
public final class CarrierAccountPaymentMethod extends AbstractPaymentMethod {

    public static final Creator<CarrierAccountPaymentMethod> CREATOR =
            new ParcelCreator<>(CarrierAccountPaymentMethod.class,
                    CarrierAccountPaymentMethod::new);

    /**
     * @param description the text naming the method.
     * @param forceTwoTouchInStore true if paying in store needs a second touch.
     * @param paymentPreferenceType how the method is charged.
     * @param monthlyBillingDay the billing day for monthly billing, or null.
     * @param monthlyTransactionLimitAmount the monthly limit, or null.
     * @param preloadValueAmount the preload amount, or null.
     * @param preloadReloadThresholdAmount the balance that triggers a reload, or null.
     */
    public CarrierAccountPaymentMethod(@NonNull final String description,
            final boolean forceTwoTouchInStore,
            @NonNull final PaymentPreferenceType paymentPreferenceType,
            @Nullable final Integer monthlyBillingDay,
            @Nullable final MonetaryValue monthlyTransactionLimitAmount,
            @Nullable final MonetaryValue preloadValueAmount,
            @Nullable final MonetaryValue preloadReloadThresholdAmount) {
        super(description, forceTwoTouchInStore, paymentPreferenceType, monthlyBillingDay,
                monthlyTransactionLimitAmount, preloadValueAmount, preloadReloadThresholdAmount);
    }

    private CarrierAccountPaymentMethod(@NonNull final Parcel in) {
        super(in);
    }
}

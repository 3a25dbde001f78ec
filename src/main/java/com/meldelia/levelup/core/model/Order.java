package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A completed order, as shown in the transaction history and on the receipt
 * ({@code {"order": {...}}}). The fields follow the columns of the {@code orders} table; dates are
 * in the format of {@link com.meldelia.levelup.core.util.DateUtils}, money is in cents and any
 * field but {@link #getUuid()} and {@link #getCreatedAt()} may be null.
 */
@Data
public final class Order implements Parcelable {

    private final String uuid;

    /**
     * The amount charged to the user's card.
     */
    private final MonetaryValue balanceAmount;

    /**
     * When the charge's bundle closed, i.e. when the card was charged; null while pending.
     */
    private final String bundleClosedAt;

    private final String bundleDescriptor;

    private final MonetaryValue contributionAmount;

    private final String contributionTargetName;

    private final String createdAt;

    private final MonetaryValue creditAppliedAmount;

    private final MonetaryValue creditEarnedAmount;

    /**
     * The amount the user paid, as shown.
     */
    private final MonetaryValue displayBalanceAmount;

    private final String locationExtendedAddress;

    private final String locationLocality;

    private final String locationName;

    private final String locationPostalCode;

    private final String locationRegion;

    private final String locationStreetAddress;

    /**
     * The location's id ({@code location_id}).
     */
    private final Long locationWebServiceId;

    private final String merchantName;

    /**
     * The merchant's id ({@code merchant_id}).
     */
    private final Long merchantWebServiceId;

    private final String refundedAt;

    private final MonetaryValue requestedSpendAmount;

    private final MonetaryValue requestedTotalAmount;

    private final MonetaryValue spendAmount;

    private final MonetaryValue tipAmount;

    private final MonetaryValue totalAmount;

    private final String transactedAt;

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(final Parcel source) {
            return new Order(source.readString(), readMoney(source), source.readString(),
                    source.readString(), readMoney(source), source.readString(),
                    source.readString(), readMoney(source), readMoney(source), readMoney(source),
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    (Long) source.readValue(Long.class.getClassLoader()), source.readString(),
                    (Long) source.readValue(Long.class.getClassLoader()), source.readString(),
                    readMoney(source), readMoney(source), readMoney(source), readMoney(source),
                    readMoney(source), source.readString());
        }

        @Override
        public Order[] newArray(final int size) {
            return new Order[size];
        }
    };

    /**
     * @return true if nothing was charged to the card: the order only earned loyalty.
     */
    public boolean isLoyaltyOnlyOrder() {
        return null == balanceAmount || 0 == balanceAmount.getAmount();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in {@link #CREATOR} must match this field for field.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uuid);
        dest.writeParcelable(balanceAmount, flags);
        dest.writeString(bundleClosedAt);
        dest.writeString(bundleDescriptor);
        dest.writeParcelable(contributionAmount, flags);
        dest.writeString(contributionTargetName);
        dest.writeString(createdAt);
        dest.writeParcelable(creditAppliedAmount, flags);
        dest.writeParcelable(creditEarnedAmount, flags);
        dest.writeParcelable(displayBalanceAmount, flags);
        dest.writeString(locationExtendedAddress);
        dest.writeString(locationLocality);
        dest.writeString(locationName);
        dest.writeString(locationPostalCode);
        dest.writeString(locationRegion);
        dest.writeString(locationStreetAddress);
        dest.writeValue(locationWebServiceId);
        dest.writeString(merchantName);
        dest.writeValue(merchantWebServiceId);
        dest.writeString(refundedAt);
        dest.writeParcelable(requestedSpendAmount, flags);
        dest.writeParcelable(requestedTotalAmount, flags);
        dest.writeParcelable(spendAmount, flags);
        dest.writeParcelable(tipAmount, flags);
        dest.writeParcelable(totalAmount, flags);
        dest.writeString(transactedAt);
    }

    private static MonetaryValue readMoney(final Parcel source) {
        return source.readParcelable(MonetaryValue.class.getClassLoader());
    }
}

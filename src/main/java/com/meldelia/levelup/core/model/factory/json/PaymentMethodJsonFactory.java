/*
 * Converts a payment method between its JSON form and the AbstractPaymentMethod subclass named by
 * its type string. from reads the shared fields of the inner payment_method object once, then
 * switches on type to build the matching subclass, adding card metadata for the credit, debit and
 * Apple Pay types. toJson walks the same keys the other way, choosing the type string by
 * instanceof and filling metadata through putCard. Money stays a plain cents number in both
 * directions through optMoney and putMoney.
 */
package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentPreferenceType;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.ApplePayCardPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.CarrierAccountPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.CreditCardPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.DebitCardPaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reads and writes a payment method, {@code {"payment_method": {...}}}. Keys are the
 * {@code payment_methods} column names; {@code type} is "credit_card", "debit_card",
 * "carrier_account" or "apple_pay_card" and picks the subclass; {@code metadata} holds the card's
 * {@code issuer}, {@code last_4}, {@code expiration_month} and {@code expiration_year}; money
 * ({@code _amount}) is in cents; {@code payment_preference_type} is the lowercase enum name.
 */
public final class PaymentMethodJsonFactory {

    /**
     * Shared by from and toJson, so the string written for a subclass is the one from switches on
     * when reading it back.
     */
    private static final String TYPE_CREDIT_CARD = "credit_card";

    private static final String TYPE_DEBIT_CARD = "debit_card";

    private static final String TYPE_CARRIER_ACCOUNT = "carrier_account";

    private static final String TYPE_APPLE_PAY_CARD = "apple_pay_card";

    /**
     * @param json the outer object, holding {@code payment_method}.
     * @return the payment method.
     * @throws JSONException if a required key is missing or the type is unknown.
     */
    @NonNull
    public AbstractPaymentMethod from(@NonNull final JSONObject json) throws JSONException {
        // getJSONObject and getString throw JSONException when the key is missing, so type and
        // description are required; force_two_touch_in_store falls back to false through
        // optBoolean.
        final JSONObject method = json.getJSONObject("payment_method");
        final String type = method.getString("type");
        final String description = method.getString("description");
        final boolean forceTwoTouch = method.optBoolean("force_two_touch_in_store");
        // Upper-casing with Locale.US lets the lowercase wire name match the enum constant on any
        // device locale; an unknown name throws IllegalArgumentException from valueOf, not
        // JSONException.
        final PaymentPreferenceType preference = PaymentPreferenceType.valueOf(
                method.getString("payment_preference_type").toUpperCase(Locale.US));
        // isNull is true both for a missing key and for JSON null, so either case gives a null day
        // instead of an exception.
        final Integer billingDay =
                method.isNull("monthly_billing_day") ? null : method.getInt("monthly_billing_day");
        final MonetaryValue limit = optMoney(method, "monthly_transaction_limit_amount");
        final MonetaryValue preload = optMoney(method, "preload_value_amount");
        final MonetaryValue threshold = optMoney(method, "preload_reload_threshold_amount");
        // Only the three card types read metadata, and for them it is required; a carrier account
        // leaves it null, and its case does not touch it.
        final JSONObject metadata = TYPE_CREDIT_CARD.equals(type) || TYPE_DEBIT_CARD.equals(type)
                || TYPE_APPLE_PAY_CARD.equals(type) ? method.getJSONObject("metadata") : null;

        // An unmatched type reaches default and fails with the type named in the message.
        switch (type) {
            case TYPE_CREDIT_CARD:
                return new CreditCardPaymentMethod(description, forceTwoTouch, preference,
                        billingDay, limit, preload, threshold, new CreditCardPaymentMethod.Metadata(
                                metadata.getString("issuer"), metadata.getString("last_4"),
                                metadata.getInt("expiration_month"),
                                metadata.getInt("expiration_year")));
            case TYPE_DEBIT_CARD:
                return new DebitCardPaymentMethod(description, forceTwoTouch, preference,
                        billingDay, limit, preload, threshold, new DebitCardPaymentMethod.Metadata(
                                metadata.getString("issuer"), metadata.getString("last_4"),
                                metadata.getInt("expiration_month"),
                                metadata.getInt("expiration_year")));
            case TYPE_CARRIER_ACCOUNT:
                return new CarrierAccountPaymentMethod(description, forceTwoTouch, preference,
                        billingDay, limit, preload, threshold);
            // Apple Pay metadata carries only the issuer; last_4 and the expiration fields are not
            // read for it.
            case TYPE_APPLE_PAY_CARD:
                return new ApplePayCardPaymentMethod(description, forceTwoTouch, preference,
                        billingDay, limit, preload, threshold,
                        new ApplePayCardPaymentMethod.Metadata(metadata.getString("issuer")));
            default:
                throw new JSONException("Unknown payment method type " + type);
        }
    }

    /**
     * @param paymentMethod the payment method.
     * @return its inner object, the one {@link #from(JSONObject)} reads under
     *         {@code payment_method}.
     * @throws JSONException never for the known subclasses.
     */
    @NonNull
    public JSONObject toJson(@NonNull final AbstractPaymentMethod paymentMethod)
            throws JSONException {
        // metadata starts empty and is put on every path, so a carrier account is written with an
        // empty metadata object.
        final JSONObject method = new JSONObject();
        final JSONObject metadata = new JSONObject();
        // The instanceof chain picks the type string; any subclass other than the three card ones
        // falls to the else branch and is written as carrier_account.
        if (paymentMethod instanceof CreditCardPaymentMethod) {
            final CreditCardPaymentMethod.Metadata card =
                    ((CreditCardPaymentMethod) paymentMethod).getMetadata();
            method.put("type", TYPE_CREDIT_CARD);
            putCard(metadata, card);
        } else if (paymentMethod instanceof DebitCardPaymentMethod) {
            final DebitCardPaymentMethod.Metadata card =
                    ((DebitCardPaymentMethod) paymentMethod).getMetadata();
            method.put("type", TYPE_DEBIT_CARD);
            putCard(metadata, card);
        } else if (paymentMethod instanceof ApplePayCardPaymentMethod) {
            method.put("type", TYPE_APPLE_PAY_CARD);
            metadata.put("issuer",
                    ((ApplePayCardPaymentMethod) paymentMethod).getMetadata().getIssuer());
        } else {
            method.put("type", TYPE_CARRIER_ACCOUNT);
        }
        method.put("metadata", metadata);
        method.put("description", paymentMethod.getDescription());
        method.put("force_two_touch_in_store", paymentMethod.isForceTwoTouchInStore());
        // Lower-cased with Locale.US so from can upper-case it back to the same constant.
        method.put("payment_preference_type",
                paymentMethod.getPaymentPreferenceType().name().toLowerCase(Locale.US));
        // If the day is null, org.json's put removes the key, and from reads a missing key as
        // null, so the value round-trips.
        method.put("monthly_billing_day", paymentMethod.getMonthlyBillingDay());
        putMoney(method, "monthly_transaction_limit_amount",
                paymentMethod.getMonthlyTransactionLimitAmount());
        putMoney(method, "preload_value_amount", paymentMethod.getPreloadValueAmount());
        putMoney(method, "preload_reload_threshold_amount",
                paymentMethod.getPreloadReloadThresholdAmount());
        return method;
    }

    private static void putCard(@NonNull final JSONObject metadata,
            @NonNull final CreditCardPaymentMethod.Metadata card) throws JSONException {
        metadata.put("issuer", card.getIssuer());
        metadata.put("last_4", card.getLast4());
        metadata.put("expiration_month", card.getExpirationMonth());
        metadata.put("expiration_year", card.getExpirationYear());
    }

    private static void putMoney(@NonNull final JSONObject json, @NonNull final String key,
            @Nullable final MonetaryValue value) throws JSONException {
        // Writes the amount in cents as a number, so 1500 cents is stored as 1500; a null value
        // makes put remove the key, which optMoney reads back as null.
        json.put(key, null == value ? null : value.getAmount());
    }

    /**
     * @return the money (cents) under {@code key}, or null if it is missing or JSON null.
     */
    @Nullable
    private static MonetaryValue optMoney(@NonNull final JSONObject json,
            @NonNull final String key) throws JSONException {
        // Example: {"preload_value_amount": 2500} gives a MonetaryValue of 2500 cents; a missing
        // key or JSON null gives null instead of throwing.
        return json.isNull(key) ? null : new MonetaryValue(json.getLong(key));
    }
}

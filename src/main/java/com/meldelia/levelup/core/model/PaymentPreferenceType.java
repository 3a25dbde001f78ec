package com.meldelia.levelup.core.model;

/**
 * How the user's payment method is charged. The API sends the lowercase name
 * ("instant_billing", "monthly_billing", "preload").
 */
public enum PaymentPreferenceType {
    INSTANT_BILLING, MONTHLY_BILLING, PRELOAD
}

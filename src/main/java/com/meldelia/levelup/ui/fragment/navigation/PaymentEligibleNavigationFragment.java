/*
 * Supplies the navigation base class with the resource IDs of three arrays, holding the entry
 * names, icons and descriptions, which list the screens open to a user who is payment eligible.
 */
package com.meldelia.levelup.ui.fragment.navigation;

import com.meldelia.levelup.ui.AppResources;

/**
 * Show available {@link android.app.Activity}s for a payment-eligible
 * {@link com.meldelia.levelup.core.model.User}.
 */
public final class PaymentEligibleNavigationFragment extends NavigationFragment {

    @Override
    protected int getEntriesArrayResId() {
        return AppResources.ArrayIds.navigation_payment_eligible_activity_names;
    }

    @Override
    protected int getIconsArrayResId() {
        return AppResources.ArrayIds.navigation_payment_eligible_activity_icons;
    }

    @Override
    protected int getDescriptionsArrayResId() {
        return AppResources.ArrayIds.navigation_payment_eligible_activity_labels;
    }
}

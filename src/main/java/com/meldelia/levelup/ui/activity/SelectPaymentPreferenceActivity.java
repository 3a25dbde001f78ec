package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.meldelia.levelup.core.model.PaymentPreferenceType;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.AbstractSelectPaymentPreferenceFragment;

/**
 * Allows the choice of a payment preference.
 */
public final class SelectPaymentPreferenceActivity extends BaseDrawerActivity {

    /**
     * The key to use for any selected payment preference extra.
     */
    private static final String paymentPreferenceExtraKey = ExtraKeys.getExtraKey(
            AbstractSelectPaymentPreferenceFragment.class, "selectedPaymentPreferenceType");

    /**
     * Put the selected payment preference type into an intent for
     * {@link SelectPaymentPreferenceActivity}.
     *
     * @param intent an {@link android.content.Intent} to put extra into.
     * @param preferenceType the selected payment preference type, or null.
     */
    public static void putPaymentPreferenceExtra(final Intent intent,
            final PaymentPreferenceType preferenceType) {
        // Stores the enum constant's name, or null when no preference is given; onCreate reverses
        // this with valueOf.
        intent.putExtra(paymentPreferenceExtraKey, preferenceType == null ? null : preferenceType
                .name());
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_select_payment_preference);
        setTitle(R.string.levelup_title_select_payment_preference);

        // The fragment is added only on first creation, so recreation does not add a second copy.
        if (null == savedInstanceState) {
            final SelectPaymentPreferenceFragmentImpl paymentPrefSelectionFragment =
                    new SelectPaymentPreferenceFragmentImpl();

            final String paymentPreferenceTypeString =
                    getIntent().getStringExtra(paymentPreferenceExtraKey);
            // A missing extra leaves the selection null, meaning no preselected type.
            PaymentPreferenceType selectedPaymentPrefType = null;
            if (paymentPreferenceTypeString != null) {
                // The string must be the exact name of a PaymentPreferenceType constant, or
                // valueOf throws IllegalArgumentException.
                selectedPaymentPrefType = PaymentPreferenceType.valueOf(
                        paymentPreferenceTypeString);
            }

            paymentPrefSelectionFragment.putSelectedType(
                    new Bundle(), selectedPaymentPrefType);

            getSupportFragmentManager().beginTransaction().add(
                    R.id.levelup_activity_content,
                    paymentPrefSelectionFragment,
                    AbstractSelectPaymentPreferenceFragment.class.getName()).commit();
        }
    }

    /**
     * The actual payment preference selection fragment impl extension.
     */
    public static final class SelectPaymentPreferenceFragmentImpl
            extends AbstractSelectPaymentPreferenceFragment {

        @Override
        public final void onPaymentPreferenceSubmitted() {
            // Submitting a preference ends the activity.
            getActivity().finish();
        }
    }
}

/*
 * Hosts a payment-type picker fragment that opens the add-card or add-billing screen and closes
 * itself once either one reports success. The fragment is added only on first creation. Both add
 * screens share one request code, so onActivityResult closes the activity on an OK result from
 * either.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.AbstractSelectPaymentTypeFragment;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.RequestCode;

/**
 * Allows selecting the type of payment method to add.
 */
public final class SelectPaymentTypeActivity extends BaseDrawerActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_select_payment_type);
        setTitle(R.string.levelup_title_select_payment_type);

        // On recreation the fragment manager restores the fragment, so adding it again would
        // create a second copy.
        if (null == savedInstanceState) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(
                            R.id.levelup_activity_content,
                            new SelectPaymentTypeFragmentImpl(),
                            AbstractSelectPaymentTypeFragment.class.getName()).commit();
        }

    }

    /**
     * The actual payment type selection fragment impl extension.
     */
    public static final class SelectPaymentTypeFragmentImpl
            extends AbstractSelectPaymentTypeFragment {

        @Override
        public final void onActivityResult(final int requestCode, final int resultCode,
                final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only an OK result for the add-payment-method code closes the screen; a cancel or any
            // other code leaves the picker open.
            if (RequestCode.ADD_PAYMENT_METHOD.matches(requestCode)
                    && Activity.RESULT_OK == resultCode) {
                getActivity().finish();
            }
        }

        @Override
        public final void onCardSelected() {
            startActivityForResult(ActivityIntents.getActivityIntent(getActivity(), R.string.levelup_activity_add_card),
                    RequestCode.ADD_PAYMENT_METHOD.code);
        }

        @Override
        public final void onSprintSelected() {
            startActivityForResult(ActivityIntents.getActivityIntent(getActivity(), R.string.levelup_activity_add_sprint_billing),
                    RequestCode.ADD_PAYMENT_METHOD.code);
        }

        /**
         * Here a refresh closes the screen rather than reloading the list.
         */
        @Override
        public final void refreshPaymentTypes() {
            getActivity().finish();
        }
    }

}

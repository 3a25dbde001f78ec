/*
 * Shows a payment method's detail through one PaymentMethodDetailFragment in the content
 * container. The secure base class reports lock changes, and the content is hidden while the
 * screen is locked.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.PaymentMethodDetailFragment;
import com.meldelia.levelup.ui.util.ViewFinder;

/** An {@link Activity} that shows the detail of a payment method. */
public final class PaymentMethodDetailActivity extends
        AbstractSecureLevelUpActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.levelup_activity_payment_method_detail);
        setTitle(AppResources.StringIds.levelup_title_payment_method_detail);

        // Only on first creation; on recreation the fragment manager restores the fragment, so a
        // duplicate is not added.
        if (null == savedInstanceState) {
            //
            // Create and add the fragment.
            //

            final PaymentMethodDetailFragment fragment = new PaymentMethodDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdResources.levelup_activity_content,
                            fragment,
                            PaymentMethodDetailFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected final void onLockStateChanged(final boolean isLocked) {
        final View contentView = ViewFinder.findViewById(this,
                AppResources.IdResources.levelup_activity_content);
        // INVISIBLE, not GONE, so the content keeps its layout space while locked and reappears
        // without a relayout.
        contentView.setVisibility(isLocked ? View.INVISIBLE : View.VISIBLE);
    }
}

package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.fragment.orderahead.OrderAheadCompletedOrderFragment;

/**
 * Activity that shows an {@link OrderAheadCompletedOrderFragment}.
 *
 */
public class CompletedOrderActivity extends BaseDrawerActivity {
    /**
     * The {@code CompletedOrder} to request.
     */
    private static final String completedOrderExtra = ExtraKeys.getExtraKey(CompletedOrderActivity.class, "completedOrder");

    /**
     * The completed order URI to request.
     */
    private static final String completedOrderUrlExtra = ExtraKeys.getExtraKey(CompletedOrderActivity.class, "completedOrderUrl");

    /**
     * Store a completed order URL in an intent.
     * 
     * @param intent The intent to receive the request URL.
     * @param completedOrderUrl The complete order URL to store.
     */
    public static void putCompletedOrderUrl(final Intent intent, final String completedOrderUrl) {
        intent.putExtra(completedOrderUrlExtra, completedOrderUrl);
    }

    /**
     * Store a completed order object in an intent.
     * 
     * @param intent The intent to receive the completed order.
     * @param completedOrder The complete order to store.
     */
    public static void putCompletedOrder(final Intent intent, final CompletedOrder completedOrder) {
        intent.putExtra(completedOrderExtra, completedOrder);
    }

    /**
     * The completed order URL to load.
     */
    private String mCompletedOrderUrl;

    /**
     * The completed order to display.
     */
    private CompletedOrder mCompletedOrder;

    /**
     * Starts the activity.
     * 
     * @param savedInstanceState (Optional) The saved instance state.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.levelup_activity_completed_order);

        // Both extras are read on every creation, including recreation, so the fields are always
        // repopulated from the intent.
        mCompletedOrderUrl = getIntent().getStringExtra(completedOrderUrlExtra);

        mCompletedOrder = (CompletedOrder) getIntent().getParcelableExtra(completedOrderExtra);

        if (savedInstanceState == null) {
            // Checked only on first creation. An empty URL counts as missing, the same as a null
            // one.
            if (null == mCompletedOrder && TextUtils.isEmpty(mCompletedOrderUrl)) {
                throw new IllegalArgumentException("completedOrder and completedOrderUrl cannot both be null.");
            }
            
            final OrderAheadCompletedOrderFragment fragment = new OrderAheadCompletedOrderFragment();
            
            //Prefer the completed order to the completed order URL.
            if (null != mCompletedOrder){
                fragment.putCompletedOrder(new Bundle(), mCompletedOrder);
            }else {
                fragment.putCompletedOrderUrl(new Bundle(), mCompletedOrderUrl);
            }

            // Added under the class-name tag in the fragment container. On recreation the restored
            // fragment is reused instead.
            getSupportFragmentManager().beginTransaction()
                    .add(IdResources.levelup_activity_fragment, fragment, OrderAheadCompletedOrderFragment.class.getName())
                    .commit();
        }
    }
}

package com.meldelia.levelup.ui.fragment.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.GiftCardOrderActivity;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Content within a navigation drawer that opens the gift card order screen.
 */
public class NavigationListGiftCardOrderFragment extends AbstractContentFragment {

    /**
     * Loader ID for merchant ID loading.
     */
    private static final int loaderId = IdGenerator.generateId();
    /**
     * Cached merchant ID.
     */
    private long merchantId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_navigation_gift_card_order,
                container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hide the content until the loader has finished.
        setContentShown(false);

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = ActivityIntents.getActivityIntent(
                        getActivity(), R.string.levelup_activity_gift_card_order);
                // merchantId keeps its default 0 until onDisplayMerchantId runs, and the content stays
                // hidden until then.
                GiftCardOrderActivity.putMerchantExtras(intent, merchantId,
                        getString(R.string.app_name), null);
                startActivity(intent);
            }
        };

        ViewFinder.findViewById(view, R.id.levelup_fragment_content)
                .setOnClickListener(onClickListener);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The loader is started from onStart(). The content is shown only once a merchant id has
        // arrived.
        getLoaderManager()
                .initLoader(loaderId, null, new AppConstantsLoaderCallbacks(getActivity()) {

                    @Override
                    protected final void onDisplayMerchantId(final int merchantId) {
                        // The int id is widened into the long field.
                        NavigationListGiftCardOrderFragment.this.merchantId = merchantId;
                        NavigationListGiftCardOrderFragment.this.setContentShown(true);
                    }
                });
    }
}

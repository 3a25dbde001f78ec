/*
 * Inflates a fixed layout for the visit-based loyalty steps screen. It loads no data, so
 * everything it shows comes from the layout resource.
 */
package com.meldelia.levelup.ui.fragment.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;

/**
 * Shows information about progress toward a {@link com.meldelia.levelup.core.model.Loyalty}-based, visit-based reward.
 */
@Deprecated
public final class VisitBasedLoyaltyStepsFragment extends AbstractContentFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_visit_based_loyalty_steps, container, false);
    }

}

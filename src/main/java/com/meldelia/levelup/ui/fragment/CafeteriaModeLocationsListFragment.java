package com.meldelia.levelup.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.LocationFullDetailsActivity;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the locations of the selected merchant.
 */
public class CafeteriaModeLocationsListFragment extends
        LevelUpLocationsListFragment {

    /**
     * Extra key for the {@link #selectedMerchantId}.
     */
    private static final String merchantIdKey =
        ExtraKeys.getExtraKey(CafeteriaModeLocationsListFragment.class, "mMerchantId");

    /**
     * The selected merchant ID.
     */
    private long selectedMerchantId = -1;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(
            R.layout.levelup_fragment_cafeteria_mode_locations_list, container,
            false);
    }

    @Override
    public final void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the text of the no order layout, interpolating the app name.
        final String noOrderText =
            getString(R.string.levelup_cafeteria_mode_locations_list_no_order_text_format,
                getString(R.string.app_name));

        final TextView noOrderTextView =
            (TextView) ViewFinder.findViewById(view,
                R.id.levelup_locations_list_no_order_text);
        noOrderTextView.setText(noOrderText);

        final Button noOrderButton =
            (Button) ViewFinder.findViewById(view,
                R.id.levelup_locations_list_no_order_button);
        noOrderButton.setText(getString(
            R.string.levelup_cafeteria_mode_no_order_button_text, getString(R.string.app_name)));
        noOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });

        final ListView listView =
            (ListView) ViewFinder.findViewById(view, android.R.id.list);
        listView
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent,
                        final View view, final int position, final long id) {
                    // The list is looked up again from getView() instead of using the listView
                    // captured when the listener was set.
                    final ListView listView =
                        (ListView) ViewFinder.findViewById(
                            getView(),
                            android.R.id.list);
                    final ProximateLocation location =
                        (ProximateLocation) listView
                            .getItemAtPosition(position);

                    if (location != null) {
                        final Intent intent =
                            ActivityIntents
                                .getActivityIntent(
                                    getActivity(),
                                    R.string.levelup_activity_location_full_details);
                        LocationFullDetailsActivity.putLocationExtra(intent,
                            location.location);
                        startActivity(intent);
                    }
                }
            });

        // Without saved state nothing is shown here; the content waits for setMerchantId or
        // showLocations.
        if (null != savedInstanceState) {
            // Set the content shown to something other than loading so we can
            // show the no orders view.
            this.selectedMerchantId =
                savedInstanceState.getLong(merchantIdKey, -1);

            // -1 is the saved value when no merchant was selected, so it selects the no-orders
            // view.
            if (this.selectedMerchantId != -1) {
                showOrdersList();
            } else {
                showNoOrders();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(merchantIdKey, this.selectedMerchantId);
    }

    /**
     * Show the view telling the user they have no orders (and a button to order
     * some).
     */
    private void showNoOrders() {
        setContentShown(true);
        ViewFinder.findViewById(getView(),
            R.id.levelup_cafeteria_mode_locations_list_no_orders)
            .setVisibility(View.VISIBLE);
        ViewFinder.findViewById(getView(),
            R.id.levelup_cafeteria_mode_locations_list_view).setVisibility(
            View.GONE);
    }

    /**
     * Show the orders list instead of the no orders view.
     */
    private void showOrdersList() {
        setContentShown(true);
        ViewFinder.findViewById(getView(),
            R.id.levelup_cafeteria_mode_locations_list_no_orders)
            .setVisibility(View.GONE);
        ViewFinder.findViewById(getView(),
            R.id.levelup_cafeteria_mode_locations_list_view).setVisibility(
            View.VISIBLE);
    }

    /*
     * Intentionally does nothing so the list does not get the loading view.
     */
    @Override
    public final void setLoading(final boolean onOff) {
    }

    /**
     * While no merchant is selected, loaded locations are dropped and the current view stays as it
     * is.
     */
    @Override
    public final void showLocations(final List<ProximateLocation> locations) {
        // Locations are only shown once a merchant has been selected.
        if (this.selectedMerchantId != -1) {
            // Keep only the locations of the selected merchant.
            final List<ProximateLocation> newLocations =
                new ArrayList<ProximateLocation>();

            // With selectedMerchantId 7, only locations whose merchant ID is 7 are kept; an empty
            // result still shows the list view rather than the no-orders view.
            for (final ProximateLocation location : locations) {
                if (location.location.getMerchantId() == this.selectedMerchantId) {
                    newLocations.add(location);
                }
            }

            showOrdersList();
            super.showLocations(newLocations);
        }
    }

    /**
     * Select a specific merchant to show the locations of.
     *
     * @param newMerchantId merchant to show locations for, or {@code null} to
     *            show the no orders view.
     */
    public final void setMerchantId(final Long newMerchantId) {
        if (null == newMerchantId) {
            // -1 marks no merchant; it is the same value saved in onSaveInstanceState and checked
            // on restore.
            this.selectedMerchantId = -1;
            // No merchant yet, show the no orders view.
            showNoOrders();
        } else {
            this.selectedMerchantId = newMerchantId;
            // Content stays hidden until the reloaded locations reach showLocations, which filters
            // them by this merchant.
            setContentShown(false);
            reloadLoader();
        }
    }
}

/*
 * Shows the tip percentages from TipValidator in a spinner and starts with the entry for 0
 * selected. The fragment itself receives selection events as the spinner's OnItemSelectedListener,
 * so subclasses supply onItemSelected along with setTipAmount.
 */
package com.meldelia.levelup.ui.fragment.tip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.meldelia.levelup.tip.TipValidator;
import com.meldelia.levelup.ui.AppResources;

import java.util.Arrays;

public abstract class AbstractSpinnerTipSelectorFragment extends AbstractGenericTipSelectorFragment implements AdapterView.OnItemSelectedListener {

    private static final class TipAmountAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Positions index into this array, which is stored as given.
         */
        private final int[] mAmounts;

        public TipAmountAdapter(int[] amounts) {
            this.mAmounts = amounts;
        }

        @Override // android.widget.Adapter
        public final int getCount() {
            return this.mAmounts.length;
        }

        @Override // android.widget.Adapter
        public final Object getItem(int position) {
            return Integer.valueOf(this.mAmounts[position]);
        }

        @Override // android.widget.Adapter
        public final long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override // android.widget.Adapter
        public final View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses the recycled view when one is given, otherwise inflates the framework spinner
            // item. Either way its text1 gets the amount in the title format.
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), android.R.layout.simple_spinner_item, null);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(view.getContext().getString(AppResources.StringIds.levelup_tip_title_format, Integer.valueOf(this.mAmounts[position])));
            return view;
        }

        @Override // android.widget.BaseAdapter, android.widget.SpinnerAdapter
        public final View getDropDownView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                View inflate = View.inflate(viewGroup.getContext(), android.R.layout.simple_spinner_dropdown_item, null);
                inflate.setMinimumHeight((int) viewGroup.getContext().getResources().getDimension(AppResources.DimenIds.levelup_spinner_item_min_height));
                view = inflate;
            }
            String string = view.getContext().getString(AppResources.StringIds.levelup_tip_entry_format, Integer.valueOf(this.mAmounts[position]));
            ((TextView) view.findViewById(android.R.id.text1)).setText(string);
            return view;
        }
    }

    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(AppResources.LayoutIds.levelup_fragment_tip_selector, viewGroup, false);
    }

    @Override // android.support.v4.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Spinner spinner = (Spinner) view.findViewById(AppResources.IdResources.levelup_spinner);
        spinner.setAdapter(new TipAmountAdapter(TipValidator.getTipPercentages(getActivity())));
        // binarySearch assumes the list is ascending and selects the index of 0. The listener is
        // attached after this selection is set.
        spinner.setSelection(Arrays.binarySearch(TipValidator.getTipPercentages(getActivity()), 0));
        spinner.setOnItemSelectedListener(this);
    }
}

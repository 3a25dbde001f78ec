package com.meldelia.levelup.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

import com.meldelia.levelup.core.util.BuildVersions;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Base dialog for choosing a credit card expiration date.
 */
public abstract class AbstractExpirationDateDialogFragment extends DialogFragment {

    /**
     * First year to draw.
     */
    protected static final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Number of months.
     */
    protected static final int monthCount = Calendar.getInstance().getMaximum(Calendar.MONTH) + 1;

    /**
     * Key for the year argument.
     */
    private static final String yearKey = ExtraKeys.getExtraKey(
            AbstractExpirationDateDialogFragment.class, "year");

    /**
     * Key for the month argument.
     */
    private static final String monthKey = ExtraKeys.getExtraKey(
            AbstractExpirationDateDialogFragment.class, "month");

    /**
     * Sets the arguments for this fragment.
     *
     * @param bundle the bundle to set.
     * @param year the initial selected year.
     * @param month the initial selected month.
     */
    public final void putExpirationDate(final Bundle bundle, final Integer year, final Integer
            month) {
        // A null year or month is left out of the bundle, so the matching getter returns -1.
        super.setArguments(bundle);

        if (null != year) {
            bundle.putInt(yearKey, year);
        }

        if (null != month) {
            bundle.putInt(monthKey, month);
        }
    }

    /**
     * Handle when the user has selected an expiration date.
     *
     * @param year the year [1900, ...] the user has selected.
     * @param month the month [1, 12] the user has selected.
     */
    protected abstract void onExpirationDateSet(int year, int month);

    /**
     * Gets the year argument.
     *
     * @return the argument or -1 if it has not been set.
     */
    protected final int getYearArgument() {
        // -1 is below every valid year and month, so callers can test for "unset" with a range
        // check.
        return null == getArguments() || !getArguments().containsKey(yearKey) ?
            -1 : getArguments().getInt(yearKey);
    }

    /**
     * Gets the month argument.
     *
     * @return the argument or -1 if it has not been set.
     */
    protected final int getMonthArgument() {
        return null == getArguments() || !getArguments().containsKey(monthKey) ?
            -1 : getArguments().getInt(monthKey);
    }

    /**
     * Get maximum year to show.
     *
     * @return an upper bound on the year of a credit card that will be accepted.
     */
    public static int getMaxYear() {
        // Accept cards expiring up to 20 years from now.
        final Time now = new Time();
        now.set(System.currentTimeMillis());
        // currentYear is read once, when the class loads, and never changes. Taking the larger of
        // it and the live year keeps the limit 20 years ahead even if the process runs past a year
        // boundary. With a current year of Y this returns Y + 20.
        return Math.max(now.year, currentYear) + 20;
    }

    /**
     * Builds the set of ExpirationDateOption objects.
     *
     * @return a list of options.
     */
    final List<ExpirationDateOption> buildItems() {
        // The capacity assumes exactly 20 years of months. The list still grows past it if the
        // year has rolled over since currentYear was fixed.
        final List<ExpirationDateOption> items =
                new ArrayList<ExpirationDateOption>(monthCount * 20);

        final int maxYear = getMaxYear();

        // The loop stops before maxYear, so the years run from currentYear to maxYear - 1, which
        // gives 240 items for 12 months. The item for year Y and 0-based month m sits at index (Y
        // - currentYear) * monthCount + m. The spinner dialog relies on this layout to preselect
        // an item.
        for (int y = 0; currentYear + y < maxYear; y++) {
            for (int m = 0; m < monthCount; m++) {
                items.add(new ExpirationDateOption(currentYear + y, m, getActivity()
                        .getApplicationContext(), /* includeYear= */true));
            }
        }

        return items;
    }

    /**
     * Get an array of labels, without the year, for each month.
     *
     * @return an array of month labels, January at index 0.
     */
    final String[] getMonthLabels() {
        final String[] labels = new String[monthCount];

        for (int m = 0; m < labels.length; m++) {
            // The year is not shown in this label, so the year passed here has no effect. Label m
            // is for 0-based month m.
            final ExpirationDateOption option =
                new ExpirationDateOption(currentYear, m, getActivity().getApplicationContext(),
                    /* includeYear= */  false);

            labels[m] = option.toString();
        }

        return labels;
    }

    /**
     * Displays the appropriate DateDialogFragment given Honeycomb API status.
     *
     * @param fragmentManager the fragment manager to show the dialog with.
     * @param tag passed on to the new fragment.
     * @param year the year to set on the returned fragment.
     * @param month the month to set on the returned fragment.
     */
    public static void showExpirationDatePicker(
            final FragmentManager fragmentManager, final String tag, final int year,
            final int month) {
        // The Honeycomb variant comes from AbstractExpirationDatePickerDialogFragment, which uses
        // NumberPicker, and that needs API 11. Older platforms get the Gingerbread variant.
        if (BuildVersions.isAtLeastHoneycomb()) {
            // The manager tag is the class name, not the tag argument, so only one picker of each
            // kind is shown at a time. The tag argument is only passed to newInstance.
            if (null == fragmentManager
                    .findFragmentByTag(ExpirationDatePickerDialogFragmentHoneycomb.class.getName())) {
                ExpirationDatePickerDialogFragmentHoneycomb.newInstance(year, month, tag).show(
                        fragmentManager,
                        ExpirationDatePickerDialogFragmentHoneycomb.class.getName());
            }
        } else {
            if (null == fragmentManager.findFragmentByTag(
                    ExpirationDatePickerDialogFragmentGingerbread.class.getName())) {
                ExpirationDatePickerDialogFragmentGingerbread.newInstance(year, month, tag).show(
                        fragmentManager,
                        ExpirationDatePickerDialogFragmentGingerbread.class.getName());
            }
        }
    }

    /**
     * Contains an expiration date option.
     */
    static final class ExpirationDateOption {

        /**
         * The year (a number greater than 1900).
         */
        final int year;

        /**
         * The month: [0, 11], Jan is 0.
         */
        final int month;

        /**
         * The label which represents this option's date.
         */
        final String label;

        /**
         * Constructor.
         *
         * @param year the year (in which this option will expire).
         * @param month the month (in which this option will expire) [0, 11], Jan is 0.
         * @param context to access application resources.
         * @param includeYear whether to include the year in label.
         */
        public ExpirationDateOption(final int year, final int month, final Context context,
                final boolean includeYear) {
            this.year = year;
            this.month = month;

            final Calendar calendar = Calendar.getInstance();
            // Sets the Calendar to the month of the expiration option.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, this.month);

            if (includeYear) {
                // Only the calendar's month is used, for its short name. The year in the label
                // comes from this.year, and the numeric month is shown 1-based.
                this.label = context.getString(
                        AppResources.StringIds.levelup_cc_add_expiration_date_label_with_year_format,
                        this.month + 1, calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale
                                .getDefault()), this.year);
            } else {
                this.label = context.getString(
                        AppResources.StringIds.levelup_cc_add_expiration_date_label_format,
                        this.month + 1, calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale
                                .getDefault()));
            }
        }

        @Override
        public String toString() {
            return this.label;
        }

    }

}

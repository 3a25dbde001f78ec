/*
 * Drives a RecyclerView for an order-ahead review screen, built from six public ItemSection lists
 * that callers fill with ReviewItem objects. A position is mapped onto the sections by walking
 * their sizes in the fixed order of the sections list. Each item's getViewType number then picks
 * which holder onCreateViewHolder builds. Every holder implements ViewHolderBinder and casts the
 * item it receives back to its own item class, so an item class and its holder must stay paired by
 * the same number. User input in the holders (text edits, spinner choices, clicks, IME and back
 * actions) leaves through the public listener field, which is read at the moment each event fires.
 */
package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.text.TextChangeListener;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.EditTextWithBackListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The adapter keeps no observer on its sections, and getItemCount and getItemAt read the lists
 * live. After editing any items list, the caller must use RecyclerView's notify methods before the
 * screen matches the data.
 */
public final class OrderAheadReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks for user actions in the rows. They are invoked from view listeners, so they run on
     * the UI thread.
     */
    public interface OrderAheadReviewListener {

        void onCartItemClicked(OrderAheadCartItem item);

        /**
         * Receives the whole current field text after each edit, not just the changed range.
         */
        void onInstructionsChanged(CharSequence text);

        /**
         * Receives the field text after the phone formatter has already reformatted it.
         */
        void onPhoneNumberChanged(String number);

        /**
         * Fired both by the field's IME action and by a back press while the field has focus.
         */
        void onInstructionsBack();

        void onPhoneNumberBack();

        void onTipPercentSelected(int percent);

        void onTipAmountSelected(MonetaryValue amount);

        /**
         * Receives null when the first picker option, the ASAP entry, is chosen, and the chosen
         * Date otherwise.
         */
        void onReadyTimeSelected(Date time);

    }

    /**
     * Holder for view type 0. Because the holder is recycled across positions, the click handler
     * reads selectedItem, which each bind overwrites.
     */
    private final class CartItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private OrderAheadCartItem selectedItem;

        private final TextView titleText, subtitleText, amountText;

        public CartItemViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_cart_item, parent, false));

            titleText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_cart_item_title);
            subtitleText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_cart_item_subtitle);
            amountText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_cart_item_amount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        // Reports the item from the most recent bind, not the one shown when the
                        // holder was created.
                        listener.onCartItemClicked(selectedItem);
                    }
                }
            });
        }

        @Override
        public void bind(final ReviewItem item) {
            final CartItem cartItem = (CartItem) item;
            selectedItem = cartItem.item;

            titleText.setText(cartItem.item.getName());

            final String description = cartItem.item.getDescription();
            subtitleText.setText(description);
            // TextUtils.isEmpty treats both null and "" as empty, and GONE removes the subtitle's
            // space instead of leaving a blank line.
            subtitleText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

            // The amount is formatted with the adapter's application context, not the view's
            // context.
            amountText.setText(cartItem.item.getAmount().getFormattedAmountWithCurrencySymbol(appContext));

        }
    }

    public static final class CartItem implements ReviewItem {

        public final OrderAheadCartItem item;

        public CartItem(final OrderAheadCartItem item) {
            this.item = item;
        }

        @Override
        public int getViewType() {
            // Must match case 0 in onCreateViewHolder; every item class's number pairs with one
            // case there.
            return 0;
        }

    }

    private final class HeaderViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView subtitleText, titleText;

        public HeaderViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_header, parent, false));

            subtitleText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_header_subtitle);
            titleText = ViewFinder.findViewById(itemView, R.id.levelup_order_ahead_review_order_header_title);
        }

        @Override
        public void bind(final ReviewItem item) {
            final HeaderItem headerItem = (HeaderItem) item;

            // Same rule as the cart subtitle: a null or empty subtitle collapses the row to the
            // title alone.
            subtitleText.setVisibility(TextUtils.isEmpty(headerItem.subtitle) ? View.GONE : View.VISIBLE);
            subtitleText.setText(headerItem.subtitle);
            titleText.setText(headerItem.title);
        }
    }

    public static final class HeaderItem implements ReviewItem {

        public final String subtitle;

        public final String title;

        private final long timestamp;

        public HeaderItem(final String title, final String subtitle, final long timestamp) {
            this.timestamp = timestamp;
            this.subtitle = subtitle;
            this.title = title;
        }

        @Override
        public int getViewType() {
            // Pairs with case 1, HeaderViewHolder.
            return 1;
        }

    }

    private final class LocationViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView subtitleText, titleText;

        public LocationViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_location, parent, false));

            subtitleText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_location_subtitle);
            titleText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_location_title);
        }

        @Override
        public void bind(final ReviewItem item) {
            final LocationItem locationItem = (LocationItem) item;

            subtitleText.setText(locationItem.subtitle);
            titleText.setText(locationItem.title);
        }
    }

    public static final class LocationItem implements ReviewItem {

        public final String subtitle;

        public final String title;

        public LocationItem(final ViewableOrder order) {
            subtitle = order.getLocationSubtitle();
            title = order.getLocationTitle();
        }

        @Override
        public int getViewType() {
            // Pairs with case 2, LocationViewHolder.
            return 2;
        }

    }

    /**
     * A view holder capable of binding a specific item.
     * 
     * @param <T> the type of {@link ReviewItem}
     */
    private static interface ViewHolderBinder<T extends ReviewItem> {
        /**
         * Holders implement this raw, so their bind(ReviewItem) matches the erased signature, and
         * each one casts to its concrete item class. An item reaching the wrong holder fails there
         * with ClassCastException.
         */
        void bind(T item);
    }

    private final class PhoneNumberViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final EditTextWithBackListener phoneEdit;

        /**
         * Kept as a field so the same instance can be removed and re-added on every bind.
         */
        private final TextWatcher phoneWatcher;

        public PhoneNumberViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_phone_number, parent, false));

            // The watcher reads phoneEdit only when it fires. That happens only after bind
            // attaches it, by which point the field is assigned.
            phoneWatcher = new PhoneNumberFormattingTextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                    // The superclass reformats the Editable first, so the listener receives the
                    // formatted number, for example with separators inserted.
                    super.afterTextChanged(s);
                    if (listener != null) {
                        listener.onPhoneNumberChanged(phoneEdit.getText().toString());
                    }
                }
            };

            phoneEdit = ViewFinder.findViewById(itemView, R.id.levelup_order_ahead_review_order_phone_number_text);

            // The IME action and the back key both end phone editing the same way, through
            // onPhoneNumberBack.
            KeyboardUtils.setImeActionListener(phoneEdit, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPhoneNumberBack();
                    }
                }
            });
            phoneEdit.setOnBackPressedListener(new EditTextWithBackListener.OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    if (listener != null) {
                        listener.onPhoneNumberBack();
                    }
                }
            });
        }

        @Override
        public void bind(final ReviewItem item) {
            final PhoneNumberItem phoneItem = (PhoneNumberItem) item;

            // The watcher is detached around setText so that text restored from the item is not
            // reported as a user edit. Removing it before adding it again also keeps a recycled
            // holder from stacking a second copy.
            phoneEdit.removeTextChangedListener(phoneWatcher);
            phoneEdit.setText(phoneItem.phone);
            phoneEdit.addTextChangedListener(phoneWatcher);
        }

    }

    public static final class PhoneNumberItem implements ReviewItem {

        /* package */final String phone;

        public PhoneNumberItem(final String number) {
            phone = number;
        }

        @Override
        public int getViewType() {
            // Pairs with case 9, PhoneNumberViewHolder.
            return 9;
        }

    }

    public static final class ReadyTimeAndLocationItem implements ReviewItem {

        /* package */final String locationTitle, locationSubtitle;

        /* package */final Date readyTime;

        public ReadyTimeAndLocationItem(final Date time, final String locationTitle,
                final String locationSubtitle) {
            readyTime = time;
            this.locationTitle = locationTitle;
            this.locationSubtitle = locationSubtitle;
        }

        @Override
        public int getViewType() {
            // Pairs with case 7, ReadyTimeAndLocationViewHolder.
            return 7;
        }

    }

    /**
     * Static because it needs neither the listener nor appContext; it takes its Context from its
     * own view.
     */
    private static final class ReadyTimeAndLocationViewHolder extends RecyclerView.ViewHolder implements
            ViewHolderBinder {

        private final TextView locationTitleText, locationSubtitleText, readyTimeText;

        public ReadyTimeAndLocationViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_ready_time_and_location, parent, false));

            locationTitleText = ViewFinder
                    .findViewById(itemView,
                            R.id.levelup_order_ahead_review_order_ready_time_and_location_location_title);

            locationSubtitleText = ViewFinder
                    .findViewById(itemView,
                            R.id.levelup_order_ahead_review_order_ready_time_and_location_location_subtitle);

            readyTimeText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_ready_time_and_location_ready_time);
        }

        @Override
        public void bind(final ReviewItem item) {
            final ReadyTimeAndLocationItem readyTimeItem = (ReadyTimeAndLocationItem) item;

            final Context context = readyTimeText.getContext();
            final Date readyTime = readyTimeItem.readyTime;
            final Date now = DateUtils.now();

            // A two-minute window is centred on the exact gap, so the text can show a range of
            // minutes instead of a single falsely exact figure.
            final long fuzzFactorMs = TimeUnit.MINUTES.toMillis(2);

            // The absolute value lets the same range arithmetic serve ready times in the future
            // and in the past; now.before decides the wording later.
            final long difference = Math.abs(readyTime.getTime() - now.getTime());
            // Example: a gap of 10 min 30 s is 630000 ms, so the left bound is 570000 ms (9 min)
            // and the right bound is 690000 ms (11 min). A gap of one minute or less clamps to 0
            // and 2 minutes, which keeps the left bound from going negative.
            final long leftDiffMs = difference > fuzzFactorMs / 2 ? difference - fuzzFactorMs / 2 : 0;
            final long rightDiffMs = difference > fuzzFactorMs / 2 ? difference + fuzzFactorMs / 2 : fuzzFactorMs;

            // toMinutes truncates, so 570000 ms becomes 9 and 690000 ms becomes 11.
            final long leftDiff = TimeUnit.MILLISECONDS.toMinutes(leftDiffMs);
            final long rightDiff = TimeUnit.MILLISECONDS.toMinutes(rightDiffMs);

            final String timeInfo;
            // When both bounds truncate to the same minute count, a plural resource with that
            // single count is used; otherwise a range string takes both counts.
            if (leftDiff == rightDiff) {
                final int differenceMs = (int) leftDiff;
                final int formatResId;
                // The same instant counts as "since", because before returns false for equal
                // times.
                if (now.before(readyTime)) {
                    formatResId = R.plurals.levelup_order_ahead_review_order_ready_time_wait_until_no_fuzz;
                } else {
                    formatResId = R.plurals.levelup_order_ahead_review_order_ready_time_since_no_fuzz;
                }
                timeInfo = context.getResources().getQuantityString(formatResId, differenceMs,
                        differenceMs);
            } else {
                final int formatResId;
                if (now.before(readyTime)) {
                    formatResId = R.string.levelup_order_ahead_review_order_ready_time_wait_until;
                } else {
                    formatResId = R.string.levelup_order_ahead_review_order_ready_time_since;
                }
                // Both bounds fill the format, for example 9 and 11 from the trace above.
                timeInfo = context.getString(formatResId, leftDiff, rightDiff);
            }

            readyTimeText.setText(timeInfo);

            locationTitleText.setText(readyTimeItem.locationTitle);
            locationSubtitleText.setText(readyTimeItem.locationSubtitle);
        }

    }

    public static final class ReadyTimeItem implements ReviewItem {

        /* package */final Date earliestTime;

        /* package */final Date selectedTime;

        public ReadyTimeItem(final Date earliest, final Date selected) {
            earliestTime = earliest;
            selectedTime = selected;
        }

        @Override
        public int getViewType() {
            return 8;
        }

    }

    /**
     * Holder for view type 8. Its spinner options are rebuilt from the item on every bind.
     */
    private final class ReadyTimePickerViewHolder extends RecyclerView.ViewHolder implements
            ViewHolderBinder {

        private final ReadyTimePickerAdapter pickerAdapter;

        private final Spinner pickerSpinner;

        private final AdapterView.OnItemSelectedListener itemListener;

        public ReadyTimePickerViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_ready_time_picker, parent, false));
            pickerAdapter = new ReadyTimePickerAdapter(parent.getContext());
            pickerSpinner = ViewFinder
                    .findViewById(itemView,
                            R.id.levelup_order_ahead_review_order_ready_time_picker_spinner);

            itemListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view,
                        final int position, final long id) {
                    if (listener != null) {
                        final Date selected;
                        // Position 0 is the earliest time itself, labelled ASAP, and it is
                        // reported as null rather than as that Date.
                        if (ReadyTimePickerAdapter.isAsapPosition(position)) {
                            selected = null;
                        } else {
                            selected = pickerAdapter.getItem(position);
                        }
                        listener.onReadyTimeSelected(selected);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                    // ignored.
                }
            };

            pickerSpinner.setAdapter(pickerAdapter);
            pickerSpinner.setOnItemSelectedListener(itemListener);
        }

        @Override
        public void bind(final ReviewItem item) {
            final ReadyTimeItem readyItem = (ReadyTimeItem) item;
            // The listener stays detached while the options are cleared, refilled and reselected,
            // and is reattached only at the end of bind.
            pickerSpinner.setOnItemSelectedListener(null);

            final Date earliest = readyItem.earliestTime;
            // Clearing first keeps options from a previous bind of this recycled holder from
            // staying in the list.
            pickerAdapter.clear();
            final Context context = pickerAdapter.getContext();
            final List<Date> times = new ArrayList<Date>();

            // Start at the next quarter hour after the earliest time.
            final Calendar nextTime = Calendar.getInstance();
            // Example: earliest 10:07:42 drops its seconds to 10:07:00 and moves ahead 15 minutes
            // to 10:22. The remainder 22 % 15 = 7 then rounds it down to 10:15. Earliest 10:00:30
            // gives 10:15, and 10:14 gives 10:29, which also rounds to 10:15.
            nextTime.setTime(earliest);
            nextTime.set(Calendar.SECOND, 0);
            nextTime.set(Calendar.MILLISECOND, 0);
            nextTime.add(Calendar.MINUTE, 15);
            final int extraMinutes = nextTime.get(Calendar.MINUTE) % 15;
            nextTime.set(Calendar.MINUTE, nextTime.get(Calendar.MINUTE) - extraMinutes);

            // The cut-off is the first slot plus the configured number of hours, so the picker's
            // span is counted from the rounded slot, not from the earliest time.
            final Calendar lastTime = Calendar.getInstance();
            lastTime.setTime(nextTime.getTime());
            lastTime.add(Calendar.HOUR,
                    context.getResources().getInteger(R.integer.levelup_order_ahead_ready_time_max_hours));

            // The first option is the earliest time itself.
            times.add(new Date(earliest.getTime()));
            // The loop is strictly before, so the cut-off itself is excluded. With a limit of 2
            // hours and a first slot of 10:15, the slots run 10:15 to 12:00, which is eight
            // entries after the ASAP entry.
            while (nextTime.before(lastTime)) {
                times.add(nextTime.getTime());
                nextTime.add(Calendar.MINUTE, 15);
            }
            // Position 0 keeps the earliest time with its original seconds; the quarter-hour slots
            // follow in order.
            pickerAdapter.addAll(times);

            // getPosition looks the item up with Date.equals, so selectedTime must equal one of
            // the generated Dates to the millisecond to be found. Passing false sets the selection
            // without animation.
            pickerSpinner.setSelection(pickerAdapter.getPosition(readyItem.selectedTime), false);
            pickerSpinner.setOnItemSelectedListener(itemListener);
        }

    }

    public interface ReviewItem {

        /**
         * @return the view type this represents.
         */
        int getViewType();
    }

    /**
     * A group of similar {@link ReviewItem}s.
     * 
     * @param <T> the type of {@link ReviewItem}
     */
    public static final class ItemSection<T extends ReviewItem> {
        /**
         * The list is mutable and public; callers fill it directly, and positions within it become
         * adapter positions after any earlier sections.
         */
        public final List<T> items = new ArrayList<T>();

        /**
         * Private, so only the adapter creates sections; callers only fill their items.
         */
        private ItemSection() {
        }
    }

    private final class SpecialInstructionsViewHolder extends RecyclerView.ViewHolder implements
            ViewHolderBinder {

        private final EditTextWithBackListener instructionsEdit;

        /**
         * Forwards the full current text on every change. It is attached and detached around
         * setText in bind.
         */
        private final TextChangeListener textWatcher = new TextChangeListener() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
                if (listener != null) {
                    listener.onInstructionsChanged(s);
                }
            }
        };

        public SpecialInstructionsViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_special_instructions, parent, false));

            instructionsEdit = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_special_instructions_text);
            // Both the IME action and the back key end instructions editing through
            // onInstructionsBack.
            KeyboardUtils.setImeActionListener(instructionsEdit, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInstructionsBack();
                    }
                }
            });
            instructionsEdit.setOnBackPressedListener(new EditTextWithBackListener.OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    if (listener != null) {
                        listener.onInstructionsBack();
                    }
                }
            });
        }

        @Override
        public void bind(final ReviewItem item) {
            final SpecialInstructionsItem instructionsItem = (SpecialInstructionsItem) item;

            // The watcher is detached before the filters and text change, so neither change is
            // reported as a user edit.
            instructionsEdit.removeTextChangedListener(textWatcher);
            // The filter is rebuilt on each bind because maxLength comes from the item. It is set
            // before setText, and TextView also applies filters to setText, so a stored text
            // longer than maxLength is shown cut to that length.
            instructionsEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(instructionsItem.maxLength) });
            instructionsEdit.setText(instructionsItem.text);
            instructionsEdit.addTextChangedListener(textWatcher);
        }
    }

    public static final class SpecialInstructionsItem implements ReviewItem {

        /* package */final int maxLength;

        /* package */final String text;

        public SpecialInstructionsItem(final String text, final int maxLength) {
            this.text = text;
            this.maxLength = maxLength;
        }

        @Override
        public int getViewType() {
            // Pairs with case 3, SpecialInstructionsViewHolder.
            return 3;
        }

    }

    private final class SummaryLineViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView titleText, amountText;

        public SummaryLineViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_summary_line, parent, false));

            titleText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_summary_line_title);
            amountText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_summary_line_amount);
        }

        @Override
        public void bind(final ReviewItem item) {
            final SummaryLineItem summaryItem = (SummaryLineItem) item;

            titleText.setText(summaryItem.title);
            // The amount arrives already formatted as a string, unlike the tip rows, which format
            // a MonetaryValue.
            amountText.setText(summaryItem.amount);
        }
    }

    public static final class SummaryLineItem implements ReviewItem {

        /* package */final String amount, title;

        public SummaryLineItem(final String title, final String amount) {
            this.title = title;
            this.amount = amount;
        }

        @Override
        public int getViewType() {
            // Pairs with case 4, SummaryLineViewHolder.
            return 4;
        }

    }

    /* package */final class TipAmountViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView amountText;

        public TipAmountViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_summary_tip_dollar, parent, false));

            amountText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_summary_tip_amount);
        }

        @Override
        public void bind(final ReviewItem item) {
            final TipAmountItem tipItem = (TipAmountItem) item;

            final MonetaryValue tipAmount = tipItem.amount;
            final String formattedTip = tipAmount.getFormattedAmountWithCurrencySymbol(appContext);

            amountText.setText(formattedTip);
            // The click listener is replaced on every bind so that the captured tipAmount belongs
            // to the item currently shown.
            amountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onTipAmountSelected(tipAmount);
                }
            });
        }

    }

    public static final class TipAmountItem implements ReviewItem {

        /* package */final com.meldelia.levelup.core.model.MonetaryValue amount;

        public TipAmountItem(final MonetaryValue amount) {
            this.amount = amount;
        }

        @Override
        public int getViewType() {
            // Pairs with case 6, TipAmountViewHolder.
            return 6;
        }

    }

    /**
     * Holder for view type 5: a percent spinner beside the formatted tip amount.
     */
    private final class TipPercentViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView amountText;

        private final TipPercentAdapter pickerAdapter;

        private final Spinner pickerSpinner;

        private final AdapterView.OnItemSelectedListener itemListener;

        public TipPercentViewHolder(final ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.levelup_order_ahead_review_order_summary_tip_percent, parent, false));

            pickerAdapter = new TipPercentAdapter(parent.getContext());

            amountText = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_summary_tip_amount);
            pickerSpinner = ViewFinder.findViewById(itemView,
                    R.id.levelup_order_ahead_review_order_summary_tip_picker);
            pickerSpinner.setAdapter(pickerAdapter);
            itemListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view,
                        final int position, final long id) {
                    if (listener != null) {
                        // The adapter's Integer entry is unboxed here.
                        final int percent = pickerAdapter.getItem(position);
                        listener.onTipPercentSelected(percent);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                    // ignored.
                }
            };
            pickerSpinner.setOnItemSelectedListener(itemListener);
        }

        @Override
        public void bind(final ReviewItem item) {
            final TipPercentItem tipItem = (TipPercentItem) item;

            // disable the listener to prevent spurious calls, and set
            // selection.
            pickerSpinner.setOnItemSelectedListener(null);
            // getPosition matches percent against the adapter's entries by equals on the boxed
            // Integer.
            pickerSpinner.setSelection(pickerAdapter.getPosition(tipItem.percent), false);
            pickerSpinner.setOnItemSelectedListener(itemListener);

            final MonetaryValue tipAmount = tipItem.amount;
            final String formattedTip = tipAmount.getFormattedAmountWithCurrencySymbol(appContext);
            amountText.setText(formattedTip);
        }

    }

    /**
     * Item for a tip percentage spinner.
     */
    public static final class TipPercentItem implements ReviewItem {

        /* package */final com.meldelia.levelup.core.model.MonetaryValue amount;

        /* package */final int percent;

        public TipPercentItem(final MonetaryValue amount, final int percent) {
            this.percent = percent;
            this.amount = amount;
        }

        @Override
        public int getViewType() {
            // Pairs with case 5, TipPercentViewHolder.
            return 5;
        }

    }

    /**
     * The {@link Context} used by this.
     */
    public final Context appContext;

    /**
     * Read when each event fires, so it can be set or replaced after holders already exist.
     */
    public OrderAheadReviewListener listener;

    /**
     * Each section is a public list for callers to fill. Where a section sits on screen depends
     * only on its place in sections.
     */
    public final ItemSection<ReviewItem> tipItems = new ItemSection<ReviewItem>();

    public final ItemSection<ReviewItem> headerItems = new ItemSection<ReviewItem>();

    public final ItemSection<ReviewItem> locationItems = new ItemSection<ReviewItem>();

    public final ItemSection<ReviewItem> cartItems = new ItemSection<ReviewItem>();

    public final ItemSection<ReviewItem> readyTimeItems = new ItemSection<ReviewItem>();

    public final ItemSection<ReviewItem> phoneItems = new ItemSection<ReviewItem>();

    /**
     * Fixed display order: cart items come first and phone items last, whatever order the fields
     * are declared in. Reordering this list reorders the screen.
     */
    private final List<ItemSection<ReviewItem>> sections = Arrays.asList(cartItems, headerItems,
            locationItems, tipItems, readyTimeItems, phoneItems);

    /**
     * Create a new instance.
     * 
     * @param context used to obtain the application {@link Context}.
     */
    public OrderAheadReviewAdapter(final Context context) {
        // The application context is used for formatting money in the cart and tip rows.
        appContext = context.getApplicationContext();
    }

    @Override
    public int getItemViewType(final int position) {
        // getItemAt walks the sections, so the view type always comes from the item actually at
        // this position.
        return getItemAt(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Each case must agree with the number returned by one item class's getViewType.
        switch (viewType) {
        case 0:
            return new CartItemViewHolder(parent);
        case 1:
            return new HeaderViewHolder(parent);
        case 2:
            return new LocationViewHolder(parent);
        case 3:
            return new SpecialInstructionsViewHolder(parent);
        case 4:
            return new SummaryLineViewHolder(parent);
        case 5:
            return new TipPercentViewHolder(parent);
        case 6:
            return new TipAmountViewHolder(parent);
        case 7:
            return new ReadyTimeAndLocationViewHolder(parent);
        case 8:
            return new ReadyTimePickerViewHolder(parent);
        case 9:
            return new PhoneNumberViewHolder(parent);
        default:
            // Reached only if an item returns a number with no case here.
            throw new IllegalArgumentException("Unknown view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder built above implements ViewHolderBinder, so this cast holds. The holder
        // then casts the item to its own class.
        final ReviewItem item = getItemAt(position);
        ((ViewHolderBinder) holder).bind(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemCount() {
        // Sums the current sizes of all six lists. An empty section adds nothing and takes up no
        // positions.
        int size = 0;
        for (final ItemSection<ReviewItem> section : sections) {
            size += section.items.size();
        }

        return size;
    }

    /**
     * Retrieves the {@link ReviewItem} at the specified position, based on the known sections of
     * items.
     * 
     * @param position the position of the item
     * @return the {@link ReviewItem}
     * @throws IndexOutOfBoundsException if the position is invalid.
     */
    @SuppressWarnings("unchecked")
    private ReviewItem getItemAt(final int position) {
        // Example with section sizes cart 3, header 1, location 1, tips 4: position 4 passes the
        // cart section (end 3) and the header section (end 4), then falls in the location section
        // (end 5) at local index 4 - 4 = 0.
        int sectionOffset = 0;
        for (final ItemSection<ReviewItem> section : sections) {
            // This is the exclusive end of the section in adapter positions, not a local index.
            final int localPosition = sectionOffset + section.items.size();

            if (position < localPosition) {
                return section.items.get(position - sectionOffset);
            } else {
                sectionOffset = localPosition;
            }
        }

        // Reached when the position is at or beyond the total of all section sizes.
        throw new IndexOutOfBoundsException(ArgumentUtils.format("position(%d) is not a valid position", position));
    }

}

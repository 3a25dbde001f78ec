/*
 * Fills one list row from a CreditCard: the description text, a brand image chosen from the card
 * type and its promoted flag, a radio button checked when the card is promoted, and an expiration
 * date shown for four brands. ParcelableListAdapter.getView inflates the layout from getLayoutId
 * when no view is recycled, then hands the row and item to bindView. The class extends
 * ListBackedAdapter as a raw type, so items arrive as plain Parcelables and the list holds them
 * until setItems replaces it.
 */
package com.meldelia.levelup.ui.revieworder;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Draws a credit card view.
 */
public final class CreditCardListAdapter extends ListBackedAdapter {

    @Override
    protected final void bindView(@NonNull final View convertView, final Parcelable _parcelable) {
        // A non-null item that is not a CreditCard throws ClassCastException here.
        final CreditCard data = (CreditCard) _parcelable;

        // When the item is null nothing is bound, so a recycled row keeps the text, image and
        // check state it had before.
        if (null != data) {

            ((TextView) ViewFinder.findViewById(convertView,
                    AppResources.IdResources.levelup_credit_card_number))
                    .setText(data.getDescription());

            final int imageId;

            final boolean isPromoted = data.isPromoted();

            // Switching on a String throws NullPointerException if getType() returns null. Any
            // type not matched exactly, including a case difference, gets the blank image; for
            // example type "Visa" with isPromoted false picks the gray Visa drawable.
            switch (data.getType()) {
                // Placing default first is harmless because every branch ends in break.
                default:
                    imageId = AppResources.DrawableIds.levelup_credit_card_blank;
                    break;
                case "MasterCard":
                    imageId = isPromoted ? AppResources.DrawableIds.levelup_credit_card_mastercard
                            : AppResources.DrawableIds.levelup_credit_card_mastercard_gray;
                    break;
                case "Visa":
                    imageId = isPromoted ? AppResources.DrawableIds.levelup_credit_card_visa
                            : AppResources.DrawableIds.levelup_credit_card_visa_gray;
                    break;
                case "Sprint":
                    imageId = isPromoted ? AppResources.DrawableIds.levelup_credit_card_sprint :
                            AppResources.DrawableIds.levelup_credit_card_sprint_gray;
                    break;
                case "American Express":
                    imageId = isPromoted ? AppResources.DrawableIds.levelup_credit_card_amex
                            : AppResources.DrawableIds.levelup_credit_card_amex_gray;
                    break;
                case "Discover":
                    imageId = isPromoted ? AppResources.DrawableIds.levelup_credit_card_discover
                            : AppResources.DrawableIds.levelup_credit_card_discover_gray;
                    break;
            }

            ((ImageView) ViewFinder.findViewById(convertView,
                    AppResources.IdResources.levelup_credit_card_image)).setImageResource(imageId);

            ((ImageView) ViewFinder.findViewById(convertView,
                    AppResources.IdResources.levelup_credit_card_image)).setTag(imageId);

            // Credit card selected/un-selected:

            ((RadioButton) ViewFinder.findViewById(convertView,
                    AppResources.IdResources.levelup_credit_card_selected))
                    .setChecked(data.isPromoted());

            // Only American Express, Discover, MasterCard and Visa cards show an expiration date.
            //
            if (data.getExpirationMonth() != null && data.getExpirationYear() != null
                    && ("American Express".equals(data.getType())
                    || "Discover".equals(data.getType())
                    || "MasterCard"
                    .equals(data.getType()) || "Visa".equals(data.getType()))) {
                // "MM/yy" pads the month to two digits, so month "3" is shown as "03".
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/yy");
                final Calendar cal = Calendar.getInstance();
                // The day is set to 1 before the month so a month with fewer days cannot roll
                // over; without it, running on day 31 and setting a 30-day month would move the
                // date into the following month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // Integer.parseInt throws NumberFormatException if the stored year is not a plain
                // integer; the same holds for the month below.
                cal.set(Calendar.YEAR, Integer.parseInt(data.getExpirationYear()));
                // Calendar months start at 0, so a stored month "1" becomes 0 (January).
                cal.set(Calendar.MONTH, Integer.parseInt(data.getExpirationMonth()) - 1);
                ((TextView) ViewFinder.findViewById(convertView,
                        AppResources.IdResources.levelup_credit_card_expiration)).setText(
                        convertView.getContext().getString(
                                AppResources.StringIds.levelup_cc_edit_expiration_date_format,
                                simpleDateFormat.format(cal.getTime())));
            } else {
                ((TextView) ViewFinder.findViewById(convertView,
                        AppResources.IdResources.levelup_credit_card_expiration)).setText("");
            }
        }
    }

    /**
     * ParcelableListAdapter.getView inflates this layout only when it gets no view to reuse.
     */
    @Override
    protected final int getLayoutId() {
        return AppResources.LayoutIds.levelup_list_item_credit_card;
    }

}

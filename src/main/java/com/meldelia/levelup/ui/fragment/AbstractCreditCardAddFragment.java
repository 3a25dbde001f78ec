/*
 * Collects a card number, CVV and postal code, plus an expiry month and year chosen through the
 * subclass's picker, checks them, and hands a POST request to a worker fragment that the subclass
 * supplies. The chosen month and year are held in two fields. They survive recreation through
 * onSaveInstanceState and onCreate, and showExpirationDate copies them into the expiry label
 * whenever a view exists. Pressing the button or the postal code's IME action runs submit. submit
 * validates every field, builds the signed request in buildRequest, and adds the worker under its
 * class name unless one is already there. showExpirationDialog must report the choice back through
 * setExpirationDate.
 */
package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draviren.signing.RequestSigner;
import com.draviren.signing.SigningException;
import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Calendar;
import java.util.Locale;

/**
 * A form that adds a payment card: number, expiry date (chosen in a picker), CVV and postal
 * code. The card fields are signed with {@code R.string.levelup_credit_card_signing_key} and sent
 * as {@code POST v15/credit_cards}.
 */
public abstract class AbstractCreditCardAddFragment extends Fragment {

    /**
     * Bundle key for the expiry year; it is written in onSaveInstanceState and read in onCreate,
     * together with STATE_MONTH.
     */
    private static final String STATE_YEAR =
            ExtraKeys.getExtraKey(AbstractCreditCardAddFragment.class, "expirationYear");

    private static final String STATE_MONTH =
            ExtraKeys.getExtraKey(AbstractCreditCardAddFragment.class, "expirationMonth");

    /**
     * The chosen expiry year, or -1.
     */
    private int expirationYear = -1;

    /**
     * The chosen expiry month (1 to 12), or -1.
     */
    private int expirationMonth = -1;

    /**
     * Shows the expiry date picker, whose choice comes back through
     * {@link #setExpirationDate(int, int)}.
     *
     * @param month the month to preselect, 1 to 12.
     * @param year the year to preselect.
     */
    protected abstract void showExpirationDialog(int month, int year);

    /**
     * @param request the card-add request.
     * @return the worker that sends it.
     */
    protected abstract LevelUpWorkerFragment<CreditCard> createWorkerFragment(
            @NonNull AbstractRequest request);

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            // The -1 default matches the fields' initial value, so a bundle without these keys
            // leaves the form with no date chosen.
            expirationYear = savedInstanceState.getInt(STATE_YEAR, -1);
            expirationMonth = savedInstanceState.getInt(STATE_MONTH, -1);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_credit_card_add, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewFinder.findViewById(view, R.id.levelup_credit_card_expiration).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // With no date chosen, the picker starts at the current month;
                        // Calendar.MONTH is zero-based, so March (2) is passed as 3.
                        final Calendar now = Calendar.getInstance();
                        showExpirationDialog(
                                -1 == expirationMonth ? now.get(Calendar.MONTH) + 1
                                        : expirationMonth,
                                -1 == expirationYear ? now.get(Calendar.YEAR) : expirationYear);
                    }
                });
        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        submit();
                    }
                });
        // The IME action on the postal code field submits the form just as button1 does.
        KeyboardUtils.setImeActionListener(
                (EditText) ViewFinder.findViewById(view, R.id.levelup_credit_card_postal_code),
                new Runnable() {
                    @Override
                    public void run() {
                        submit();
                    }
                });
        // Shows a date restored in onCreate, or one set before the view existed, because
        // showExpirationDate skips its work while there is no view.
        showExpirationDate();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_YEAR, expirationYear);
        outState.putInt(STATE_MONTH, expirationMonth);
    }

    /**
     * Takes the date chosen in the expiry date picker.
     *
     * @param year the year.
     * @param month the month, 1 to 12.
     */
    public final void setExpirationDate(final int year, final int month) {
        expirationYear = year;
        expirationMonth = month;
        showExpirationDate();
    }

    private void showExpirationDate() {
        final View view = getView();
        // Without a view or a chosen month there is nothing to show; the fields keep the values
        // for the next call from onViewCreated.
        if (null == view || -1 == expirationMonth) {
            return;
        }
        final Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month so that, on the 31st, setting a shorter month such
        // as February does not roll over into March and show the wrong short name.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, expirationMonth - 1);
        final TextView expiration = ViewFinder.findViewById(view,
                R.id.levelup_credit_card_expiration);
        // Clears a blank or expired error left by an earlier submit.
        expiration.setError(null);
        expiration.setText(getString(R.string.levelup_cc_add_expiration_date_label_with_year_format,
                expirationMonth,
                calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()),
                expirationYear));
    }

    /**
     * Checks the fields, showing the error of each invalid one, and sends the card if all are
     * valid.
     */
    private void submit() {
        final View view = getView();
        // Ignores a submit while not resumed, so the worker transaction is never committed after
        // the state has been saved, where commit() would throw.
        if (null == view || !isResumed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(view);
        final EditText number = ViewFinder.findViewById(view, R.id.levelup_credit_card_number);
        final EditText cvv = ViewFinder.findViewById(view, R.id.levelup_credit_card_cvv);
        final EditText postalCode =
                ViewFinder.findViewById(view, R.id.levelup_credit_card_postal_code);
        final TextView expiration = ViewFinder.findViewById(view,
                R.id.levelup_credit_card_expiration);

        boolean valid = true;
        // Spaces and hyphens are stripped, so "4111 1111-1111 1111" is checked and sent as 16
        // plain digits.
        final String numberText = number.getText().toString().replaceAll("[\\s-]", "");
        if (EditTextValidator.isValid(number) && !isCardNumber(numberText)) {
            number.setError(getString(R.string.levelup_cc_add_error_number));
        }
        // Validity is read back from getError(), so any error left on the field, whichever step
        // set it, marks the form invalid.
        valid &= null == number.getError();
        if (EditTextValidator.isValid(cvv) && !cvv.getText().toString().trim().matches("\\d{3,4}")) {
            cvv.setError(getString(R.string.levelup_cc_add_error_cvv));
        }
        valid &= null == cvv.getError();
        valid &= EditTextValidator.isValid(postalCode);
        // Every field is checked before returning, so all invalid fields show their errors at
        // once.
        if (-1 == expirationMonth) {
            expiration.setError(getString(R.string.levelup_global_error_field_cannot_be_blank));
            valid = false;
        } else if (isExpired(expirationYear, expirationMonth)) {
            expiration.setError(getString(R.string.levelup_cc_add_error_expired));
            valid = false;
        }
        if (!valid) {
            return;
        }

        final AbstractRequest request = buildRequest(numberText, cvv.getText().toString().trim(),
                postalCode.getText().toString().trim());
        final LevelUpWorkerFragment<CreditCard> worker = createWorkerFragment(request);
        final FragmentManager fm = getFragmentManager();
        final String tag = worker.getClass().getName();
        // A worker already present under the same class name means a send is running, so a double
        // tap does not send twice.
        if (null == fm.findFragmentByTag(tag)) {
            fm.beginTransaction().add(worker, tag).commit();
        }
    }

    /**
     * @return the card-add request; each card field is signed, the postal code is sent as typed.
     */
    @NonNull
    private AbstractRequest buildRequest(@NonNull final String number, @NonNull final String cvv,
            @NonNull final String postalCode) {
        final RequestSigner signer =
                new RequestSigner(getString(R.string.levelup_credit_card_signing_key));
        final JsonObject card = new JsonObject();
        try {
            // Each card field, the expiry month and year included, goes through the same signer
            // before it is added.
            card.addProperty("encrypted_number", signer.sign(number));
            card.addProperty("encrypted_cvv", signer.sign(cvv));
            card.addProperty("encrypted_expiration_month",
                    signer.sign(Integer.toString(expirationMonth)));
            card.addProperty("encrypted_expiration_year",
                    signer.sign(Integer.toString(expirationYear)));
        } catch (final SigningException e) {
            // A signing failure is rethrown unchecked, so no request with missing card fields is
            // ever sent.
            throw new IllegalStateException(e);
        }
        // The postal code is the only card field added unsigned.
        card.addProperty("postal_code", postalCode);
        final JsonObject body = new JsonObject();
        body.add("credit_card", card);
        return new LevelUpRequest(getActivity(), HttpMethod.POST, "v15", "credit_cards", null,
                new JsonElementRequestBody(body), new AccessTokenCacheRetriever());
    }

    /**
     * @param number the digits.
     * @return true for 12 to 19 digits that pass the Luhn check.
     */
    private static boolean isCardNumber(@NonNull final String number) {
        // Only strings of 12 to 19 digits reach the Luhn sum; shorter, longer or non-digit input
        // is rejected at once.
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // Digits are walked from the right, so i = 0 is the check digit.
            int digit = number.charAt(number.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, and 9 is subtracted when the result is
            // above 9, which equals summing its two digits (7 becomes 14, then 5).
            if (1 == i % 2) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        // For "4111111111111111", the seven doubled 1s give 14, the eight other 1s give 8, and the
        // leading 4 doubles to 8, for a total of 30, so the number passes.
        return 0 == sum % 10;
    }

    /**
     * @return true if the month ended before the current one.
     */
    private static boolean isExpired(final int year, final int month) {
        final Calendar now = Calendar.getInstance();
        // Dates become month counts; June 2030 is 2030 * 12 + 6 = 24366. An expiry of 05/2030
        // (24365) is expired, while 06/2030 is equal and passes, so a card stays valid through its
        // expiry month.
        final int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return year * 12 + month < current;
    }
}

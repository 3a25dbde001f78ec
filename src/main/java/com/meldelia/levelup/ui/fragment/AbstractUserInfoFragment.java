package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.dialog.AbstractDateOfBirthPickerDialogFragment;
import com.meldelia.levelup.ui.fragment.dialog.AbstractGenderPickerDialogFragment;
import com.meldelia.levelup.ui.loader.UserLoader;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.UserCustomAttributesView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * Abstract view/fragment for the user's info (name, e-mail, date of birth,
 * etc.).
 * <p/>
 * It loads the user with a {@link UserLoader} and populates the fields if a
 * user is returned.
 * <p/>
 * The inheriting class can include views with specific IDs to collect the user
 * information:
 * <ol>
 * <li>{@link R.id#levelup_user_date_of_birth} for the user's date of birth.</li>
 * <li>{@link R.id#levelup_user_email} for the user's e-mail.</li>
 * <li>{@link R.id#levelup_user_first_name} for the user's first name.</li>
 * <li>{@link R.id#levelup_user_gender} for the user's gender.</li>
 * <li>{@link R.id#levelup_user_last_name} for the user's last name.</li>
 * </ol>
 */
public abstract class AbstractUserInfoFragment extends AbstractContentFragment {

    /**
     * Loader ID for the {@link UserLoaderCallbacks}.
     */
    private static final int userLoaderId = IdGenerator.generateId();

    /**
     * The user state key identifier.
     */
    private static final String userStateKey =
            ExtraKeys.getExtraKey(AbstractUserInfoFragment.class, "mUser");

    /**
     * IDs of the fields that are validated before the user is saved.
     */
    private static final int[] requiredFieldIds = new int[] {
                    R.id.levelup_user_email, R.id.levelup_user_last_name,
                    R.id.levelup_user_first_name, };

    /**
     * An array of gender labels, fetched from resources.
     */
    private String[] genderLabels;

    /**
     * The user that is being edited on the current fragment.
     */
    protected User user;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the saved user matters because populateFields only fills the views while
        // this.user is null, so a restored fragment keeps the text already typed instead of
        // overwriting it with the loaded user.
        if (savedInstanceState != null) {
            this.user =
                    savedInstanceState.<User> getParcelable(userStateKey);
        }

        // These labels must be in the same order as User.Gender.values(), because buildUserRequest
        // turns a label's index into an enum constant and populateFields turns an ordinal back
        // into a label.
        this.genderLabels =
                getResources().getStringArray(
                        R.array.levelup_gender_labels);
    }

    /**
     * Get the Layout resource ID for this fragment. Subclasses must override
     * this method.
     *
     * @return the layout resource ID for this fragment.
     */
    protected abstract int getLayoutResId();

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Content stays hidden until the user loader finishes; onLoadFinished then shows it
        // whether or not a user came back.
        setContentShown(false);

        /*
         * Configure supported on-click listeners.
         */
        final UserFieldClickListener userFieldClickListener =
                new UserFieldClickListener();

        // Every field is optional in the subclass layout, so each lookup is null-checked and a
        // missing field is simply not wired up.
        final View dateOfBirthTextView =
                view.findViewById(R.id.levelup_user_date_of_birth);

        if (dateOfBirthTextView != null) {
            dateOfBirthTextView.setOnClickListener(userFieldClickListener);
        }

        final View genderTextView = view.findViewById(R.id.levelup_user_gender);

        if (genderTextView != null) {
            genderTextView.setOnClickListener(userFieldClickListener);
        }

        final boolean isOrderAheadEnabled =
                getResources().getBoolean(
                        R.bool.levelup_is_order_ahead_enabled);
        // With order ahead enabled, the phone field is looked up with ViewFinder.findViewById instead of a
        // null-checked lookup, so a layout used with this flag on is expected to contain it.
        if (isOrderAheadEnabled) {
            final EditText phone =
                    (EditText) ViewFinder.findViewById(view, R.id.levelup_user_phone);
            phone.setVisibility(View.VISIBLE);
            phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        } else {
            final EditText phone =
                    (EditText) view.findViewById(R.id.levelup_user_phone);

            if (phone != null) {
                phone.setVisibility(View.GONE);
            }
        }

        // button1 is the save action; its click validates the required fields and submits the
        // request built by buildUserRequest.
        final View button1 = view.findViewById(android.R.id.button1);

        if (button1 != null) {
            button1.setOnClickListener(userFieldClickListener);
        }

        /*
         * Load the user.
         */
        getLoaderManager().initLoader(userLoaderId, null,
                new UserLoaderCallbacks());
    }

    /**
     * Test that each of the required fields that is present is valid.
     *
     * @see AbstractUserInfoFragment#requiredFieldIds
     */
    private static boolean areRequiredFieldsValid(final View view) {
        boolean valid = true;
        // Fields absent from the layout are skipped, so a layout with none of them always
        // validates as true.
        for (final int resId : requiredFieldIds) {
            if ((null != view.findViewById(resId))
                    && !EditTextValidator.isValid((EditText) ViewFinder.findViewById(view, resId))) {
                // This is not valid, but continue to check the other fields so
                // they can be shown as errors as well.
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // This saves the user as it was loaded, which is the baseline buildUserRequest compares
        // against, not the edited field values.
        outState.putParcelable(userStateKey, this.user);
    }

    /**
     * Reads the date of birth field and returns the date formatted by
     * {@link DateUtils}.
     *
     * @return the formatted date, or null if the user date is not set.
     */
    private String readDateOfBirthText() {
        final TextView dateOfBirthTextView =
                (TextView) getView().findViewById(R.id.levelup_user_date_of_birth);

        if (dateOfBirthTextView != null) {
            // The field holds a date in the locale's long format, as written by
            // setDateOfBirthText; it is parsed back with that format and re-emitted through
            // DateUtils.formatDate, the same form that populateFields reads with
            // DateUtils.parseDate.
            final String dobText = dateOfBirthTextView.getText().toString();

            if (!TextUtils.isEmpty(dobText)) {
                try {
                    final DateFormat format =
                            android.text.format.DateFormat
                                    .getLongDateFormat(getActivity());
                    // This must use the same time zone as setDateOfBirthText, otherwise the parsed
                    // date could move by a day.
                    format.setTimeZone(DateUtils.getTimeZone());
                    return DateUtils.formatDate(format.parse(dobText));
                } catch (final ParseException e) {
                    // Text that doesn't match the long date format is rethrown unchecked rather
                    // than returned as null.
                    throw new RuntimeException(e);
                }
            }
        }

        return null;
    }

    /**
     * @return the read text from the gender field.
     */
    private String readGenderText() {
        final TextView genderTextView =
                (TextView) getView().findViewById(R.id.levelup_user_gender);

        if (genderTextView != null) {
            return genderTextView.getText().toString();
        }

        return null;
    }

    /**
     * Return the user request builder containing the fields changed from the
     * user's originally-populated fields. Null fields are possible and
     * acceptable here.
     *
     * @return the user request with the user's requested changes.
     */
    protected AccessTokenRequest.Builder buildUserRequest() {
        // For every field present in the layout, a value is added only when it differs from the
        // loaded user, or always when no user has been loaded.
        final AccessTokenRequest.Builder requestBuilder = new AccessTokenRequest.Builder(getActivity(), new AccessTokenCacheRetriever());

        final String dateOfBirth = readDateOfBirthText();

        if ((null == this.user)
                || !TextUtils.equals(dateOfBirth, this.user.getBornAt())) {
            // A cleared date of birth is never put into the request, so clearing the field does
            // not send an empty value.
            if (null != dateOfBirth) {
                requestBuilder.put("born_at", dateOfBirth);
            }
        }

        final TextView emailText =
                (TextView) getView().findViewById(R.id.levelup_user_email);

        if (emailText != null) {
            final String emailAddress = emailText.getText().toString();

            if ((null == this.user)
                    || !TextUtils.equals(emailAddress, this.user.getEmail())) {
                requestBuilder.put("email", emailAddress);
            }
        }

        final TextView firstNameText =
                (TextView) getView().findViewById(R.id.levelup_user_first_name);

        if (firstNameText != null) {
            final String firstName = firstNameText.getText().toString();

            if ((null == this.user)
                    || !TextUtils.equals(firstName, this.user.getFirstName())) {
                requestBuilder.put("first_name", firstName);
            }
        }

        final String genderText = readGenderText();

        // An empty gender field passes null to setGender instead of skipping the call.
        if (TextUtils.isEmpty(genderText)) {
            requestBuilder.setGender(null);
        } else {
            final int selectedGenderIndex =
                    Arrays.asList(this.genderLabels).indexOf(genderText);

            // A label not found in genderLabels gives index -1 and leaves the gender out; index 1,
            // for example, selects User.Gender.values()[1].
            if (-1 != selectedGenderIndex) {
                // Get the gender for the selected index.
                final User.Gender gender = User.Gender.values()[selectedGenderIndex];

                if ((null == this.user) || (null == this.user.getGender())
                        || (gender != this.user.getGender())) {
                    requestBuilder.setGender(gender);
                }
            }
        }

        final TextView lastNameText =
                (TextView) getView().findViewById(R.id.levelup_user_last_name);

        if (lastNameText != null) {
            final String lastName = lastNameText.getText().toString();

            if ((null == this.user)
                    || !TextUtils.equals(lastName, this.user.getLastName())) {
                requestBuilder.put("last_name", lastName);
            }
        }

        final TextView phoneNumberText =
                (TextView) getView().findViewById(R.id.levelup_user_phone);

        if (phoneNumberText != null) {
            final String phoneNumber = phoneNumberText.getText().toString();

            // The text is compared as displayed, including any formatting added by
            // PhoneNumberFormattingTextWatcher, against the stored phone string.
            if ((null == this.user)
                    || !TextUtils.equals(phoneNumber, this.user.getPhone())) {
                requestBuilder.setPhone(phoneNumber);
            }
        }

        final UserCustomAttributesView customAttrsView =
                (UserCustomAttributesView) getView().findViewById(
                        R.id.levelup_user_custom_attributes);

        if (null != customAttrsView) {
            final Map<String, String> setValues =
                    customAttrsView.getUserCustomAttributes();
            final Map<String, String> mValues =
                    (null != this.user) ? this.user.getCustomAttributes()
                            : null;

            // Keys are not compared with the loaded attributes: every key with a value is sent,
            // and a key whose value is null is sent only when no user was loaded.
            if (null != setValues) {
                for (final String key : setValues.keySet()) {
                    if ((null != mValues) && (null == setValues.get(key))) {
                        continue;
                    }

                    requestBuilder.setCustomAttribute(key, setValues.get(key));
                }
            }
        }

        final TextView newPasswordTextView =
            (TextView) getView().findViewById(R.id.levelup_user_new_password);

        if (newPasswordTextView != null) {
            final String newPassword = newPasswordTextView.getText().toString();
            // An empty new-password field means no change and is never sent.
            if (!TextUtils.isEmpty(newPassword)) {
                requestBuilder.put("new_password", newPassword);
            }
        }

        return requestBuilder;
    }

    /**
     * Populate the user fields with user data if this is the first time the
     * fragment has been created.
     *
     * @param newUser the user that will be used to populate the fields.
     */
    protected void populateFields(final User newUser) {
        // Only the first user received fills the fields; later loads, or a user restored from
        // saved state, leave the views alone so edits are kept.
        if (null == this.user) {
            this.user = newUser;

            /*
             * Populate the date of birth text view.
             */
            final String bornAt = newUser.getBornAt();

            if (!TextUtils.isEmpty(bornAt)) {
                try {
                    final Date dob =
                            DateUtils.parseDate(bornAt,
                                    DateUtils.getTimeZone());
                    setDateOfBirthText(dob);
                } catch (final ParseException e) {
                    // A bornAt that DateUtils cannot parse is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }

            /*
             * Populate the e-mail address text view.
             */
            final String emailAddress = newUser.getEmail();

            final TextView emailTextView =
                    (TextView) getView().findViewById(R.id.levelup_user_email);

            if (emailTextView != null) {
                emailTextView.setText(emailAddress);
            }

            /*
             * Populate the first name text view.
             */
            final String firstName = newUser.getFirstName();

            final TextView firstNameTextView =
                    (TextView) getView().findViewById(
                            R.id.levelup_user_first_name);

            if (firstNameTextView != null) {
                firstNameTextView.setText(firstName);
            }

            /*
             * Populate the gender text view.
             */
            final User.Gender gender = newUser.getGender();

            if (gender != null) {
                // This indexing relies on genderLabels having the same order and length as
                // User.Gender.
                setGenderText(this.genderLabels[gender.ordinal()]);
            }

            /*
             * Populate the last name text view.
             */
            final String lastName = newUser.getLastName();

            final TextView lastNameTextView =
                    (TextView) getView().findViewById(
                            R.id.levelup_user_last_name);

            if (lastNameTextView != null) {
                lastNameTextView.setText(lastName);
            }

            /*
             * Populate the phone number text view.
             */
            final String phone = newUser.getPhone();

            if (null != getView()) {
                final TextView phoneTextView =
                        (TextView) getView().findViewById(
                                R.id.levelup_user_phone);

                if (phoneTextView != null) {
                    phoneTextView.setText(phone);
                }
            }

            /*
             * Populate the custom attributes view.
             */
            final UserCustomAttributesView customAttrsView =
                    (UserCustomAttributesView) getView().findViewById(
                            R.id.levelup_user_custom_attributes);
            if (customAttrsView != null) {
                customAttrsView.setUserCustomAttributes(newUser.getCustomAttributes());
            }
        }
    }

    /**
     * Sets the date of birth text view to the long-format string representation
     * of the specified {@link Date}.
     *
     * @param date the date to represent.
     */
    private void setDateOfBirthText(final Date date) {
        final TextView dateOfBirthTextView =
                (TextView) getView().findViewById(R.id.levelup_user_date_of_birth);

        if (dateOfBirthTextView != null) {
            if (null != date) {
                DateFormat format =
                        android.text.format.DateFormat
                                .getLongDateFormat(getActivity());
                format.setTimeZone(DateUtils.getTimeZone());
                final String dobString = format.format(date);
                dateOfBirthTextView.setText(dobString);
            } else {
                // A null date clears the field, which readDateOfBirthText then reports as null.
                dateOfBirthTextView.setText(null);
            }
        }
    }

    /**
     * Sets the gender text view to the text specified.
     *
     * @param genderLabel the label value to set to.
     */
    private void setGenderText(final String genderLabel) {
        final TextView genderTextView =
                (TextView) getView().findViewById(R.id.levelup_user_gender);

        if (genderTextView != null) {
            genderTextView.setText(genderLabel);
        }
    }

    /**
     * Returns a {@link LevelUpWorkerFragment} that will be added as a child of
     * this fragment. This child fragment will be used to execute a request
     * asynchronously and provide methods to display the progress/success/error.
     *
     * @param request the request that will be executed asynchronously. It is
     *            built from {@link #buildUserRequest()}.
     * @return the {@link LevelUpWorkerFragment} for executing the updating user
     *         request.
     */
    protected abstract LevelUpWorkerFragment<?> createWorkerFragment(
            AbstractRequest request);

    public static final class DateOfBirthPickerDialogFragmentImpl extends
            AbstractDateOfBirthPickerDialogFragment {
        @Override
        protected final void onDateOfBirthSet(final Date dateOfBirth) {
            ((AbstractUserInfoFragment) getParentFragment())
                    .setDateOfBirthText(dateOfBirth);
        }
    }

    public static final class GenderPickerDialogFragmentImpl extends
            AbstractGenderPickerDialogFragment {
        @Override
        protected final void onGenderPicked(final String genderLabel) {
            ((AbstractUserInfoFragment) getParentFragment())
                    .setGenderText(genderLabel);
        }
    }

    /**
     * Click listener for the text-views that respond to clicks.
     */
    private final class UserFieldClickListener implements View.OnClickListener {

        /**
         * Constructs a new instance.
         */
        private UserFieldClickListener() {
        }

        @Override
        public final void onClick(final View view) {
            if (!isResumed()) {
                // This is not a safe operation to try to perform here, ignore
                // the user request and return.
                return;
            }

            if (R.id.levelup_user_date_of_birth == view.getId()) {
                // Looking up the dialog by its class-name tag keeps repeated taps from opening a
                // second picker.
                if (null == getChildFragmentManager()
                        .findFragmentByTag(
                                DateOfBirthPickerDialogFragmentImpl.class
                                        .getName())) {
                    Date date = null;

                    // readDateOfBirthText returns the DateUtils form, so it is parsed here with
                    // DateUtils.parseDate in the same time zone.
                    final String text = readDateOfBirthText();
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            date =
                                    DateUtils.parseDate(text,
                                            DateUtils.getTimeZone());
                        } catch (final ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    final DateOfBirthPickerDialogFragmentImpl dateOfBirthFragment =
                            new DateOfBirthPickerDialogFragmentImpl();
                    dateOfBirthFragment.putDateOfBirth(new Bundle(), date);
                    dateOfBirthFragment
                            .show(getChildFragmentManager(),
                                    DateOfBirthPickerDialogFragmentImpl.class
                                            .getName());
                }
            } else if (R.id.levelup_user_gender == view.getId()) {
                if (null == getChildFragmentManager()
                        .findFragmentByTag(
                                GenderPickerDialogFragmentImpl.class.getName())) {
                    final GenderPickerDialogFragmentImpl genderFragment =
                            new GenderPickerDialogFragmentImpl();
                    // Pass in the currently-set text.
                    genderFragment.putGenderLabel(new Bundle(),
                            readGenderText());
                    genderFragment.show(getChildFragmentManager(),
                            GenderPickerDialogFragmentImpl.class.getName());
                }
            } else if (android.R.id.button1 == view.getId()) {
                final View rootView = getView();

                if (null != rootView) {
                    KeyboardUtils.hideKeyboard(rootView);

                    if (AbstractUserInfoFragment
                            .areRequiredFieldsValid(rootView)) {
                        // The request and worker are built before the in-progress check, so a
                        // repeated tap builds them and then discards them.
                        final AbstractRequest request =
                                buildUserRequest().build();
                        final LevelUpWorkerFragment<?> workerFragment =
                                AbstractUserInfoFragment.this
                                        .createWorkerFragment(request);

                        // Only execute the request if the same request is not
                        // already in progress.
                        if (null == getChildFragmentManager()
                                .findFragmentByTag(
                                        workerFragment.getClass().getName())) {
                            // The worker is tagged with its class name, which is what the check
                            // above looks for, so only one worker of a class runs at a time.
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .add(workerFragment,
                                            workerFragment.getClass().getName())
                                    .commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * {@link LoaderManager.LoaderCallbacks} that loads the user.
     */
    private final class UserLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<User> {

        /**
         * Constructs a new instance.
         */
        private UserLoaderCallbacks() {
        }

        @Override
        public final void onLoadFinished(final Loader<User> loader, final User result) {
            if (getActivity().isFinishing()) {
                // Return if we are in the process of finishing the activity.
                return;
            }

            if (null != result) {
                populateFields(result);
            }

            // Content is shown even when no user is returned, leaving the fields empty.
            setContentShown(true);
        }

        @Override
        public final Loader<User> onCreateLoader(final int id, final Bundle args) {
            final Loader<User> loader =
                    new UserLoader(AbstractUserInfoFragment.this.getActivity());

            return loader;
        }

        @Override
        public final void onLoaderReset(final Loader<User> loader) {
        }
    }
}

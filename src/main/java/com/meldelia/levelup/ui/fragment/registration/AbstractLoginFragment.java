/*
 * Shows a login form with an email field (text1) and a password field (text2), and sets its
 * header, description and password hint from a Registration passed in the arguments.
 * saveRegistrationState must be called before the fragment attaches, because onAttach throws when
 * the registration key is missing. Pressing the keyboard action on the password field, or the
 * first button, checks both fields and hands an access token request to LevelUpWorkerFragment
 * along with a LoginSubmitCallback. That callback later finds this fragment by the tag equal to
 * AbstractLoginFragment's class name and calls the subclass's onLoginSuccess. The second button
 * passes the trimmed email to onLoginWithEmail.
 */
package com.meldelia.levelup.ui.fragment.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Registration;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequestConfig;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractLoginSubmitCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * A fragment for logging a user in with an existing LevelUp email address. Call
 * {@link #saveRegistrationState(android.os.Bundle, com.meldelia.levelup.core.model.Registration, String)}  to
 * persist the necessary registration state.
 * <p>
 * Note: Subclasses <em>must</em> be public and contain a public no-arg
 * constructor.
 *
 * @public
 */
public abstract class AbstractLoginFragment extends Fragment {
    /**
     * Key for storing the {@link Registration} instance in the arguments.
     */
    private static final String REGISTRATION_KEY = ExtraKeys.getExtraKey(AbstractLoginFragment.class,
            "registration"); //$NON-NLS-1$
    /**
     * Key for storing the {@link String} email instance in the arguments.
     */
    private static final String EMAIL_KEY = ExtraKeys.getExtraKey(AbstractLoginFragment.class,
            "email"); //$NON-NLS-1$

    /**
     * Constructor.
     */
    public AbstractLoginFragment() {
    }

    /**
     * Save the registration and email state for later.
     *
     * @param arguments the arguments to save the state to
     * @param registration the registration object
     * @param email the email address
     */
    public final void saveRegistrationState(final Bundle arguments,
            final Registration registration, final String email) {
        // The same Bundle is set as the arguments first and filled afterwards, so both puts land
        // in the fragment's arguments; call this before the fragment is attached, or onAttach
        // finds no registration.
        super.setArguments(arguments);
        arguments.putParcelable(REGISTRATION_KEY, registration);
        arguments.putString(EMAIL_KEY, email);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        final Bundle arguments = getArguments();
        // Both a missing Bundle and a Bundle without the registration key fail here, at attach
        // time, before any view is built.
        if (arguments == null || !arguments.containsKey(REGISTRATION_KEY)) {
            throw new IllegalArgumentException("registration is required"); //$NON-NLS-1$
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.levelup_fragment_login, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewFinder.findViewById(view, IdResources.levelup_terms_and_conditions);

        // The registration decides the header, the description and the password hint below.
        final Registration registration = ArgumentUtils.checkNotNull(getArguments()
                .<Registration>getParcelable(REGISTRATION_KEY));

        final TextView header = (TextView) ViewFinder.findViewById(getView(),
                IdResources.levelup_login_header);

        final String registrationAppName = registration.getAppName();
        final String appName = getString(StringIds.app_name);
        final String levelupName = getString(StringIds.levelup_name);

        // The first matching branch wins. For example, with an app name of "Cafe" and a
        // registration app name of "Cafe", the header is the welcome-back format filled with
        // "Cafe", even if the LevelUp name is also "Cafe". If this app is LevelUp itself, the
        // header is the plain LevelUp login. If only the registration comes from LevelUp, the
        // header is the "log in to app with LevelUp" format.
        if (TextUtils.equals(registrationAppName, appName)) {
            header.setText(getString(StringIds.levelup_login_welcome_back_header_format, appName));
        } else if (TextUtils.equals(levelupName, appName)) {
            header.setText(getString(StringIds.levelup_login_with_levelup_header));
        } else if (TextUtils.equals(levelupName, registrationAppName)) {
            header.setText(getString(StringIds.levelup_login_to_app_with_levelup_header_format,
                    appName));
        } else {
            header.setText(getString(StringIds.levelup_login_to_app_header_format,
                    appName));
        }

        final TextView description = (TextView) ViewFinder.findViewById(getView(),
                IdResources.levelup_login_description);
        final String registrationText = registration.getDescription();

        // A null or empty description hides the view with GONE, so it takes no layout space.
        if (!TextUtils.isEmpty(registrationText)) {
            description.setText(registrationText);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        final EditText password = (EditText) ViewFinder.findViewById(view,
                android.R.id.text2);
        // The hint names this app when the account belongs to it, and LevelUp otherwise, which
        // matches the welcome-back test above.
        if (TextUtils.equals(registrationAppName, appName)) {
            password.setHint(getString(StringIds.levelup_login_password_hint_format, appName));
        } else {
            password.setHint(getString(StringIds.levelup_login_password_hint_format, levelupName));
        }

        // The email is prefilled only on first creation, so text restored after a recreation is
        // not overwritten by the argument value.
        if (null == savedInstanceState) {
            final EditText email = (EditText) ViewFinder.findViewById(view, android.R.id.text1);
            final CharSequence emailValue = getArguments().getString(EMAIL_KEY);
            email.setText(emailValue);
        }

        // The keyboard action on the password field runs the same validation and request as the
        // first button.
        KeyboardUtils.setImeActionListener(password, new SubmitRunnable());

        // A single listener serves both buttons and branches on the clicked view's id.
        final View.OnClickListener clickListener = new ButtonClickListener();

        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(clickListener);
        ViewFinder.findViewById(view, android.R.id.button2).setOnClickListener(clickListener);
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // This runs only on first creation. It opens the keyboard on the first empty field: for
        // example, when the email was prefilled from the arguments and the password is blank, the
        // password field gets the keyboard. When both fields are filled, no keyboard is shown.
        if (null == savedInstanceState) {
            final EditText email = (EditText) ViewFinder.findViewById(getView(),
                    android.R.id.text1);
            final EditText password = (EditText) ViewFinder.findViewById(getView(),
                    android.R.id.text2);

            // Focus the first empty field, if any.
            final EditText view;
            if (0 == email.length()) {
                view = email;
            } else if (0 == password.length()) {
                view = password;
            } else {
                view = null;
            }

            if (null != view) {
                KeyboardUtils.showKeyboard(view);
            }
        }
    }

    /**
     * Gets a trimmed version of the user's email address input.
     *
     * @return the trimmed email address string, never {@code null}
     */
    private String getEmailText() {
        return ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                android.R.id.text1)).getText()).toString().trim();
    }

    /**
     * Callback that is executed upon completion of login with an email address.
     *
     * @param activity the current {@link FragmentActivity}
     */
    protected abstract void onLoginSuccess(FragmentActivity activity);

    /**
     * Callback that is executed when the second button is clicked.
     *
     * @param activity the current {@link FragmentActivity}
     * @param email the user's email address
     */
    protected abstract void onLoginWithEmail(FragmentActivity activity,
            String email);

    /**
     * Hides the keyboard and begins login if the fields are valid.
     */
    private final class SubmitRunnable implements Runnable {
        /**
         * Constructor.
         */
        public SubmitRunnable() {
        }

        @Override
        @SuppressWarnings("synthetic-access")
        public void run() {
            // getView() is null once the view has been destroyed, so the keyboard is hidden only
            // when a view exists.
            final View view = getView();

            if (null != view) {
                KeyboardUtils.hideKeyboard(view);
            }

            // Both fields are validated, even if the first one is invalid.
            final boolean valid = EditTextValidator
                    .isValid(
                            (EditText) ViewFinder.findViewById(view,
                                    android.R.id.text2))
                    & EditTextValidator
                            .isValid((EditText) ViewFinder.findViewById(view,
                                    android.R.id.text1));

            // The email is trimmed and the password is sent exactly as typed.
            if (valid) {
                final String email = getEmailText();

                final AbstractRequest request = new AccessTokenRequestConfig(getActivity())
                        .build(email,
                                ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                        android.R.id.text2)).getText()).toString());

                // The request runs inside a LevelUpWorkerFragment added through this fragment's
                // manager, and the outcome goes to a new LoginSubmitCallback instead of this
                // instance.
                LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(AbstractLoginFragment.this.getFragmentManager()),
                        request, new AbstractLoginFragment.LoginSubmitCallback());
            }
        }
    }

    /**
     * Callback handler for login submission results.
     */
    public static final class LoginSubmitCallback extends AbstractLoginSubmitCallback {
        /**
         * Android's Parcelable contract requires a public static CREATOR. It pairs with the Parcel
         * constructor below so that the callback can be rebuilt from a Parcel.
         */
        public static final Parcelable.Creator<LoginSubmitCallback> CREATOR = createCreator(LoginSubmitCallback.class);

        /**
         * Constructor.
         */
        public LoginSubmitCallback() {
        }

        /**
         * Used when the callback is recreated from a Parcel; the superclass reads its own state.
         */
        public LoginSubmitCallback(final Parcel in) {
            super(in);
        }

        @Override
        protected final void onLoginSuccess(final FragmentActivity currentActivity) {
            // The fragment is found by the tag equal to this class's name. If it was added under
            // any other tag, or is gone, the lookup gives null and the success is dropped.
            final AbstractLoginFragment fragment = (AbstractLoginFragment) currentActivity
                    .getSupportFragmentManager().findFragmentByTag(
                    AbstractLoginFragment.class.getName());

            if (null != fragment) {
                fragment.onLoginSuccess(currentActivity);
            }
        }
    }

    /**
     * A class for handling button clicks.
     */
    private final class ButtonClickListener implements View.OnClickListener {

        /**
         * Constructor.
         */
        public ButtonClickListener() {
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onClick(final View view) {

            // Clicks that arrive while the fragment is not resumed, such as during a transition
            // after onPause, are ignored.
            if (!isResumed()) {
                return;
            }

            // button1 submits the credentials, just as SubmitRunnable does. button2 skips
            // validation and hands over the email.
            switch (view.getId()) {
                case android.R.id.button1: {
                    final View myView = getView();

                    if (null != myView) {
                        KeyboardUtils.hideKeyboard(myView);
                    }

                    // Both fields are validated, even if the first one is invalid.
                    final boolean valid = EditTextValidator
                            .isValid(
                                    (EditText) ViewFinder.findViewById(myView,
                                            android.R.id.text2))
                            & EditTextValidator
                                    .isValid((EditText) ViewFinder.findViewById(
                                            myView, android.R.id.text1));

                    if (valid) {
                        final String email = getEmailText();

                        final AbstractRequest request = new AccessTokenRequestConfig(getActivity())
                                .build(email,
                                        ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                                android.R.id.text2)).getText()).toString());

                        // Same hand-off as in SubmitRunnable: the worker fragment runs the request
                        // and LoginSubmitCallback receives the result.
                        LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(AbstractLoginFragment.this.getFragmentManager()),
                                request, new AbstractLoginFragment.LoginSubmitCallback());
                    }

                    break;
                }
                case android.R.id.button2: {
                    // The trimmed email is passed as it stands, even when it is empty, because
                    // this branch does no validation.
                    onLoginWithEmail(getActivity(),
                            getEmailText());
                    break;
                }
            }
        }
    }
}

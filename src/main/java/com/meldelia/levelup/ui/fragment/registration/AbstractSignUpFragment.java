/*
 * Signs up a new user with first name, last name, email (text1) and password (text2); the email is
 * prefilled from the value given to saveEmailState. While the fragment is resumed, a location
 * loader runs and stores each delivered location in a field, and that field is read when the
 * request is built. Submitting validates all four fields and builds a request from the names,
 * email, password and location, plus a login request from the same email and password. Both go
 * into a LevelUpWorkerFragment through a RegisterUserCallback. Its LoginSubmitCallback finds this
 * fragment by the tag equal to AbstractSignUpFragment's class name and calls onSignUpSuccess.
 */
package com.meldelia.levelup.ui.fragment.registration;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequestConfig;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractLoginSubmitCallback;
import com.meldelia.levelup.ui.callback.RegisterUserCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.LocationLoaderCallbacks;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Abstract fragment for signing up a new user with a name, email address and
 * password. The user is logged in once the sign up request completes.
 * <p>
 * Note: Subclasses <em>must</em> be public and contain a public no-arg
 * constructor.
 *
 * @public
 */
public abstract class AbstractSignUpFragment extends Fragment {
    /**
     * Key for storing the {@link String} email instance in the arguments.
     */
    private static final String EMAIL_KEY = ExtraKeys.getExtraKey(AbstractSignUpFragment.class,
            "email"); //$NON-NLS-1$
    /**
     * Location loader callback ID.
     */
    private static final int LOADER_ID = IdGenerator.generateId();
    /**
     * Location listener.
     */
    private final LocationCallback locationListener = new LocationCallback();
    /**
     * Location sent with the sign up request.
     */
    private Location location;

    /**
     * Constructor.
     */
    public AbstractSignUpFragment() {
    }

    /**
     * Save the email state for later.
     *
     * @param arguments the arguments to save the state to
     * @param email the email address
     */
    public final void saveEmailState(final Bundle arguments, final String email) {
        // The same Bundle is set as the arguments first and filled afterwards. This must happen
        // before the view is created, because onViewCreated reads the email from getArguments()
        // without a null check.
        super.setArguments(arguments);
        arguments.putString(EMAIL_KEY, email);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(LayoutIds.levelup_fragment_sign_up, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ViewFinder.findViewById(view, IdResources.levelup_terms_and_conditions);

        ((Button) ViewFinder.findViewById(view, android.R.id.button1))
                .setText(getString(StringIds.levelup_sign_up_submit_button_text_format,
                        getString(StringIds.app_name)));

        // The email is prefilled only on first creation, so text restored after a recreation is
        // kept.
        if (null == savedInstanceState) {
            final EditText email = (EditText) ViewFinder.findViewById(view, android.R.id.text1);
            final CharSequence emailValue = getArguments().getString(EMAIL_KEY);
            email.setText(emailValue);
        }
        // The keyboard action is wired to the last-name field, not the password field, and it runs
        // the full sign-up submit.
        KeyboardUtils.setImeActionListener((EditText) ViewFinder.findViewById(view, IdResources.levelup_user_last_name),
                new SubmitRunnable());

        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(new ButtonClickListener());
    }

    @Override
    public final void onResume() {
        // restartLoader drops any existing loader with this id, so each resume starts a new
        // location lookup instead of reusing the last one.
        super.onResume();

        /*
         * Start loading the location that is sent with the sign up request.
         */
        getLoaderManager().restartLoader(LOADER_ID, null, locationListener);
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // This runs only on first creation. It opens the keyboard on the first empty field: email
        // if blank, otherwise password if blank, otherwise none. The name fields are not checked.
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
     * Callback that is executed upon completion of sign up.
     *
     * @param activity the current {@link FragmentActivity}
     */
    protected abstract void onSignUpSuccess(FragmentActivity activity);

    @SuppressWarnings("synthetic-access")
    private final class LocationCallback extends LocationLoaderCallbacks {
        @Override
        protected final Context getContext() {
            // getActivity() returns null while the fragment is not attached.
            return getActivity();
        }

        @Override
        protected final void onLocationAvailable(final Location l) {
            // Each delivered location overwrites the previous one. Until the first delivery, the
            // sign-up request is built with a null location.
            location = l;
        }
    }

    /**
     * Hides the keyboard and begins sign up if the fields are valid.
     */
    private final class SubmitRunnable implements Runnable {
        @Override
        public void run() {
            // getView() is null after the view has been destroyed, so the keyboard is hidden only
            // when a view exists.
            final View view = getView();

            if (null != view) {
                KeyboardUtils.hideKeyboard(view);
            }

            // Every field is validated, even if an earlier one is invalid.
            final boolean valid = EditTextValidator.isValid((EditText) ViewFinder.findViewById(view,
                    IdResources.levelup_user_last_name))
                            & EditTextValidator.isValid((EditText) ViewFinder.findViewById(view,
                                    IdResources.levelup_user_first_name))
                            & EditTextValidator.isValid((EditText) ViewFinder.findViewById(view,
                                    android.R.id.text2))
                            & EditTextValidator.isValid((EditText) ViewFinder.findViewById(view,
                                    android.R.id.text1));

            // The email and both names are trimmed; the password is kept exactly as typed.
            if (valid) {
                final String email = ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                        android.R.id.text1)).getText()).toString().trim();
                final String password = ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                        android.R.id.text2)).getText()).toString();

                // The request carries first name, last name, email, password and whichever
                // location was last delivered, possibly null.
                final AbstractRequest registrationRequest = new AccessTokenRequest(getActivity(), null)
                        .build(
                                ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                        IdResources.levelup_user_first_name)).getText())
                                        .toString().trim(),
                                ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                        IdResources.levelup_user_last_name)).getText())
                                        .toString().trim(),
                                email, password, location);

                // The login request is built now from the same email and password, and it is
                // handed to RegisterUserCallback together with the LoginSubmitCallback.
                final AbstractRequest loginRequest = new AccessTokenRequestConfig(getActivity())
                        .build(email, password);

                final LevelUpWorkerFragment workerFragment = LevelUpWorkerFragment.newInstance(registrationRequest,
                        new RegisterUserCallback(loginRequest,
                                new AbstractSignUpFragment.LoginSubmitCallback()));
                /*
                 * Add the worker fragment unless one with the same tag is
                 * already present.
                 */
                if (null == getFragmentManager()
                        .findFragmentByTag(workerFragment.getClass().getName())) {
                    // The worker is tagged with its class name, so a second submit while an
                    // earlier worker is still in the manager adds nothing and is dropped.
                    getFragmentManager().beginTransaction()
                            .add(workerFragment,
                                    workerFragment.getClass().getName()).commit();
                }
            }
        }
    }

    /**
     * Callback handler for login submission results.
     */
    public static final class LoginSubmitCallback extends AbstractLoginSubmitCallback {
        /**
         * Android's Parcelable contract requires a public static CREATOR. It pairs with the Parcel
         * constructor so that the callback can be rebuilt from a Parcel.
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
            // another tag, or has been removed, nothing is called.
            final AbstractSignUpFragment fragment = (AbstractSignUpFragment) currentActivity
                    .getSupportFragmentManager().findFragmentByTag(
                    AbstractSignUpFragment.class.getName());

            if (null != fragment) {
                fragment.onSignUpSuccess(currentActivity);
            }
        }
    }

    /**
     * A class for handling sign up button clicks.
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

            // Clicks are ignored unless the fragment is resumed.
            if (!isResumed()) {
                return;
            }

            // Only button1 has this listener. It repeats the SubmitRunnable steps: hide the
            // keyboard, validate all four fields, build both requests and add the worker once.
            switch (view.getId()) {
                case android.R.id.button1: {
                    final View myView = getView();

                    if (null != myView) {
                        KeyboardUtils.hideKeyboard(myView);
                    }

                    // Every field is validated, even if an earlier one is invalid.
                    final boolean valid = EditTextValidator.isValid((EditText) ViewFinder.findViewById(myView,
                            IdResources.levelup_user_last_name))
                            & EditTextValidator.isValid((EditText) ViewFinder.findViewById(myView,
                                    IdResources.levelup_user_first_name))
                            & EditTextValidator.isValid((EditText) ViewFinder.findViewById(myView,
                                    android.R.id.text2))
                            & EditTextValidator.isValid((EditText) ViewFinder.findViewById(myView,
                                    android.R.id.text1));

                    // When any of the four fields fails validation, no request is built and no
                    // worker is added.
                    if (valid) {
                        final String email = ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                android.R.id.text1)).getText()).toString().trim();
                        final String password = ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                android.R.id.text2)).getText()).toString();

                        final AbstractRequest registrationRequest = new AccessTokenRequest(getActivity(), null)
                                .build(
                                        ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                                IdResources.levelup_user_first_name)).getText())
                                                .toString().trim(),
                                        ArgumentUtils.checkNotNull(((EditText) ViewFinder.findViewById(getView(),
                                                IdResources.levelup_user_last_name)).getText())
                                                .toString().trim(),
                                        email,
                                        password,
                                        location);

                        final AbstractRequest loginRequest = new AccessTokenRequestConfig(getActivity())
                                .build(email, password);

                        final LevelUpWorkerFragment workerFragment = LevelUpWorkerFragment.newInstance(registrationRequest,
                                new RegisterUserCallback(loginRequest,
                                        new AbstractSignUpFragment.LoginSubmitCallback()));
                        /*
                         * Add the worker fragment unless one with the same tag
                         * is already present.
                         */
                        if (null == getFragmentManager()
                                .findFragmentByTag(workerFragment.getClass().getName())) {
                            // The fragment manager commits the transaction asynchronously, so a
                            // second tap before the commit runs would not yet see this worker
                            // under its tag.
                            getFragmentManager().beginTransaction()
                                    .add(workerFragment,
                                            workerFragment.getClass().getName()).commit();
                        }
                    }

                    break;
                }
            }
        }
    }
}

/*
 * Asks for one email address and looks up its registration. Pressing the keyboard action on the
 * field, or the button, validates it and sends a GET with the standard parameters plus the email
 * to the "v15" "registration" endpoint through LevelUpWorkerFragment. RegistrationSubmitCallback
 * finds this fragment by the tag equal to AbstractRegistrationFragment's class name. It calls
 * onRegistrationFound when a Registration came back and onEmailSubmitted when the result is null.
 * Both callbacks re-read the email field when the result arrives, rather than reusing the value
 * that was sent.
 */
package com.meldelia.levelup.ui.fragment.registration;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldelia.levelup.core.model.Registration;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.RequestUtils;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.RegistrationRequestBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.Preconditions;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.callback.AbstractRegistrationSubmitCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract fragment that uses the {@link RegistrationRequestBuilder} to request the v15
 * registration endpoint. Override and implement {@link #onRegistrationFound(String,
 * Registration)} and {@link #onEmailSubmitted(String)}.
 *
 * @public
 */
public abstract class AbstractRegistrationFragment extends Fragment {
    /**
     * Constructor.
     */
    public AbstractRegistrationFragment() {}

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(LayoutIds.levelup_fragment_registration, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The keyboard action on the email field submits, the same as the button.
        KeyboardUtils.setImeActionListener((EditText) ViewFinder.findViewById(view, android.R.id.text1),
                new SubmitRunnable());
        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(new ButtonClickListener());
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The keyboard opens on the email field only on first creation, not after the state is
        // restored.
        if (null == savedInstanceState) {
            KeyboardUtils.showKeyboard(ViewFinder.findViewById(getView(), android.R.id.text1));
        }
    }

    /**
     * Gets a trimmed version of the user's email address input.
     *
     * @return the trimmed email address string
     */
    private String getEmailText() {
        final EditText emailView = (EditText) ViewFinder.findViewById(getView(), android.R.id.text1);
        return ArgumentUtils.checkNotNull(emailView.getText().toString().trim());
    }

    /**
     * Callback that is executed if no registration is returned upon registration
     * submission.
     *
     * @param email the email address entered
     */
    protected abstract void onEmailSubmitted(final String email);

    /**
     * Callback that is executed when a registration is returned.
     *
     * @param email the email address entered
     * @param registration the returned value from a registration
     *            request
     */
    protected abstract void onRegistrationFound(final String email,
            final Registration registration);

    /**
     * Callback handler for registration submission results.
     */
    public static final class RegistrationSubmitCallback
            extends AbstractRegistrationSubmitCallback {
        public static final Parcelable.Creator<RegistrationSubmitCallback> CREATOR =
                AbstractRegistrationSubmitCallback.createCreator(RegistrationSubmitCallback.class);

        /**
         * Constructor.
         */
        public RegistrationSubmitCallback()
        {}

        /**
         * Constructor.
         *
         * @param in the parcel to read from
         */
        public RegistrationSubmitCallback(final Parcel in) {
            super(in);
        }

        @Override
        protected final void onRegistrationSuccess(final FragmentActivity currentActivity,
                final Registration registration) {
            // The lookup uses the class-name tag. If the fragment is absent or was added under
            // another tag, neither abstract callback runs.
            final AbstractRegistrationFragment fragment = (AbstractRegistrationFragment) currentActivity.getSupportFragmentManager()
                    .findFragmentByTag(AbstractRegistrationFragment.class.getName());

            if (null != fragment) {
                // A non-null registration means the email already has an account. A null result
                // goes to onEmailSubmitted.
                if (null != registration) {
                    // The email is read from the field now, so edits made after submitting show up
                    // here instead of the address that was sent.
                    fragment.onRegistrationFound(fragment.getEmailText(), registration);
                } else {
                    fragment.onEmailSubmitted(fragment.getEmailText());
                }
            }
        }
    }

    /**
     * Hides the keyboard and submits the email address if the field is valid.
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

            final boolean valid = EditTextValidator.isValid((EditText) ViewFinder.findViewById(view,
                    android.R.id.text1));
            if (valid) {
                final String email = getEmailText();
                // The builder is used only for its context, which the parameters and the request
                // are built from.
                final ApiRequestBuilder builder = new RegistrationRequestBuilder(getActivity());
                Preconditions.checkArgument(email, "email");
                final Map<String, String> params = new HashMap<>();
                // The standard parameters go in first. If they include an "email" entry, the put
                // below replaces it with the trimmed input.
                RequestUtils.putStandardParams(builder.context, params);
                params.put("email", email);
                // The request is a GET to version "v15" and path "registration", with the map as
                // its parameters.
                final LevelUpRequest request = new LevelUpRequest(builder.context, HttpMethod.GET,
                        "v15", "registration", params, null);
                // The request runs inside a LevelUpWorkerFragment added through this fragment's
                // manager, and a fresh RegistrationSubmitCallback receives the result.
                LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(AbstractRegistrationFragment.this.getFragmentManager()),
                        request, new AbstractRegistrationFragment.RegistrationSubmitCallback());
            }
        }
    }

    /**
     * A class for handling submit button clicks.
     */
    private final class ButtonClickListener implements View.OnClickListener {

        @SuppressWarnings("synthetic-access")
        @Override
        public void onClick(final View view) {

            // Clicks are ignored unless the fragment is resumed.
            if (!isResumed()) {
                return;
            }

            // Only button1 has this listener. It repeats the SubmitRunnable steps: hide the
            // keyboard, validate the email, then send the same GET.
            switch (view.getId()) {
                case android.R.id.button1: {
                    final View myView = getView();

                    if (null != myView) {
                        KeyboardUtils.hideKeyboard(myView);
                    }

                    final boolean valid = EditTextValidator.isValid((EditText) ViewFinder.findViewById(myView,
                            android.R.id.text1));

                    if (valid) {
                        final String email = getEmailText();
                        final ApiRequestBuilder builder = new RegistrationRequestBuilder(getActivity());
                        Preconditions.checkArgument(email, "email");
                        final Map<String, String> params = new HashMap<>();
                        RequestUtils.putStandardParams(builder.context, params);
                        params.put("email", email);
                        final LevelUpRequest request = new LevelUpRequest(builder.context, HttpMethod.GET,
                                "v15", "registration", params, null);
                        LevelUpWorkerFragment.startRequest(ArgumentUtils.checkNotNull(AbstractRegistrationFragment.this.getFragmentManager()),
                                request, new AbstractRegistrationFragment.RegistrationSubmitCallback());
                    }

                    break;
                }
            }
        }
    }
}

/*
 * Shows an email field, which is prefilled from the arguments on first creation only. On the
 * button or the IME action, it checks the field and hands the subclass's worker a POST passwords
 * request that carries the app's package name as client id and the trimmed email.
 * putEmailArguments must be called before the fragment is shown to have the prefill. The worker is
 * added under its class name only when no worker with that tag is present, so repeated submits do
 * not queue duplicate requests.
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

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.RequestUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Asks for a password reset: the user confirms an email, and {@code POST v15/passwords} asks the
 * server to send that address a reset link.
 */
public abstract class AbstractForgotPasswordFragment extends Fragment {

    /**
     * Argument key for the prefilled email, written by putEmailArguments and read in
     * onViewCreated.
     */
    private static final String EMAIL_KEY =
            ExtraKeys.getExtraKey(AbstractForgotPasswordFragment.class, "email");

    /**
     * @param arguments the bundle to use as the arguments.
     * @param email the email to prefill, or null.
     */
    public final void putEmailArguments(@NonNull final Bundle arguments,
            @Nullable final String email) {
        arguments.putString(EMAIL_KEY, email);
        // The given bundle replaces any arguments set earlier.
        setArguments(arguments);
    }

    /**
     * @param request the reset request.
     * @return the worker that sends it.
     */
    protected abstract LevelUpWorkerFragment<?> createSubmitWorker(
            @NonNull AbstractRequest request);

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText email = ViewFinder.findViewById(view, android.R.id.text1);
        // Prefills only on first creation, so after recreation the text the user typed, restored
        // by the EditText, is not overwritten by the argument.
        if (null == savedInstanceState && null != getArguments()) {
            email.setText(getArguments().getString(EMAIL_KEY));
        }
        KeyboardUtils.setImeActionListener(email, new Runnable() {
            @Override
            public void run() {
                submit();
            }
        });
        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        submit();
                    }
                });
    }

    private void submit() {
        final View view = getView();
        // Ignores submits while not resumed, so the worker transaction is never committed after
        // the state has been saved.
        if (null == view || !isResumed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(view);
        final EditText email = ViewFinder.findViewById(view, android.R.id.text1);
        // An invalid email stops here and no request is built.
        if (!EditTextValidator.isValid(email)) {
            return;
        }
        final JsonObject password = new JsonObject();
        password.addProperty(RequestUtils.PARAM_CLIENT_ID, getActivity().getPackageName());
        password.addProperty("email", email.getText().toString().trim());
        final JsonObject body = new JsonObject();
        body.add("password", password);
        // This request is built without an AccessTokenCacheRetriever, unlike the card requests.
        final LevelUpWorkerFragment<?> worker = createSubmitWorker(new LevelUpRequest(
                getActivity(), HttpMethod.POST, "v15", "passwords", null,
                new JsonElementRequestBody(body)));
        final FragmentManager fm = getFragmentManager();
        final String tag = worker.getClass().getName();
        // Skips adding when a worker with the same tag already exists, so a second submit during a
        // send does nothing.
        if (null == fm.findFragmentByTag(tag)) {
            fm.beginTransaction().add(worker, tag).commit();
        }
    }
}

package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Error;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ActivityIntents;

/**
 * Tells the user why they cannot pay (the server's error, or a default text) and offers to add a
 * payment method.
 */
public final class NotPaymentEligibleFragment extends Fragment {

    /**
     * The state key of {@link #error}.
     */
    private static final String ERROR_KEY =
            ExtraKeys.getExtraKey(NotPaymentEligibleFragment.class, "error");

    /**
     * The error to show, or null for the default text.
     */
    @Nullable
    private Error error;

    /**
     * Shows the error.
     *
     * @param newError the error, or null for the default text.
     */
    public void setError(@Nullable final Error newError) {
        error = newError;
        showError();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            error = savedInstanceState.getParcelable(ERROR_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_not_payment_eligible, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(ActivityIntents.getActivityIntent(getActivity(),
                        R.string.levelup_activity_select_payment_type));
            }
        });
        showError();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ERROR_KEY, error);
    }

    /**
     * Puts the error's message, or the default text, into the message view if it exists.
     */
    private void showError() {
        final View view = getView();
        if (null != view) {
            final TextView message = (TextView) view.findViewById(android.R.id.message);
            if (null != error && !TextUtils.isEmpty(error.getMessage())) {
                message.setText(error.getMessage());
            } else {
                message.setText(R.string.levelup_not_payment_eligible_message);
            }
        }
    }
}

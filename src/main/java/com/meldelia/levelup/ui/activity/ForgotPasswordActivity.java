package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.fragment.AbstractForgotPasswordFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * Activity that displays a {@link ForgotPasswordFragment}.
 */
public final class ForgotPasswordActivity extends BaseDrawerActivity {

    /**
     * The email extra.
     */
    private static final String emailExtra =
            ExtraKeys.getExtraKey(ForgotPasswordActivity.class,
                    "email");

    /**
     * Stores an email in an intent.
     *
     * @param intent the intent to receive the email
     * @param email the email to place in the intent
     */
    public static void putEmail(final Intent intent,
            final String email) {
        // The email is optional. Without it getStringExtra returns null and that null is passed to
        // the fragment arguments.
        intent.putExtra(emailExtra, email);
    }

    /**
     * The callback to handle when we get the forgot password request back.
     */
    public static final class ForgotPasswordSubmitCallback
            extends AbstractSubmitRequestCallback<Parcelable> {

        /**
         * The CREATOR.
         */
        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<ForgotPasswordSubmitCallback> CREATOR =
                createCreator(ForgotPasswordSubmitCallback.class);

        /**
         * Creates a new callback.
         */
        public ForgotPasswordSubmitCallback() {
            // Purposefully empty
        }

        /**
         * Constructs from a parcel.
         *
         * @param in the parcel
         */
        public ForgotPasswordSubmitCallback(final Parcel in) {
            // Rebuilds the callback from a parcel. It has no fields beyond those of the
            // superclass.
            super(in);
        }

        @Override
        protected final void onSuccess(final FragmentActivity activity,
                final Parcelable result) {
            // The toast is shown before finish, so the message stays visible after the screen
            // closes.
            Toast.makeText(
                    activity, activity
                            .getString(StringIds.levelup_reset_password_success),
                    Toast.LENGTH_LONG).show();
            activity.finish();
        }

    }

    /**
     * Our main fragment, for allowing the user to send a forgot password
     * request.
     */
    public static final class ForgotPasswordFragment extends
            AbstractForgotPasswordFragment {

        @Override
        protected final LevelUpWorkerFragment<?> createSubmitWorker(final AbstractRequest request) {
            // A new callback is created for each submit worker. It carries no state of its own.
            return LevelUpWorkerFragment.newInstance(request,
                    new ForgotPasswordSubmitCallback());
        }

    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.levelup_activity_forgot_password);
        setTitle(StringIds.levelup_title_forgot_password);

        // On first creation the fragment receives the email from the intent. After recreation the
        // restored fragment keeps its own arguments.
        if (null == savedInstanceState) {
            final ForgotPasswordFragment fragment =
                    new ForgotPasswordFragment();

            fragment.putEmailArguments(new Bundle(),
                    getIntent().getStringExtra(
                            emailExtra));

            // Added under the class-name tag in the content container, which prevents a duplicate
            // on recreation.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(IdResources.levelup_activity_content,
                            fragment,
                            ForgotPasswordFragment.class.getName()).commit();
        }
    }

}

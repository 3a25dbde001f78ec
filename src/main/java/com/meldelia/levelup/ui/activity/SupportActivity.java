/*
 * Shows the support form and sends the ticket it produces. onCreate puts a SupportTicketFragment
 * into the content area. When the form submits, the fragment hands its request to a
 * LevelUpWorkerFragment together with a new SupportTicketSubmitCallback. On success, that callback
 * shows a confirmation toast and finishes whichever activity it is given.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.fragment.AbstractSupportTicketFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * The support screen: a form that sends a support ticket.
 */
public final class SupportActivity extends BaseDrawerActivity {

    /**
     * The support ticket form.
     */
    public static final class SupportTicketFragment extends AbstractSupportTicketFragment {

        @Override
        public LevelUpWorkerFragment<?> submitRequest(@NonNull final AbstractRequest request) {
            // The callback has no fields of its own; the activity it acts on is passed in to
            // onSuccess rather than held from here.
            return LevelUpWorkerFragment.newInstance(request, new SupportTicketSubmitCallback());
        }
    }

    /**
     * Thanks the user and closes the screen once the server has the ticket.
     */
    public static final class SupportTicketSubmitCallback
            extends AbstractSubmitRequestCallback<Parcelable> {

        /**
         * Parcelable creator.
         */
        public static final Creator<SupportTicketSubmitCallback> CREATOR =
                createCreator(SupportTicketSubmitCallback.class);

        /**
         * Creates the callback.
         */
        public SupportTicketSubmitCallback() {
            super();
        }

        /**
         * @param in the parcel.
         */
        public SupportTicketSubmitCallback(@NonNull final Parcel in) {
            // Rebuilds the callback from a parcel, the counterpart of CREATOR, so the worker can
            // restore it.
            super(in);
        }

        @Override
        protected void onSuccess(@NonNull final FragmentActivity activity,
                @Nullable final Parcelable result) {
            // Runs the base class's success handling before the toast and finish.
            super.onSuccess(activity, result);
            Toast.makeText(activity, R.string.levelup_support_ticket_sent, Toast.LENGTH_SHORT)
                    .show();
            activity.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelup_activity_support);
        setTitle(R.string.levelup_title_support);

        // Adds the form only on first creation. After a recreation the fragment manager brings the
        // fragment back under its tag, and adding it again would stack a second form.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().add(R.id.levelup_activity_content,
                    new SupportTicketFragment(), SupportTicketFragment.class.getName()).commit();
        }
    }
}

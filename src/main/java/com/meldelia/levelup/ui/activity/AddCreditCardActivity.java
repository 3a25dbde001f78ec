/*
 * Lets the user register a credit card behind the app's lock check, which super.onCreate installs.
 * onCreate then places CreditCardAddFragmentImpl in the content container. That fragment hands its
 * create request to a LevelUpWorkerFragment carrying CreditCardCreateCallbackImpl. Once the card
 * exists, the callback sets RESULT_OK and closes the activity, so the caller reads the outcome
 * from its result.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractCreditCardCreateCallback;
import com.meldelia.levelup.ui.fragment.AbstractCreditCardAddFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.dialog.AbstractExpirationDateDialogFragment;

/**
 * {@link FragmentActivity} used to register a new credit card.
 *
 * <p>
 * {@link Activity#setResult} will be called with {@link Activity#RESULT_OK} when credit card
 * creation has completed.
 * </p>
 */
public class AddCreditCardActivity extends AbstractSecureLevelUpActivity {

    /**
     * Credit card create callback class.
     */
    private static final class CreditCardCreateCallbackImpl
            extends AbstractCreditCardCreateCallback {
        /**
         * The creator.
         */
        public static final Parcelable.Creator<CreditCardCreateCallbackImpl> CREATOR =
                AbstractCreditCardCreateCallback.createCreator(
                        CreditCardCreateCallbackImpl.class);

        /**
         * Constructs a credit card create callback.
         */
        public CreditCardCreateCallbackImpl() {
            // Do nothing
        }

        /**
         * Constructor for the parcelable creator.
         *
         * @param in the parcel form which to create the callback.
         */
        public CreditCardCreateCallbackImpl(@NonNull final Parcel in) {
            // Rebuilds the callback from a parcel through CREATOR. The class adds no fields, so
            // the superclass reads all of its state.
            super(in);
        }

        @Override
        protected final void onCreditCardCreated(@NonNull final FragmentActivity parentActivity) {
            // The result has to be set before finish so that it reaches the caller. This is the
            // only place that sets a result, so any other way out leaves Android's default of
            // RESULT_CANCELED.
            parentActivity.setResult(Activity.RESULT_OK);
            parentActivity.finish();
        }
    }

    /**
     * A {@link AbstractCreditCardAddFragment} implementation.
     */
    public static final class CreditCardAddFragmentImpl extends AbstractCreditCardAddFragment {

        @Override
        protected final void showExpirationDialog(final int month, final int year) {
            // Opens the date picker seeded with the current values and tagged with this fragment's
            // class name. Year is passed before month.
            AbstractExpirationDateDialogFragment.showExpirationDatePicker(getFragmentManager(),
                    CreditCardAddFragmentImpl.class.getName(), year,
                    month);
        }

        @Override
        protected final LevelUpWorkerFragment<CreditCard> createWorkerFragment(
                @NonNull final AbstractRequest request) {
            // The callback gets the parent activity as an argument, so it keeps no reference to
            // this fragment and can be parceled with the worker.
            return LevelUpWorkerFragment.newInstance(request,
                    new CreditCardCreateCallbackImpl());
        }
    }


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.levelup_activity_add_credit_card);
        setTitle(StringIds.levelup_title_link_card);

        // Only on first creation. After a restore, the fragment manager brings back the saved
        // form, and adding it again would stack a second one.
        if (null == savedInstanceState) {
            final CreditCardAddFragmentImpl fragment = new CreditCardAddFragmentImpl();
            getSupportFragmentManager().beginTransaction().add(IdResources.levelup_activity_content, fragment,
                CreditCardAddFragmentImpl.class.getName()).commit();
        }
    }

    /**
     * Lock changes need no reaction here, because the inherited security fragment shows the lock
     * screen itself.
     */
    @Override
    protected final void onLockStateChanged(final boolean isLocked) {
        // This space left intentionally blank.
    }
}

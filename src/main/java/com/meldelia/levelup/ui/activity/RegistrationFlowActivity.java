/*
 * Runs a multi-step sign-in and sign-up flow inside one activity by swapping fragments in one
 * content container through replaceFragment. The first fragment comes from onRetry() and checks an
 * email, then moves to login or to sign-up. Sign-up sets RESULT_OK and leads to payment type
 * selection, then to a card or Sprint billing, an optional payment preference screen, and the user
 * info fragment from onDismiss2(). After user info is submitted, an assimilation campaign may be
 * fetched and claimed before the activity finishes. Parcelable callbacks run by worker fragments
 * carry each network result back to the activity, and mResultOk is the one activity field saved
 * across recreation.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelia.levelup.core.model.Claim;
import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.Registration;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.factory.json.ClaimJsonFactory;
import com.meldelia.levelup.core.model.factory.json.UserJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.CampaignRequestFactory;
import com.meldelia.levelup.core.storage.provider.CampaignContract;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.BooleanResources;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.IntegerResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractCreditCardCreateCallback;
import com.meldelia.levelup.ui.callback.AbstractErrorHandlingCallback;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.callback.CampaignRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractAddSprintBillingFragment;
import com.meldelia.levelup.ui.fragment.AbstractAssimilationFragment;
import com.meldelia.levelup.ui.fragment.AbstractCreditCardAddFragment;
import com.meldelia.levelup.ui.fragment.AbstractSelectPaymentPreferenceFragment;
import com.meldelia.levelup.ui.fragment.AbstractSelectPaymentTypeFragment;
import com.meldelia.levelup.ui.fragment.AbstractSprintBillingWifiCheckFragment;
import com.meldelia.levelup.ui.fragment.AbstractUserInfoFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.dialog.AbstractExpirationDateDialogFragment;
import com.meldelia.levelup.ui.fragment.dialog.AbstractRetryingBasicDialogFragment;
import com.meldelia.levelup.ui.fragment.registration.AbstractLoginFragment;
import com.meldelia.levelup.ui.fragment.registration.AbstractRegistrationFragment;
import com.meldelia.levelup.ui.fragment.registration.AbstractSignUpFragment;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.ErrorMessages;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the main LevelUp registration flow. Subclasses can override {@link
 * #onRetry()} and {@link #onDismiss2()} to show custom registration and user info
 * fragments. The flow uses these fragments:
 *
 * <ul>
 * <li>{@link AbstractRegistrationFragment}
 * <li>{@link AbstractLoginFragment}
 * <li>{@link AbstractSignUpFragment}
 * <li>{@link AbstractSelectPaymentTypeFragment}
 * <li>{@link AbstractAddSprintBillingFragment}
 * <li>{@link AbstractCreditCardAddFragment}
 * <li>{@link AbstractSelectPaymentPreferenceFragment}
 * <li>{@link AbstractUserInfoFragment}
 * </ul>
 */
public class RegistrationFlowActivity extends BaseDrawerActivity {
    /**
     * Bundle key under which mResultOk is saved, built once by ExtraKeys from this class and a
     * field name.
     */
    private static final String sResultOkKey = ExtraKeys.getExtraKey(RegistrationFlowActivity.class, "mResultOk");

    /**
     * True once sign-up has succeeded and RESULT_OK has been set. SignUpFragmentImpl sets it by
     * casting its host activity, and onSaveInstanceState writes it out so onCreate can restore the
     * result.
     */
    boolean mResultOk;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain levelup_activity_content, because every replaceFragment call
        // puts its fragment into that container.
        setContentView(LayoutIds.levelup_activity_registration_flow);

        // The first fragment is added only on a fresh start. On recreation the fragment manager
        // restores the current step and the back stack itself, so adding the fragment again would
        // put a second registration fragment on screen.
        if (savedInstanceState == null) {
            // Goes through the overridable onRetry() so a subclass decides which registration
            // fragment starts the flow.
            final AbstractRegistrationFragment registerFragment = onRetry();

            // Not added to the back stack, so it can't be popped.
            replaceFragment(this, registerFragment, AbstractRegistrationFragment.class.getName(), false);
        } else {
            // The result code set with setResult is not part of the saved instance state, so
            // RESULT_OK is re-applied from the saved flag. When the flag is false, no result is
            // set and the default applies.
            if (savedInstanceState.getBoolean(sResultOkKey)) {
                mResultOk = true;
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save whether or not the result has been set.
        outState.putBoolean(sResultOkKey, mResultOk);
    }

    /**
     * Fetch the assimilation campaign and store it under the campaign content URI.
     *
     * @param fragmentActivity the {@link FragmentActivity} hosting
     *        the worker fragment.
     */
    protected static void loadAssimilationCampaign(
            final FragmentActivity fragmentActivity) {
        // The campaign id comes from an integer resource. UserSubmitCallback calls this only when
        // the id is above zero, and the retry dialog calls it only after a fetch started here has
        // failed.
        final int campaignId = fragmentActivity.getResources().getInteger(
                IntegerResources.levelup_assimilation_campaign_id);

        final CampaignRequestFactory refreshCampaign =
                new CampaignRequestFactory(fragmentActivity,
                        new AccessTokenCacheRetriever());

        // Provider URI for campaigns, passed to the worker with the request together with the row
        // selection below.
        final Uri uri =
                CampaignContract
                        .getContentUri(fragmentActivity);

        // Formats to "id = ?" with a fixed locale, and the id is bound as an argument instead of
        // being spliced in. For example, campaign id 42 gives selectionArgs {"42"}.
        final String selection = String.format(Locale.US, "%s = ?", //$NON-NLS-1$
                "id");
        final String[] selectionArgs =
                new String[] { Integer.toString(campaignId) };

        // Hands the request, a new refresh callback and the row selection to a worker fragment in
        // the support fragment manager. checkNotNull fails at once if no manager is returned.
        LevelUpWorkerFragment.startRequest(
                ArgumentUtils.checkNotNull(fragmentActivity.getSupportFragmentManager()),
                refreshCampaign.buildGetCampaignRequest(campaignId),
                new RegisterFlowAssimilationCampaignRefreshCallback(),
                uri, selection, selectionArgs);
    }

    /**
     * Replace the fragment.
     *
     * @param activity the {@link FragmentActivity} to manage the fragment
     *        transaction for.
     * @param newFragment the {@link Fragment} to replace it
     *        with.
     * @param tag the tag to use for the new fragment.
     * @param addToBackStack whether or not to add the fragment transaction to
     *        the back stack. Passing {@code false} is a hint that the fragments
     *        should all be backed out and only this one should be in the back
     *        stack.
     */
    protected static void replaceFragment(
            final FragmentActivity activity,
            final Fragment newFragment,
            final String tag,
            final boolean addToBackStack) {
        // Precondition: the activity must be a RegistrationFlowActivity or a subclass, otherwise
        // this cast throws ClassCastException.
        final RegistrationFlowActivity registrationActivity =
                (RegistrationFlowActivity) activity;

        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry at once. After a
        // replace without the back stack, back therefore leaves the activity instead of returning
        // to an earlier step, such as the sign-up form after sign-up succeeded.
        if (!addToBackStack) {
            registrationActivity.getSupportFragmentManager().popBackStackImmediate(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        final FragmentTransaction transaction =
                registrationActivity.getSupportFragmentManager().beginTransaction();
        // All flow fragments share one container, so each replace swaps out whichever step is
        // showing. The tag lets later code find the fragment, as
        // SprintBillingWifiCheckFragmentImpl does with findFragmentByTag.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(
                IdResources.levelup_activity_content, newFragment, tag);

        // The entry has a null name; popping it reverses this replace and brings back the previous
        // step.
        if (addToBackStack) {
            transaction.addToBackStack(null).commit();
        } else {
            transaction.commit();
        }
    }

    /**
     * Subclasses can override this to do something else with the user
     * information or skip the section altogether.
     *
     * @return the user info fragment to show. Defaults to a new
     *         {@link UserInfoFragmentImpl}.
     */
    protected AbstractUserInfoFragment onDismiss2() {
        // Called from every path that ends payment setup: card saved without preference selection,
        // preference submitted, Sprint billing complete, or skip. A subclass therefore changes the
        // user info step in one place.
        return new UserInfoFragmentImpl();
    }

    /**
     * Subclasses can override this to show a different registration fragment.
     *
     * @return the registration fragment shown when the flow starts.
     */
    protected AbstractRegistrationFragment onRetry() {
        // Called only from onCreate, and only on a fresh start.
        return new RegistrationFragmentImpl();
    }

    /**
     * The default implementation of {@link AbstractUserInfoFragment}.
     *
     * <p>If {@link IntegerResources#levelup_assimilation_campaign_id} is greater
     * than zero, loads the assimilation campaign and replaces the current
     * fragment with a new {@link RegisterFlowAssimilationFragment} after
     * submitting the user info. Otherwise the activity is finished.
     *
     * @see RegistrationFlowActivity#onDismiss2()
     */
    public static final class UserInfoFragmentImpl
            extends AbstractUserInfoFragment {
        @Override
        public void onActivityCreated(final Bundle sis) {
            super.onActivityCreated(sis);
            // Each step sets the activity title when it attaches, because all steps share the one
            // activity title.
            getActivity()
                    .setTitle(
                            StringIds.levelup_title_optional_user_info);
        }

        @Override
        protected int getLayoutResId() {
            return LayoutIds.levelup_fragment_optional_user_info;
        }

        @Override
        protected LevelUpWorkerFragment<?> createWorkerFragment(
                final AbstractRequest request) {
            // The worker runs the submit request and reports to UserSubmitCallback, which stores
            // the user and picks the next step.
            return LevelUpWorkerFragment.newInstance(request,
                new UserSubmitCallback());
        }

        /**
         * Callback for submitting the user info of {@link UserInfoFragmentImpl}.
         *
         * @see com.meldelia.levelup.ui.activity.RegistrationFlowActivity.UserInfoFragmentImpl
         */
        public static final class UserSubmitCallback
                extends
                AbstractSubmitRequestCallback {
            /**
             * The {@link android.os.Parcelable.Creator} that instantiates
             * {@link UserSubmitCallback} objects.
             */
            public static final Parcelable.Creator<UserSubmitCallback> CREATOR = createCreator(UserSubmitCallback.class);

            @Override
            protected Parcelable parseResponse(
                    final Context context, final LevelUpResponse response)
                    throws JSONException {
                // Parses the response body as JSON into a User; a malformed body throws
                // JSONException out of this method.
                final User parcelableUser =
                        new UserJsonFactory()
                                .from(new JSONObject(response.body));

                // Store the user in the content provider, keyed by id.
                ProviderSelectionBuilder.insertOrUpdate(context, ContentUriBuilder.getUri(context),
                        ContentUriBuilder.toContentValues(parcelableUser), "id");

                return parcelableUser;
            }

            @Override
            protected void onSuccess(final FragmentActivity fragmentActivity,
                    final Parcelable userResult) {
                final Resources resources =
                        fragmentActivity.getResources();

                // A campaign id of zero or below turns the assimilation step off. For example, 0
                // finishes the activity right after user info is saved, while 7 starts the
                // campaign fetch and shows the assimilation fragment.
                if (resources.getInteger(
                        IntegerResources.levelup_assimilation_campaign_id) > 0) {
                    // The fetch starts before the fragment swap, and the two proceed
                    // independently. If the fetch fails,
                    // RegisterFlowAssimilationCampaignRefreshCallback shows a retry dialog over
                    // the assimilation fragment.
                    loadAssimilationCampaign(fragmentActivity);

                    // Clears the back stack so back cannot return to the user info form once it
                    // has been submitted.
                    replaceFragment(
                            fragmentActivity,
                            new RegisterFlowAssimilationFragment(),
                            AbstractAssimilationFragment.class.getName(), false);
                } else {
                    fragmentActivity.finish();
                }
            }

            /**
             * No-args constructor.
             */
            public UserSubmitCallback() {
                // Do nothing.
            }

            /**
             * Rebuilds the callback from a Parcel; all reading is left to the superclass.
             */
            public UserSubmitCallback(final Parcel in) {
                super(in);
            }
        }
    }

    /**
     * Used in the default implementation, if
     * {@link IntegerResources#levelup_assimilation_campaign_id} is greater than zero.
     *
     * @see RegistrationFlowActivity#loadAssimilationCampaign(FragmentActivity)
     */
    public static final class RegisterFlowAssimilationFragment
            extends AbstractAssimilationFragment {
        /**
         * Sets an empty arguments Bundle at construction, so getArguments() returns an empty
         * Bundle rather than null for a fragment made with new.
         */
        public RegisterFlowAssimilationFragment() {
            setArguments(new Bundle());
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(StringIds.levelup_title_assimilation);
        }

        @Override
        protected LevelUpWorkerFragment<?> createWorkerFragment(
                final AbstractRequest request) {
            // Claim submissions report to RegisterFlowAssimilationCampaignClaimingCallback, which
            // shows the claimed value and finishes the activity.
            return LevelUpWorkerFragment.newInstance(request,
                    new RegisterFlowAssimilationCampaignClaimingCallback());
        }

        @Override
        public void onDone() {
            // Finishing ends the whole flow, and the caller gets whichever result was set earlier,
            // RESULT_OK after sign-up.
            getActivity().finish();
        }
    }

    /**
     * The default implementation of {@link AbstractLoginFragment}.
     *
     * <p>Used by {@link RegistrationFlowActivity}'s default implementation of
     * {@link RegistrationFragmentImpl}.
     *
     * @see RegistrationFlowActivity#onRetry()
     */
    public static final class LoginFragmentImpl extends
            AbstractLoginFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(StringIds.levelup_title_login);
        }

        @Override
        protected void
                onLoginWithEmail(final FragmentActivity activity,
                        final String email) {
            final Intent intent =
                    ActivityIntents.getActivityIntent(activity,
                            StringIds.levelup_activity_forgot_password);

            ForgotPasswordActivity.putEmail(intent, email);

            startActivity(intent);
        }

        @Override
        protected void onLoginSuccess(final FragmentActivity activity) {
            // mResultOk is left unset here; the activity finishes at once, so no saved state has
            // to carry this result.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * The default implementation of {@link AbstractAddSprintBillingFragment}.
     *
     * <p>After successfully setting up payment, this {@link Fragment} replaces
     * itself with the fragment returned by
     * {@link RegistrationFlowActivity#onDismiss2()}.
     *
     * @see RegistrationFlowActivity.SprintBillingWifiCheckFragmentImpl
     */
    public static final class AddSprintBillingFragmentImpl
            extends AbstractAddSprintBillingFragment {
        @Override
        public void onActivityCreated(final Bundle sis) {
            super.onActivityCreated(sis);
            getActivity()
                    .setTitle(
                            StringIds.levelup_title_sprint_add);
        }

        /**
         * Runs once Sprint billing setup has succeeded.
         */
        @Override
        public void onRegistrationComplete() {
            final FragmentActivity fragmentActivity = getActivity();

            // Clears the back stack, so once billing is set up, back leaves the flow instead of
            // returning to the billing or payment type screens.
            replaceFragment(fragmentActivity,
                    ((RegistrationFlowActivity) fragmentActivity).onDismiss2(),
                    AbstractUserInfoFragment.class.getName(), false);
        }
    }

    /**
     * The default implementation of {@link AbstractCreditCardAddFragment}.
     *
     * <p>After successfully saving the {@link CreditCard}, this {@link Fragment}
     * replaces itself with {@link
     * RegistrationFlowActivity.SelectPaymentPreferenceFragmentImpl} if {@link
     * BooleanResources#levelup_enable_payment_preference_selection} is true.
     * Otherwise, it replaces itself with the fragment returned by
     * {@link RegistrationFlowActivity#onDismiss2()}.
     *
     * @see RegistrationFlowActivity.SelectPaymentTypeFragmentImpl
     * @see RegistrationFlowActivity.SelectPaymentPreferenceFragmentImpl
     * @see RegistrationFlowActivity.UserInfoFragmentImpl
     */
    public static final class CreditCardAddFragmentImpl extends
            AbstractCreditCardAddFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(StringIds.levelup_title_link_card);
        }

        @Override
        protected void showExpirationDialog(final int month, final int year) {
            // Opens the expiration date picker in this fragment's fragment manager, starting from
            // the month and year passed in.
            AbstractExpirationDateDialogFragment
                    .showExpirationDatePicker(getFragmentManager(), AbstractCreditCardAddFragment.class.getName(), year, month);
        }

        @Override
        protected LevelUpWorkerFragment<CreditCard>
                createWorkerFragment(final AbstractRequest request) {
            // Card creation reports to CreditCardCreateCallbackImpl, which picks the next step.
            return LevelUpWorkerFragment.newInstance(request,
                    new CreditCardCreateCallbackImpl());
        }

        /**
         * Holds no reference to the fragment; its callbacks act only on the FragmentActivity
         * passed in.
         */
        private static final class CreditCardCreateCallbackImpl extends
                AbstractCreditCardCreateCallback {
            /**
             * The {@link android.os.Parcelable.Creator} that instantiates {@link
             * CreditCardCreateCallbackImpl} objects.
             */
            public static final Parcelable.Creator<CreditCardCreateCallbackImpl>
                    CREATOR = createCreator(
                            CreditCardCreateCallbackImpl.class);

            /**
             * No-args constructor.
             */
            public CreditCardCreateCallbackImpl() {
                // Do nothing.
            }

            public CreditCardCreateCallbackImpl(
                    final Parcel in) {
                super(in);
            }

            @Override
            protected void onCreditCardCreated(
                    final FragmentActivity fragmentActivity) {
                Fragment fragment;
                String tag;
                final Resources resources = fragmentActivity.getResources();

                // A boolean resource picks the route. True shows the payment preference screen
                // next, and false goes straight to the user info fragment from onDismiss2().
                if (resources.getBoolean(
                        BooleanResources.levelup_enable_payment_preference_selection)) {
                    final AbstractSelectPaymentPreferenceFragment selectPaymentPreferenceFragment =
                            new SelectPaymentPreferenceFragmentImpl();

                    // Seeds the preference fragment with a fresh Bundle and no selected type
                    // before it is shown.
                    selectPaymentPreferenceFragment.putSelectedType(
                            new Bundle(), null);

                    fragment = selectPaymentPreferenceFragment;
                    tag = AbstractSelectPaymentPreferenceFragment.class.getName();
                } else {
                    fragment =
                            ((RegistrationFlowActivity) fragmentActivity)
                                    .onDismiss2();
                    tag = AbstractUserInfoFragment.class.getName();
                }

                // Both routes clear the back stack, so back cannot return to the card form once
                // the card is saved.
                replaceFragment(fragmentActivity, fragment,
                        tag, false);
            }
        }
    }

    /**
     * Handles the response to the claim that RegisterFlowAssimilationFragment's worker submits.
     */
    public static final class RegisterFlowAssimilationCampaignClaimingCallback extends
            AbstractSubmitRequestCallback {
        public static final Parcelable.Creator<RegisterFlowAssimilationCampaignClaimingCallback> CREATOR = createCreator(
                RegisterFlowAssimilationCampaignClaimingCallback.class);

        /**
         * No-args constructor.
         */
        public RegisterFlowAssimilationCampaignClaimingCallback() {
            // Do nothing.
        }

        public RegisterFlowAssimilationCampaignClaimingCallback(
                final Parcel in) {
            super(in);
        }

        @Override
        protected Parcelable parseResponse(
                final Context context, final LevelUpResponse response)
                throws JSONException {
            // Parses the body as a Claim; onSuccess casts the result back to Claim, so the two
            // methods must agree on this type.
            return new ClaimJsonFactory().from(new JSONObject(response.body));
        }

        @Override
        protected void onSuccess(final FragmentActivity fragmentActivity,
                final Parcelable result) {
            // A result of another type fails the cast, and a null result fails checkNotNull,
            // before any message is shown.
            final Claim claim =
                    ArgumentUtils.checkNotNull((Claim) result);
            final MonetaryValue monetaryValue = claim.getValue();

            // A claim without a value finishes without a message. When it has one, the amount is
            // formatted with its currency symbol, such as "$5.00", and passed into the success
            // message format.
            if (monetaryValue != null) {
                Toast.makeText(
                        fragmentActivity,
                        fragmentActivity
                                .getString(
                                        StringIds.levelup_assimilation_success_message_format,
                                        monetaryValue
                                                .getFormattedAmountWithCurrencySymbol(fragmentActivity)),
                        Toast.LENGTH_LONG).show();
            }

            // Finishes in both cases, so the flow ends right after the claim.
            fragmentActivity.finish();
        }
    }

    /**
     * Handles the campaign fetch started by loadAssimilationCampaign, showing progress in the
     * activity window and a retry dialog on error.
     */
    public static final class RegisterFlowAssimilationCampaignRefreshCallback extends
            AbstractErrorHandlingCallback {
        public static final Parcelable.Creator<RegisterFlowAssimilationCampaignRefreshCallback> CREATOR = createCreator(
                RegisterFlowAssimilationCampaignRefreshCallback.class);

        /**
         * No-args constructor.
         */
        public RegisterFlowAssimilationCampaignRefreshCallback() {
            // Do nothing.
        }

        public RegisterFlowAssimilationCampaignRefreshCallback(
                final Parcel in) {
            super(in);
        }

        @Override
        protected Parcelable parseResponse(
                final Context context, final LevelUpResponse response)
                throws JSONException {
            return CampaignRefreshCallback.parseCampaignResponse(context, response);
        }

        @Override
        public void showProgress(final FragmentActivity fragmentActivity) {
            // Turns on the window's indeterminate progress indicator; hideProgress turns its
            // visibility off again.
            fragmentActivity.setProgressBarIndeterminate(true);
            fragmentActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void hideProgress(final FragmentActivity fragmentActivity) {
            fragmentActivity
                    .setProgressBarIndeterminateVisibility(false);
        }

        @Override
        protected void showErrorDialog(final FragmentActivity fragmentActivity,
                final LevelUpResponse response, final boolean connectionError) {
            // shouldShowErrorDialog from the superclass decides whether to show anything; when it
            // returns false, no dialog appears.
            if (shouldShowErrorDialog(fragmentActivity, response,
                    connectionError)) {
                final String title = (String) ErrorMessages.getErrorTitle(
                        fragmentActivity, response);
                final String message =
                        (String) ErrorMessages.getErrorMessage(fragmentActivity, response);

                // The dialog gets its title and message from ErrorMessages for this response and
                // is shown under its class name as tag.
                final RegisterFlowAssimilationBasicDialogFragment backgroundErrorBasicDialogFragment =
                        new RegisterFlowAssimilationBasicDialogFragment();

                backgroundErrorBasicDialogFragment.putTitleAndMessage(
                        new Bundle(), title, message);
                backgroundErrorBasicDialogFragment.show(
                        fragmentActivity.getSupportFragmentManager(),
                        RegisterFlowAssimilationBasicDialogFragment.class
                                .getName());
            }
        }
    }

    /**
     * The default implementation of {@link AbstractSelectPaymentPreferenceFragment}.
     *
     * <p>After successfully setting the preference, this {@link Fragment}
     * replaces itself with the fragment returned by
     * {@link RegistrationFlowActivity#onDismiss2()}.
     *
     * @see RegistrationFlowActivity.CreditCardAddFragmentImpl
     * @see RegistrationFlowActivity.UserInfoFragmentImpl
     */
    public static final class SelectPaymentPreferenceFragmentImpl extends
            AbstractSelectPaymentPreferenceFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(
                    StringIds.levelup_title_select_payment_preference);
        }

        @Override
        public void onPaymentPreferenceSubmitted() {
            final FragmentActivity fragmentActivity = getActivity();

            // Clears the back stack before showing the user info step, so back cannot return to
            // the payment screens.
            replaceFragment(fragmentActivity,
                    ((RegistrationFlowActivity) fragmentActivity)
                            .onDismiss2(), AbstractUserInfoFragment.class
                            .getName(), false);
        }
    }

    /**
     * Error dialog for the campaign fetch: retry calls loadAssimilationCampaign again, and abort
     * finishes the activity.
     */
    public static final class RegisterFlowAssimilationBasicDialogFragment extends
            AbstractRetryingBasicDialogFragment {
        @Override
        protected DialogInterface.OnClickListener getRetryListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Starts a new fetch with a new callback, so the dialog appears again only if
                    // that fetch fails too.
                    loadAssimilationCampaign((RegistrationFlowActivity) getActivity());
                }
            };
        }

        @Override
        protected DialogInterface.OnClickListener getAbortListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Abort ends the flow without a claim, and the result set earlier stays in
                    // place.
                    getActivity().finish();
                }
            };
        }
    }

    /**
     * The default implementation of {@link AbstractSelectPaymentTypeFragment}.
     *
     * <p>Adds a skip row that replaces this fragment with the fragment returned
     * by {@link RegistrationFlowActivity#onDismiss2()}.
     *
     * <p>Depending on the selection, replaces itself with either a new {@link
     * RegistrationFlowActivity.CreditCardAddFragmentImpl} or {@link
     * RegistrationFlowActivity.SprintBillingWifiCheckFragmentImpl} and adds
     * the transaction to the back stack.
     *
     * @see RegistrationFlowActivity.CreditCardAddFragmentImpl
     * @see RegistrationFlowActivity.SprintBillingWifiCheckFragmentImpl
     */
    public static final class SelectPaymentTypeFragmentImpl extends
            AbstractSelectPaymentTypeFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(
                    StringIds.levelup_title_select_payment_type);
        }

        @Override
        public void onViewCreated(final View view,
                final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The skip row is inflated into the fragment's content group with attachToRoot true,
            // so inflate returns that group and the skip button is found inside it.
            final ViewGroup content = (ViewGroup) view.findViewById(IdResources.levelup_fragment_content);
            final View paymentTypeSkipRow = getActivity().getLayoutInflater()
                    .inflate(LayoutIds.levelup_select_payment_type_skip_row, content, true);

            // Skip leads to the onDismiss2() user info step and clears the back stack, just as
            // finishing payment setup does.
            paymentTypeSkipRow.findViewById(IdResources.levelup_payment_type_skip).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            final FragmentActivity fragmentActivity = getActivity();
                            RegistrationFlowActivity.replaceFragment(fragmentActivity,
                                    ((RegistrationFlowActivity) fragmentActivity).onDismiss2(), AbstractUserInfoFragment.class.getName(), false
                            );
                        }
                    }
            );
        }

        @Override
        public void onCardSelected() {
            // Added to the back stack, so back returns here to choose another payment type.
            replaceFragment(getActivity(),
                    new CreditCardAddFragmentImpl(),
                    AbstractCreditCardAddFragment.class.getName(),
                    true);
        }

        @Override
        public void onSprintSelected() {
            // Also added to the back stack; the wifi check fragment relies on this entry and its
            // tag.
            replaceFragment(getActivity(),
                    new SprintBillingWifiCheckFragmentImpl(),
                    AbstractSprintBillingWifiCheckFragment.class.getName(),
                    true);
        }
    }

    /**
     * The default implementation of {@link
     * AbstractSprintBillingWifiCheckFragment}.
     *
     * <p>On {@link #onWifiCheckFailed()}, removes itself and shows a new {@link
     * RegistrationFlowActivity.AddSprintBillingFragmentImpl}, adding that
     * transaction to the back stack.
     *
     * @see com.meldelia.levelup.ui.activity.RegistrationFlowActivity.AddSprintBillingFragmentImpl
     * @see com.meldelia.levelup.ui.activity.RegistrationFlowActivity.UserInfoFragmentImpl
     */
    public static final class SprintBillingWifiCheckFragmentImpl extends
            AbstractSprintBillingWifiCheckFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(StringIds.levelup_title_sprint_add);
        }

        @Override
        protected void onWifiCheckFailed() {
            // Finds the wifi check fragment by the tag that onSprintSelected gave it, which is
            // this fragment.
            final AbstractSprintBillingWifiCheckFragment wifiCheckFragment =
                    (AbstractSprintBillingWifiCheckFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                            AbstractSprintBillingWifiCheckFragment.class.getName());
            // Removes it without a transition, then pops the entry that onSprintSelected pushed,
            // and then pushes a new entry for AddSprintBillingFragmentImpl. The billing screen
            // thus takes the wifi check's place on the back stack.
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE)
                    .remove(wifiCheckFragment).commit();

            getActivity().getSupportFragmentManager().popBackStack();

            replaceFragment(
                    getActivity(),
                    new AddSprintBillingFragmentImpl(),
                    AbstractAddSprintBillingFragment.class.getName(), true);
        }

        @Override
        protected void onWifiConnected() {
            // getFragmentManager() is null while the fragment is detached, and then nothing is
            // popped. Otherwise the pop reverses onSprintSelected and returns to the payment type
            // screen.
            if (null != getFragmentManager()) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * The default implementation of {@link AbstractSignUpFragment}.
     *
     * <p>After successfully signing up, this {@link Fragment} sets the result to
     * {@link Activity#RESULT_OK} and replaces itself with a new
     * {@link SelectPaymentTypeFragmentImpl} without adding it to the back stack.
     */
    public static final class SignUpFragmentImpl extends AbstractSignUpFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The sign-up title is a format string filled with the app name.
            getActivity().setTitle(getString(StringIds.levelup_title_sign_up_format, getString(StringIds.app_name)));
        }

        @Override
        protected void onSignUpSuccess(final FragmentActivity activity) {
            ((RegistrationFlowActivity) activity).mResultOk = true;

            // The flag is set before the result, so a recreation from now on re-applies RESULT_OK
            // in onCreate. Sign-up counts as done even if payment setup is later skipped or
            // abandoned.
            activity.setResult(RESULT_OK);

            // Clears the back stack, dropping the registration and sign-up forms, so back from
            // payment type leaves the flow.
            replaceFragment(activity,
                    new SelectPaymentTypeFragmentImpl(),
                    AbstractSelectPaymentTypeFragment.class.getName(), false);
        }
    }

    /**
     * The default implementation of {@link AbstractRegistrationFragment}.
     *
     * <p>If a registration is found for the email, replaces itself with a new
     * {@link LoginFragmentImpl} and adds the transaction to the back stack.
     *
     * <p>Otherwise, replaces itself with a new {@link SignUpFragmentImpl} and
     * adds the transaction to the back stack.
     *
     * @see LoginFragmentImpl
     * @see SignUpFragmentImpl
     */
    public static final class RegistrationFragmentImpl extends AbstractRegistrationFragment {
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(StringIds.levelup_title_registration);
        }

        @Override
        protected void onRegistrationFound(final String email, final Registration registration) {
            final RegistrationFlowActivity.LoginFragmentImpl loginFragment =
                    new RegistrationFlowActivity.LoginFragmentImpl();

            // Hands the found registration and the email to the login fragment in a fresh Bundle
            // before the swap.
            loginFragment.saveRegistrationState(new Bundle(), registration, email);

            // Added to the back stack, so back returns to the email step.
            replaceFragment(getActivity(), loginFragment, AbstractLoginFragment.class.getName(), true);
        }

        @Override
        protected void onEmailSubmitted(final String email) {
            final RegistrationFlowActivity.SignUpFragmentImpl signUpFragment =
                    new RegistrationFlowActivity.SignUpFragmentImpl();

            // Hands the submitted email to the sign-up fragment in a fresh Bundle; the entry goes
            // on the back stack so back returns to the email step.
            signUpFragment.saveEmailState(new Bundle(), email);

            replaceFragment(getActivity(), signUpFragment, AbstractSignUpFragment.class.getName(), true);
        }
    }
}

/*
 * Runs a gift card order in one content container, moving through three fragments: the order form,
 * a confirmation step and a success screen. The starting intent must carry the extras written by
 * putMerchantExtras. onCreate copies the merchant ID and name into fields, and the form fragment
 * reads those fields through its host activity when it builds the order. The form replaces itself
 * with the confirmation fragment on the back stack. The confirmation fragment then either clears
 * the back stack and shows the success fragment, or pops back to the form and shows an error
 * dialog. Dialogs are looked up by their class-name tags so that none is shown twice.
 */
package com.meldelia.levelup.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldelia.levelup.core.model.GiftCardValueOrder;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.giftcard.AbstractGiftCardOrderConfirmationFragment;
import com.meldelia.levelup.ui.fragment.giftcard.AbstractGiftCardOrderFragment;
import com.meldelia.levelup.ui.fragment.giftcard.AbstractGiftCardOrderSuccessFragment;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.ErrorMessages;

/**
 * The gift card ordering activity.
 */
public final class GiftCardOrderActivity extends BaseDrawerActivity {

    /**
     * Extra key for the merchant ID.
     */
    /* package */static final String merchantIdExtra = ExtraKeys
            .getExtraKey(GiftCardOrderActivity.class, "mMerchantId");

    /**
     * Extra key for the merchant name.
     */
    /* package */static final String merchantNameExtra = ExtraKeys.getExtraKey(
            GiftCardOrderActivity.class, "mMerchantName");

    /**
     * Extra key for the merchant's image URL.
     */
    /* package */static final String imageUrlExtra = ExtraKeys.getExtraKey(GiftCardOrderActivity.class, "imageUrl");

    /**
     * The merchant ID.
     */
    private long merchantId;

    /**
     * The merchant name.
     */
    private String merchantName;

    /**
     * Put the merchant extras into the given intent, which is needed to start this activity.
     *
     * @param intent the intent to put extras in.
     * @param merchantId the ID of the merchant.
     * @param merchantName the name of the merchant.
     * @param imageUrl the URL of the merchant's image.
     */
    public static void putMerchantExtras(final Intent intent, final long merchantId,
            final String merchantName, final String imageUrl) {
        // Each key is built by ExtraKeys from this class, so onCreate reads the values back under
        // the same keys; the image URL is never stored in a field and is only handed to the form
        // fragment.
        intent.putExtra(merchantIdExtra, merchantId);
        intent.putExtra(merchantNameExtra, merchantName);
        intent.putExtra(imageUrlExtra, imageUrl);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_gift_card_order);

        // When the ID extra is absent the ID becomes -1. That value goes to the form fragment and
        // later into the GiftCardValueOrder built in onOrderSubmit.
        merchantId = getIntent().getLongExtra(merchantIdExtra, -1L);
        merchantName = getIntent().getStringExtra(merchantNameExtra);
        final String imageUrl = getIntent().getStringExtra(imageUrlExtra);

        // Only on a fresh start; after recreation the fragment manager restores whichever stage
        // was showing, and adding the form again would put a second fragment in the same
        // container.
        if (savedInstanceState == null) {
            final GiftCardOrderFragmentImpl giftCardOrderFragment = new GiftCardOrderFragmentImpl();
            giftCardOrderFragment.initArguments(new Bundle(), merchantId, merchantName, imageUrl);

            // The tag is the abstract base class name, so the form can be found by tag whatever
            // subclass is used.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.levelup_activity_content, giftCardOrderFragment,
                            AbstractGiftCardOrderFragment.class.getName()).commit();
        }
    }

    /**
     * Custom dialog fragment to show errors when ordering a gift card.
     */
    public static final class GiftCardOrderErrorDialogFragment extends DialogFragment {

        /**
         * Argument key for the dialog title to display.
         */
        private static final String titleArg = ExtraKeys.getExtraKey(
                GiftCardOrderErrorDialogFragment.class, "title");

        /**
         * Argument key for the dialog message to display.
         */
        private static final String messageArg = ExtraKeys.getExtraKey(
                GiftCardOrderErrorDialogFragment.class, "message");

        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The arguments must hold a title and message under these keys; onOrderError is what
            // sets them before showing the dialog. getArguments is not checked for null.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final Bundle args = getArguments();
            builder.setTitle(args.getCharSequence(titleArg));
            builder.setMessage(args.getCharSequence(messageArg));
            // Passing a null listener leaves the OK button to simply dismiss the dialog.
            builder.setPositiveButton(R.string.levelup_generic_ok, null);
            return builder.create();
        }
    }

    /**
     * Alert shown when the user is not eligible to pay; offers to select a payment type.
     */
    public static final class NotPaymentEligibleDialogFragment extends DialogFragment {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCancel(@SuppressWarnings("unused") final DialogInterface dialog) {
            // Cancelling with Back or an outside touch ends the whole ordering activity, not just
            // the dialog; the positive button does not finish anything.
            super.onCancel(dialog);
            getActivity().finish();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.levelup_gift_card_not_payment_eligible_dialog_title);
            builder.setMessage(R.string.levelup_gift_card_not_payment_eligible_dialog_message);

            builder.setPositiveButton(
                    R.string.levelup_gift_card_not_payment_eligible_dialog_positive_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                @SuppressWarnings("unused") final DialogInterface dialog,
                                @SuppressWarnings("unused") final int which) {
                            // Opens the payment-type screen resolved from a string resource. This
                            // activity and the dialog stay beneath it. If onFormReady is called
                            // later, it dismisses the dialog.
                            startActivity(ActivityIntents.getActivityIntent(
                                    NotPaymentEligibleDialogFragment.this.getActivity(),
                                    R.string.levelup_activity_select_payment_type));
                        }
                    });

            return builder.create();
        }
    }

    /**
     * {@link AbstractGiftCardOrderFragment} implementation.
     */
    public static final class GiftCardOrderFragmentImpl extends AbstractGiftCardOrderFragment {

        /**
         * Key for the "user is not payment eligible" dialog.
         */
        private static final String notPaymentEligibleTag = NotPaymentEligibleDialogFragment.class
                .getName();

        /**
         * Each stage sets its own activity title when it attaches, so the title follows whichever
         * fragment is in the container.
         */
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(R.string.levelup_title_gift_card_order);
        }

        @Override
        protected void onPaymentMethodMissing() {
            // If a dialog with this tag already exists, for example one restored after recreation,
            // a second one is not stacked on top of it.
            if (getFragmentManager().findFragmentByTag(notPaymentEligibleTag) != null) {
                return;
            }

            final NotPaymentEligibleDialogFragment notPaymentEligibleDialogFragment
                    = new NotPaymentEligibleDialogFragment();

            notPaymentEligibleDialogFragment.show(getFragmentManager(), notPaymentEligibleTag);
        }

        @Override
        protected void onFormReady() {
            // Once the form is usable, any leftover payment-eligibility dialog is taken down. The
            // cast holds because only NotPaymentEligibleDialogFragment is shown under this tag.
            final Fragment notPayeligibleDialogFragment = getFragmentManager()
                    .findFragmentByTag(notPaymentEligibleTag);

            if (notPayeligibleDialogFragment != null) {
                ((DialogFragment) notPayeligibleDialogFragment).dismiss();
            }
        }

        @Override
        protected void onOrderSubmit(final MonetaryValue orderAmount,
                final String recipientMessage, final String recipientEmail,
                final String recipientName) {
            // The cast relies on these fragments being hosted by this activity; merchant ID and
            // name come from the activity fields set in onCreate, not from the fragment's
            // arguments.
            final GiftCardOrderActivity activity = (GiftCardOrderActivity) getActivity();

            final GiftCardOrderConfirmationFragmentImpl fragment =
                    new GiftCardOrderConfirmationFragmentImpl();
            // The constructor takes name, email and message in that order, the reverse of this
            // method's parameters, e.g. recipientName "Sam" goes in the second position after the
            // merchant ID.
            fragment.initArguments(
                    new Bundle(),
                    new GiftCardValueOrder(activity.merchantId, recipientName,
                            recipientEmail, recipientMessage, orderAmount),
                    activity.merchantName);
            // Adding to the back stack lets Back, or the popBackStack in onOrderError, bring the
            // form fragment back in place of the confirmation.
            getFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.levelup_activity_content,
                            fragment, AbstractGiftCardOrderConfirmationFragment.class.getName())
                    .commit();
        }
    }

    /**
     * {@link AbstractGiftCardOrderConfirmationFragment} implementation.
     */
    public static final class GiftCardOrderConfirmationFragmentImpl extends
            AbstractGiftCardOrderConfirmationFragment {

        /**
         * The confirmation stage shows its own title while it is on screen.
         */
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(R.string.levelup_title_gift_card_order_confirmation);
        }

        @Override
        protected void onOrderRetry(final GiftCardValueOrder order,
                final String message) {
            // The success screen is built from the order just confirmed and the message passed to
            // this callback.
            final GiftCardOrderSuccessFragmentImpl fragment = new GiftCardOrderSuccessFragmentImpl();
            fragment.initArguments(new Bundle(), order, message);
            // With a null name and POP_BACK_STACK_INCLUSIVE every back-stack entry is popped,
            // leaving the form in the container. The following replace is not added to the back
            // stack, so Back from the success screen leaves the activity instead of returning to
            // the confirmation.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The success screen slides up; an exit animation of 0 means the outgoing fragment is
            // removed with no animation.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.levelup_window_slide_up, 0)
                    .replace(R.id.levelup_activity_content, fragment,
                            AbstractGiftCardOrderSuccessFragment.class.getName())
                    .commit();
        }

        @Override
        protected void onOrderError(final LevelUpResponse response) {
            // Popping returns to the form so the order can be changed, and the error dialog is
            // then shown over it.
            getFragmentManager().popBackStack();
            final String tag = GiftCardOrderErrorDialogFragment.class.getName();
            // A repeated error while a dialog with this tag is still showing adds no second
            // dialog.
            if (getFragmentManager().findFragmentByTag(tag) == null) {
                final GiftCardOrderErrorDialogFragment errorDialog =
                        new GiftCardOrderErrorDialogFragment();
                final Bundle args = new Bundle();
                // Title and message are derived from the response by ErrorMessages. The nested
                // dialog's private keys are reachable here because both classes sit inside this
                // activity.
                args.putCharSequence(GiftCardOrderErrorDialogFragment.titleArg,
                        ErrorMessages.getErrorTitle(getActivity(), response));
                args.putCharSequence(GiftCardOrderErrorDialogFragment.messageArg,
                        ErrorMessages.getErrorMessage(getActivity(), response));
                errorDialog.setArguments(args);
                errorDialog.show(getFragmentManager(), tag);
            }
        }
    }

    /**
     * {@link AbstractGiftCardOrderSuccessFragment} implementation.
     */
    public static final class GiftCardOrderSuccessFragmentImpl extends
            AbstractGiftCardOrderSuccessFragment {

        /**
         * The success stage sets its own title when attached.
         */
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getActivity().setTitle(R.string.levelup_title_gift_card_order_success);
        }

        @Override
        protected void onContinue() {
            // Continuing opens the support activity, resolved from a string resource, and leaves
            // this activity in place beneath it.
            startActivity(ActivityIntents.getActivityIntent(getActivity(), R.string.levelup_activity_support));
        }
    }
}

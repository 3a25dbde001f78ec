/*
 * Shows one tappable message line on the code screen. Its data comes from two cursor loaders
 * started in onResume: one reads the current payment token and one reads the most recently
 * completed order. Each loader's onLoadFinished builds its model from the first cursor row and
 * stores it in the shared paymentToken or recentOrder field. It then recomputes the view's tag,
 * text, trailing arrow and visibility from both fields together, so the view reflects the latest
 * value of each. A live order always outranks the token message. Tapping the view dispatches on
 * its tag, opening either the completed-order screen or the payment-type selection screen.
 */
package com.meldelia.levelup.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.meldelia.levelup.core.model.PaymentToken;
import com.meldelia.levelup.core.model.factory.cursor.PaymentTokenCursorFactory;
import com.meldelia.levelup.core.model.factory.cursor.RecentlyCompletedOrderCursorFactory;
import com.meldelia.levelup.core.model.orderahead.RecentlyCompletedOrder;
import com.meldelia.levelup.core.storage.exception.ModelStorageException;
import com.meldelia.levelup.core.storage.provider.ContentUriResolver;
import com.meldelia.levelup.core.storage.provider.RecentlyCompletedOrderTable;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.CompletedOrderActivity;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.PaymentAction;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Displays a message to the user about their code, if such a message exists.
 * See {@link #tokenLoaderId} and {@link #orderLoaderId} for loaders that this
 * fragment uses.
 *
 * @see com.meldelia.levelup.core.model.orderahead.RecentlyCompletedOrder
 * @see com.meldelia.levelup.core.model.PaymentToken
 * @see com.meldelia.levelup.core.model.factory.cursor.RecentlyCompletedOrderCursorFactory
 * @see com.meldelia.levelup.core.model.factory.cursor.PaymentTokenCursorFactory
 */
public class PaymentTokenMessageFragment extends Fragment {
    /**
     * The tag of the message view, telling what the message is about.
     */
    private enum MessageTag {
        /**
         * Message should display information about the {@link #paymentToken}.
         */
        PAYMENT_TOKEN,
        /**
         * Message should display information about the
         * {@link #orderLoaderId most recent order}.
         *
         * @see com.meldelia.levelup.core.model.orderahead.RecentlyCompletedOrder
         */
        RECENT_ORDER
    }

    /**
     * OnClickListener for the {@link #messageView}.
     */
    private final class MessageViewClickListener implements View.OnClickListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(final View v) {
            // The tag is whatever the last loader callback set. A null tag means there is no
            // message, so it falls through both branches and the tap does nothing.
            if (v.getTag() == MessageTag.PAYMENT_TOKEN) {
                // If payment token had associated action.
                final PaymentToken paymentToken = PaymentTokenMessageFragment.this.paymentToken;
                // The token is still null when the token loader has not finished or found no row.
                if (null != paymentToken) {
                    final String action = paymentToken.getAction();
                    if (null != action) {
                        // Only the add-payment-method action is handled. Any other action string,
                        // or one that fromString does not map to ADD_PAYMENT_METHOD, leaves the
                        // tap without effect.
                        if (PaymentAction.ADD_PAYMENT_METHOD == PaymentAction.fromString(action)) {
                            final Intent addPaymentIntent = ActivityIntents.getActivityIntent(
                                    ArgumentUtils.checkNotNull(PaymentTokenMessageFragment.this.getContext()),
                                    R.string.levelup_activity_select_payment_type);
                            PaymentTokenMessageFragment.this.startActivity(addPaymentIntent);
                        }
                    }
                }
            } else if (v.getTag() == MessageTag.RECENT_ORDER) {
                // The order is read from the field at tap time, so an order that a later load
                // cleared as expired is not opened.
                final RecentlyCompletedOrder recentlyCompletedOrder =
                        PaymentTokenMessageFragment.this.recentOrder;
                // Launch the completed order activity.
                if (null != recentlyCompletedOrder) {
                    final Intent completedOrderIntent = ActivityIntents.getActivityIntent(
                            PaymentTokenMessageFragment.this.getContext(),
                            R.string.levelup_activity_completed_order);
                    // The completed-order screen locates the order by the URL stored in this
                    // intent.
                    CompletedOrderActivity.putCompletedOrderUrl(completedOrderIntent,
                            recentlyCompletedOrder.getOrderUrl());
                    PaymentTokenMessageFragment.this.startActivity(completedOrderIntent);
                }
            }
        }
    }

    /**
     * These are the ids under which onResume registers the two loaders with this fragment's
     * LoaderManager. They are static, so every instance of the fragment uses the same pair.
     */
    private static final int tokenLoaderId = IdGenerator.generateId();
    private static final int orderLoaderId = IdGenerator.generateId();
    /**
     * Convenience field for showing a message about the current payment token
     * if necessary.
     *
     * @see #onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    TextView messageView;
    /**
     * Convenience field.
     */
    PaymentToken paymentToken;
    /**
     * Holds an order only when one is present and not expired. It is written only by
     * RecentOrderLoaderCallbacks and read by the click listener, getCurrentMessage and both tag
     * computations.
     */
    private RecentlyCompletedOrder recentOrder;

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.levelup_fragment_payment_token_message, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is kept here so the loader callbacks, which run later, can update it. The
        // listener is attached once and reads the current tag on each tap.
        this.messageView =
                (TextView) ViewFinder.findViewById(view, R.id.levelup_payment_token_message);
        this.messageView.setOnClickListener(new MessageViewClickListener());
    }

    /**
     * Loader callbacks for loading the current payment token.
     */
    private final class PaymentTokenLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoadFinished(final Loader<Cursor> loader,
                final Cursor data) {

            final Cursor cursor = data;
            final Activity containingActivity = PaymentTokenMessageFragment.this.getActivity();
            // Results that arrive while the activity is finishing are dropped, and the fields and
            // view keep their previous state.
            if (!containingActivity.isFinishing()) {
                PaymentToken token;
                // Only the first row is read. A null or empty cursor means there is no current
                // token.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        final PaymentTokenCursorFactory factory =
                                new PaymentTokenCursorFactory(containingActivity);
                        token = factory.from(cursor);
                    } catch (final RuntimeException e) {
                        // A RuntimeException whose cause is a ModelStorageException is treated
                        // like an empty cursor. Any other RuntimeException propagates out of the
                        // callback.
                        if (e.getCause() instanceof ModelStorageException) {
                            // A storage failure leaves the token unset.
                            token = null;
                        } else {
                            throw e;
                        }
                    }
                } else {
                    token = null;
                }
                // A null current token never counts as equal, so the first load always stores its
                // result. A load that finds no token replaces an earlier token with null.
                final PaymentToken currentToken = PaymentTokenMessageFragment.this.paymentToken;
                final boolean tokensAreEqual = currentToken != null
                        && currentToken.equals(token);
                if (!tokensAreEqual) {
                    PaymentTokenMessageFragment.this.paymentToken = token;
                }
                // The tag follows a priority order: a stored recent order gives RECENT_ORDER,
                // otherwise a token with a non-empty message gives PAYMENT_TOKEN, otherwise null.
                // For example, no order plus a token whose message is empty yields null, and taps
                // are then ignored.
                PaymentTokenMessageFragment.this.messageView
                        .setTag(PaymentTokenMessageFragment.this.recentOrder
                                != null ? MessageTag.RECENT_ORDER
                                : PaymentTokenMessageFragment.this.paymentToken
                                        != null && !TextUtils
                                                .isEmpty(PaymentTokenMessageFragment.this
                                                        .paymentToken.getMessage())
                                                                ? MessageTag.PAYMENT_TOKEN : null);
                // getCurrentMessage applies the same priority, so the text always matches the tag
                // chosen just above.
                final CharSequence message = getCurrentMessage();
                PaymentTokenMessageFragment.this.messageView.setText(message);
                final boolean isOrderMessage = PaymentTokenMessageFragment.this.messageView.getTag()
                        == MessageTag.RECENT_ORDER;
                // Only order messages get the right-hand arrow. Clearing the drawables in the
                // other case removes an arrow left over from an earlier order message.
                if (isOrderMessage) {
                    final Drawable d = ResourcesCompat.getDrawable(PaymentTokenMessageFragment.this
                            .getResources(), R.drawable.btn_recent_order_arrow, null);
                    PaymentTokenMessageFragment.this.messageView
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                } else {
                    PaymentTokenMessageFragment.this.messageView
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // Visibility depends only on whether there is text, and an animation runs only on
                // a change: hide when the text became empty, show when text appeared. If the state
                // already matches, the view is left as it is.
                final boolean shouldBeVisible = !TextUtils.isEmpty(message);
                final boolean isVisible = PaymentTokenMessageFragment.this.messageView
                        .getVisibility() == View.VISIBLE;

                if (!shouldBeVisible && isVisible) {
                    final Animation hideMessage = AnimationUtils.loadAnimation(
                            PaymentTokenMessageFragment.this.getContext(),
                            R.anim.levelup_payment_message_slide_up);
                    // GONE is set only after the slide-up ends, so the message stays visible while
                    // the animation plays.
                    hideMessage.setAnimationListener(new BaseAnimationListener() {
                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            PaymentTokenMessageFragment.this.messageView.setVisibility(View.GONE);
                        }
                    });
                    PaymentTokenMessageFragment.this.messageView.startAnimation(hideMessage);
                } else if (shouldBeVisible && !isVisible) {
                    final Animation showMessage = AnimationUtils.loadAnimation(
                            PaymentTokenMessageFragment.this.getContext(),
                            R.anim.levelup_payment_message_slide_down);
                    showMessage.setAnimationListener(new BaseAnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                            PaymentTokenMessageFragment.this.messageView
                                    .setVisibility(View.VISIBLE);
                        }
                    });
                    // A GONE view is neither laid out nor drawn, so it is switched to INVISIBLE
                    // first to let the slide-down run. The listener then makes it VISIBLE as the
                    // animation starts.
                    PaymentTokenMessageFragment.this.messageView.setVisibility(View.INVISIBLE);
                    PaymentTokenMessageFragment.this.messageView.startAnimation(showMessage);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // No-op.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // Queries the token content URI with no projection, selection or sort order.
            // onLoadFinished uses only the first row.
            final Context context = PaymentTokenMessageFragment.this.getContext();
            return new CursorLoader(context,
                    ContentUriResolver.getContentUri(context), null, null, null, null);
        }
    }

    /**
     * Loader Callbacks for loading the most recent order.
     */
    private final class RecentOrderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoadFinished(final Loader<Cursor> loader,
                final Cursor data) {

            final Cursor cursor = data;
            final Activity containingActivity = PaymentTokenMessageFragment.this.getActivity();
            // Like the token callback, results are dropped while the activity is finishing.
            if (!containingActivity.isFinishing()) {
                RecentlyCompletedOrder recentOrder;
                // Only the first row is read. A null or empty cursor means there is no recent
                // order.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        final RecentlyCompletedOrderCursorFactory factory =
                                new RecentlyCompletedOrderCursorFactory(containingActivity);
                        recentOrder = factory.from(cursor);
                    } catch (final RuntimeException e) {
                        // A storage failure clears the order the same way the token callback
                        // clears the token. Other RuntimeExceptions are rethrown.
                        if (e.getCause() instanceof ModelStorageException) {
                            // A storage failure leaves the order unset.
                            recentOrder = null;
                        } else {
                            throw e;
                        }
                    }
                } else {
                    recentOrder = null;
                }
                // The field is always overwritten. An expired order is stored as null, so its
                // message and arrow disappear on this pass.
                if (null != recentOrder && !recentOrder.isExpired()) {
                    PaymentTokenMessageFragment.this.recentOrder = recentOrder;
                } else {
                    PaymentTokenMessageFragment.this.recentOrder = null;
                }
                // This uses the same priority as the token callback, so the resulting tag depends
                // only on the two fields, not on which loader finished last.
                PaymentTokenMessageFragment.this.messageView.setTag(
                        PaymentTokenMessageFragment.this.recentOrder != null
                                ? MessageTag.RECENT_ORDER
                                : (PaymentTokenMessageFragment.this.paymentToken != null
                                        && !TextUtils.isEmpty(PaymentTokenMessageFragment.this
                                                .paymentToken.getMessage()))
                                                        ? MessageTag.PAYMENT_TOKEN : null);
                final CharSequence message = getCurrentMessage();
                PaymentTokenMessageFragment.this.messageView.setText(message);
                final boolean isOrderMessage = PaymentTokenMessageFragment.this.messageView.getTag()
                        == MessageTag.RECENT_ORDER;
                if (isOrderMessage) {
                    final Drawable d = ResourcesCompat.getDrawable(PaymentTokenMessageFragment.this
                            .getResources(), R.drawable.btn_recent_order_arrow, null);
                    PaymentTokenMessageFragment.this.messageView
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                } else {
                    PaymentTokenMessageFragment.this.messageView
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                final boolean shouldBeVisible = !TextUtils.isEmpty(message);
                final boolean isVisible = PaymentTokenMessageFragment.this.messageView
                        .getVisibility() == View.VISIBLE;

                // Hiding and showing work exactly as in the token callback: GONE after the
                // slide-up ends, and INVISIBLE then VISIBLE around the slide-down.
                if (!shouldBeVisible && isVisible) {
                    final Animation hideMessage = AnimationUtils.loadAnimation(
                            PaymentTokenMessageFragment.this.getContext(),
                            R.anim.levelup_payment_message_slide_up);
                    hideMessage.setAnimationListener(new BaseAnimationListener() {
                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            PaymentTokenMessageFragment.this.messageView.setVisibility(View.GONE);
                        }
                    });
                    PaymentTokenMessageFragment.this.messageView.startAnimation(hideMessage);
                } else if (shouldBeVisible && !isVisible) {
                    final Animation showMessage = AnimationUtils.loadAnimation(
                            PaymentTokenMessageFragment.this.getContext(),
                            R.anim.levelup_payment_message_slide_down);
                    showMessage.setAnimationListener(new BaseAnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                            PaymentTokenMessageFragment.this.messageView
                                    .setVisibility(View.VISIBLE);
                        }
                    });
                    PaymentTokenMessageFragment.this.messageView.setVisibility(View.INVISIBLE);
                    PaymentTokenMessageFragment.this.messageView.startAnimation(showMessage);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // No-op.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            final Context context = PaymentTokenMessageFragment.this.getContext();
            // Queries every row of the recently completed order table. onLoadFinished uses the
            // first.
            return new CursorLoader(context,
                    RecentlyCompletedOrderTable.getContentUri(context), null, null, null, null);
        }
    }

    /**
     * Get the current message based on the loaded order and payment token.
     *
     * @return the message, or null if there is none.
     */
    private CharSequence getCurrentMessage() {
        final CharSequence message;

        // With an order, the text is the recent-order format string filled with the order number
        // and the order's display ready time. The ASAP string is passed to getReadyAtForDisplay.
        final RecentlyCompletedOrder recentlyCompletedOrder = this.recentOrder;
        if (null != recentlyCompletedOrder) {
            final String timeAsap = getString(
                    R.string.levelup_order_ahead_completed_order_ready_time_asap);
            message = getString(
                    R.string.levelup_code_screen_recent_order_message,
                    recentlyCompletedOrder.getOrderNumber(), recentlyCompletedOrder
                            .getReadyAtForDisplay(timeAsap));
        } else if (paymentToken != null
                && !TextUtils.isEmpty(paymentToken.getMessage())) {
            // A non-empty override string resource replaces the token's own message. For example,
            // an empty override with a token message "Add a card" yields "Add a card".
            String override = "";
            final int resId = R.string.levelup_code_screen_payment_message_override;
            final String overrideMessage = getString(resId);
            override = overrideMessage;
            if (TextUtils.isEmpty(override)) {
                override = paymentToken.getMessage();
            }
            message = override;
        } else {
            // Null when there is neither an order nor a token message, which makes the loader
            // callbacks hide the view.
            message = null;
        }
        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {
        super.onResume();

        // initLoader reuses an existing loader with the same id, so resuming again does not
        // restart the queries. The new callbacks replace the old ones and, if data has already
        // loaded, receive it right away.
        final LoaderManager supportLoaderManager = getLoaderManager();
        supportLoaderManager.initLoader(tokenLoaderId,
                null, new PaymentTokenLoaderCallbacks());
        supportLoaderManager.initLoader(orderLoaderId,
                null, new RecentOrderLoaderCallbacks());
    }

    /**
     * Baseclass for our animation listener.
     */
    static class BaseAnimationListener implements Animation.AnimationListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationStart(final Animation animation) {
            // No-op.
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationEnd(final Animation animation) {
            // No-op.
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationRepeat(final Animation animation) {
            // No-op.
        }
    }
}

/*
 * Drives the order-ahead review screen, where the user checks the cart, edits contact phone,
 * pickup time, tip and special instructions, and submits the order. An OrderAheadPresenter is
 * obtained through a loader once the activity exists; onResume() then attaches this fragment as
 * the presenter's view and subscribes its pending requests, and onPause() detaches and
 * unsubscribes them. The presenter calls back into the OrderAheadView methods, which rebuild
 * sections of the shared OrderAheadReviewAdapter, toggle progress, or show tag-guarded dialogs.
 * User edits flow the other way, from the adapter listener and the tip dialog into presenter
 * fields or presenter requests. Navigation leaves through the hosting activity, which must
 * implement OrderAheadListener.
 */
package com.meldelia.levelup.ui.fragment.orderahead;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.storage.orderahead.MoneyOrIntegerField;
import com.meldelia.levelup.usecase.holder.ServiceHolder;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.meldelia.levelup.ui.fragment.dialog.ProgressDialogFragment;
import com.meldelia.levelup.ui.fragment.tip.DollarTipDialogFragment;
import com.meldelia.levelup.ui.loader.ModelLoaderCallbacks;
import com.meldelia.levelup.ui.orderahead.listener.OrderAheadListener;
import com.meldelia.levelup.ui.orderahead.presenter.CartItemsCallback;
import com.meldelia.levelup.ui.orderahead.presenter.ConfigurationCallback;
import com.meldelia.levelup.ui.orderahead.presenter.OrderAheadPresenter;
import com.meldelia.levelup.ui.orderahead.presenter.PhoneUserCallback;
import com.meldelia.levelup.ui.orderahead.presenter.Presenter;
import com.meldelia.levelup.ui.orderahead.presenter.ViewableOrderCallback;
import com.meldelia.levelup.ui.orderahead.view.OrderAheadView;
import com.meldelia.levelup.ui.revieworder.OrderAheadReviewAdapter;
import com.meldelia.levelup.ui.util.ErrorMessages;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.util.ResponseErrorDialog;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.ViewPairDecoration;

import java.util.Date;
import java.util.List;

/**
 * This fragment shows a config for the user to edit to finalize their cart.
 */
public class OrderAheadReviewOrderFragment extends AbstractContentFragment
        implements
            OrderAheadView,
            DollarTipDialogFragment.OnTipSelectedListener {
    /**
     * Tag for the clear cart dialog.
     */
    private static final String clearCartDialogTag =
            ClearCartDialogFragment.class.getName();

    /**
     * Tag for the dollar tip dialog.
     */
    private static final String dollarTipDialogTag =
            DollarTipDialogFragment.class.getName();

    /**
     * Tag for the progress dialog fragment.
     */
    private static final String progressDialogTag =
            ProgressDialogFragment.class.getName();

    /**
     * The {@link LoaderManager} ID used for the {@link OrderAheadPresenter}.
     */
    private static final int loaderId = IdGenerator.generateId();

    /**
     * The Cart or a list of items.
     */
    /* package */OrderAheadReviewAdapter mReviewAdapter;

    /**
     * The presenter for this view.
     */
    private OrderAheadPresenter mPresenter;

    /**
     * The interface with the parent activity.
     */
    private OrderAheadListener mCallbacks;

    /**
     * Tag for the show cart invalid dialog.
     */
    /* package */static final String cartInvalidDialogTag =
            BasicDialogFragment.class.getName() + ".CART_INVALID_ERROR_DIALOG";

    /**
     * Tag for the show contact info required dialog.
     */
    /* package */static final String contactInfoRequiredDialogTag =
            BasicDialogFragment.class.getName()
                    + ".CONTACT_INFO_REQUIRED_ERROR_DIALOG";

    /**
     * Shows an error message and an option to clear the cart.
     */
    public static class ClearCartDialogFragment extends DialogFragment {
        /**
         * Argument key for this fragment's message.
         */
        private static final String messageKey =
                ExtraKeys.getExtraKey(ClearCartDialogFragment.class, "message");

        /**
         * Set the message for the error dialog.
         * 
         * @param extra the Bundle that will be given to the dialog
         * @param message an already-localized message
         */
        public void setMessage(@NonNull final Bundle extra, @NonNull final CharSequence message) {
            // Stores the caller's Bundle as the arguments and puts the message into that same
            // Bundle object, which onCreateDialog() reads back through getArguments(); this must
            // be called before the dialog is shown.
            super.setArguments(extra);
            extra.putCharSequence(messageKey, message);
        }

        /**
         * Builds a titled alert whose message comes from the arguments, so it is rebuilt correctly
         * if the framework recreates the fragment.
         */
        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

            alertBuilder.setTitle(R.string.levelup_error_dialog_title_default);
            alertBuilder.setMessage(getArguments().getCharSequence(messageKey));

            // The only button asks the hosting activity to retry, the same reaction showSuccess()
            // triggers; the cast fails with a ClassCastException if the activity does not
            // implement OrderAheadListener.
            alertBuilder.setPositiveButton(R.string.levelup_order_ahead_clear_cart_positive_button_text,
                    new DialogInterface.OnClickListener() {
                
                        @Override
                        public void onClick(
                                final DialogInterface dialog,
                                final int which) {

                            ((OrderAheadListener) getActivity()).onRetry();

                        }
                    });

            return alertBuilder.create();
        }
    }

    /**
     * Caches the hosting activity as the navigation listener; the cast throws a ClassCastException
     * at creation time if the activity does not implement OrderAheadListener.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCallbacks = (OrderAheadListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        final View view =
                inflater.inflate(
                        R.layout.levelup_fragment_order_ahead_review_order,
                        container,
                        false);

        return view;
    }

    @Override
    public void onViewCreated(
            final View view,
            @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final RecyclerView reviewRecycler =
                (RecyclerView) ViewFinder.findViewById(
                        view,
                        R.id.levelup_order_ahead_review_order_recycler);
        reviewRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter keeps separate item lists per section (cart, phone, instructions, ready
        // time, location, tips), and each show or set method below clears and refills only its own
        // list before notifying the adapter.
        mReviewAdapter = new OrderAheadReviewAdapter(getActivity());
        // Row callbacks from the adapter only update presenter state or start presenter requests;
        // screen updates come back later through the OrderAheadView methods.
        mReviewAdapter.listener = new OrderAheadReviewAdapter.OrderAheadReviewListener() {

            // Routes through the presenter's view, which onResume() sets to this fragment, so the
            // tap ends up in showCartItem() and then in the activity.
            @Override
            public void onCartItemClicked(final OrderAheadCartItem item) {
                mPresenter.view.showCartItem(item);
            }

            // Runs on every edit: the raw text is stored and validated each time, so the presenter
            // always holds the latest number and whether it passed isValidPhone().
            @Override
            public void onPhoneNumberChanged(@Nullable final String phoneNumber) {
                final OrderAheadPresenter presenter = mPresenter;

                presenter.phone = phoneNumber;
                presenter.isPhoneNumberValid =
                        OrderAheadPresenter.isValidPhone(phoneNumber);
            }

            // When the user leaves the phone field, the keyboard is hidden and the phone row is
            // rebuilt with the stored number only if it was valid; an invalid entry stays as
            // typed.
            @Override
            public void onPhoneNumberBack() {
                final OrderAheadPresenter presenter = mPresenter;

                presenter.view.clearErrors();

                if (presenter.isPhoneNumberValid) {
                    presenter.view.setPhone(presenter.phone);
                }
            }

            @Override
            public void onReadyTimeSelected(@Nullable final Date date) {
                final OrderAheadPresenter presenter = mPresenter;
                final boolean isChanged;

                // A change is detected against the currently selected date. Example: selected
                // 12:00 and picked 12:00 gives no request; selected null and picked null gives
                // none; selected 12:00 and picked null clears the time and does schedule.
                if (null == date) {
                    isChanged = null != presenter.configuration.getSelectedReadyDate();
                } else {
                    isChanged = !date.equals(presenter.configuration.getSelectedReadyDate());
                }

                if (isChanged) {
                    presenter.scheduleReadyTime(date);
                }
            }

            @Override
            public void onInstructionsChanged(
                    @Nullable final CharSequence instructions) {

                mPresenter.specialInstructions = instructions;
            }

            @Override
            public void onInstructionsBack() {
                mPresenter.updateSpecialInstructions();
            }

            // A tip percent request is skipped only when the same percent is already set and no
            // dollar tip is set. Example: configured 15 with no dollars and the user picks 15,
            // nothing is sent; if a dollar tip exists, picking 15 still sends a request.
            @Override
            public void onTipPercentSelected(final int tipPercent) {
                final OrderAheadPresenter presenter = mPresenter;

                if (!(tipPercent == presenter.configuration.getTipPercent()
                        && null == presenter.configuration.getTipDollars())) {
                    final Integer tipPercentValue = tipPercent;

                    presenter.sendRequest(new MoneyOrIntegerField(tipPercentValue));
                }
            }

            // Opens the dollar tip dialog with this fragment as its listener, so the chosen amount
            // comes back through onTipSelected().
            @Override
            public void onTipAmountSelected(
                    final MonetaryValue currentTipAmount) {

                // The tag lookup stops repeated taps from stacking a second tip dialog over the
                // first.
                if (null == getFragmentManager()
                        .findFragmentByTag(OrderAheadReviewOrderFragment.dollarTipDialogTag)) {
                    DollarTipDialogFragment.newInstance(
                            OrderAheadReviewOrderFragment.this,
                            currentTipAmount).show(
                            getFragmentManager(),
                            OrderAheadReviewOrderFragment.dollarTipDialogTag);
                }
            }
        };

        // The decoration below only joins neighbouring rows when both are cart item, summary line
        // or summary tip rows. Example: a header followed by a cart item is not decorated, while
        // two adjacent cart items are.
        reviewRecycler.setAdapter(mReviewAdapter);

        // We have a list of rows that are not uniform. Only allow certain types
        // to pair.
        //
        reviewRecycler.addItemDecoration(new ViewPairDecoration(getActivity()) {

            @Override
            protected boolean shouldDecorate(
                    final View currentView,
                    final View targetView) {

                return isSwipeableId(currentView.getId())
                        && isSwipeableId(targetView.getId());
            }

            // Compares the row view's id with the three pairable row ids; any other row, such as a
            // header or the phone row, returns false.
            private boolean isSwipeableId(final int viewId) {
                return R.id.levelup_order_ahead_review_order_cart_item
                        == viewId
                        || R.id.levelup_order_ahead_review_order_summary_line
                                == viewId
                        || R.id.levelup_order_ahead_review_order_summary_tip
                                == viewId;
            }
        });

        // The button is looked up through getView(); showViewableOrder() later looks it up again
        // to change its label.
        final View submitButton =
                ViewFinder.findViewById(
                        getView(),
                        R.id.levelup_order_ahead_review_order_submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final OrderAheadPresenter presenter = mPresenter;

                // Pending changes are sent first; the order is submitted once they are applied.
                if (presenter.hasInstructionChanged()) {
                    presenter.reloadPending = true;
                    presenter.updateSpecialInstructions();
                } else {
                    presenter.submitOrder();
                }
            }
        });
    }

    /**
     * The loader is started here rather than in onCreate(), and it must deliver the presenter
     * before onResume() runs.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // LoaderManager.initLoader reuses a loader already registered under loaderId, so a fixed
        // ID per process lets a recreated fragment reconnect to it.
        getLoaderManager().initLoader(
                OrderAheadReviewOrderFragment.loaderId,
                null,
                new ModelLoaderCallbacks(getActivity()) {

                    // Creates a fresh presenter backed by a new LevelUpApi for the current
                    // activity when the loader needs a model.
                    @Override
                    protected Presenter getModel() {
                        final LevelUpApi levelUpApi =
                                new LevelUpApi(OrderAheadReviewOrderFragment.this.getActivity());

                        return new OrderAheadPresenter(new ServiceHolder(levelUpApi));
                    }

                    // Stores the delivered presenter; every later listener and lifecycle method
                    // reads it from mPresenter.
                    @Override
                    protected void onModelLoaded(final Presenter model) {
                        final OrderAheadPresenter presenter = (OrderAheadPresenter) model;

                        mPresenter = presenter;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // mPresenter must already have been set by onModelLoaded from the loader set up in
        // onActivityCreated(); if it has not been, this line throws a NullPointerException.
        final OrderAheadPresenter presenter = mPresenter;
        // Attaches this fragment as the presenter's view before subscribing, so callbacks that
        // arrive during subscription have a view to update. onPause() detaches it again.
        presenter.view = this;

        // The activity title is set on every resume, because the activity may have shown another
        // screen's title meanwhile.
        showMessage(R.string.levelup_title_review_order);

        // We have the view data so present the model
        if (null != presenter.viewableOrder) {
            showOrderDetails();
        } else {
            showProgress();
        }

        // New callback objects are made on each resume; each wraps the presenter and applies
        // request results to it.
        presenter.cartItemsRequest.subscribe(
                new CartItemsCallback(presenter));
        presenter.configurationRequest.subscribe(
                new ConfigurationCallback(presenter));

        // The contact info and instructions subscriptions may be null, so they are guarded here and
        // in onPause(). The cart, configuration and order subscriptions are used unguarded and must
        // never be null.
        if (null != presenter.userRequest) {
            presenter.userRequest.subscribe(
                    new PhoneUserCallback(presenter));
        }

        if (null != presenter.viewableOrderRequest) {
            presenter.viewableOrderRequest.subscribe(
                    new ViewableOrderCallback(presenter));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final OrderAheadPresenter presenter = mPresenter;
        // Every subscription made in onResume() is undone here. completedOrderRequest is only
        // unsubscribed here, never subscribed in onResume(), and may be null.
        presenter.view = null;

        presenter.cartItemsRequest.unsubscribe();
        presenter.configurationRequest.unsubscribe();

        if (null != presenter.userRequest) {
            presenter.userRequest.unsubscribe();
        }

        if (null != presenter.completedOrderRequest) {
            presenter.completedOrderRequest.unsubscribe();
        }

        if (null != presenter.viewableOrderRequest) {
            presenter.viewableOrderRequest.unsubscribe();
        }
    }

    /**
     * A successful result is handled by asking the activity to retry, the same reaction as the
     * clear-cart dialog's button.
     */
    @Override
    public void showSuccess() {
        mCallbacks.onRetry();
    }

    /**
     * With nothing to review, the activity is asked to dismiss this fragment.
     */
    @Override
    public void showEmptyState() {
        mCallbacks.onDismissFragment();
    }

    /**
     * Hides the content area through AbstractContentFragment; showOrderDetails() shows it again.
     */
    @Override
    public void showProgress() {
        setContentShown(false);
    }

    /**
     * Dismisses the blocking progress dialog that clearPhoneError() shows, if one is currently
     * attached.
     */
    @Override
    public void hideProgress() {
        final DialogFragment fragment =
                (ProgressDialogFragment) getFragmentManager().findFragmentByTag(progressDialogTag);

        if (null != fragment) {
            fragment.dismiss();
        }
    }

    /**
     * Only hides the soft keyboard for the focused view; when nothing has focus nothing happens.
     */
    @Override
    public void clearErrors() {
        if (null != getActivity().getCurrentFocus()) {
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    /**
     * Read from a boolean resource, so whether a phone number is required is decided by resources
     * rather than by order data.
     */
    @Override
    public boolean isPhoneRequired() {
        return getResources().getBoolean(
                R.bool.levelup_is_order_ahead_contact_info_required);
    }

    /**
     * Also resource driven, separately from isPhoneRequired(), so the phone field can be shown
     * without being required.
     */
    @Override
    public boolean isPhoneFieldShown() {
        return getResources().getBoolean(
                R.bool.levelup_is_order_ahead_contact_info_enabled);
    }

    /**
     * Show details about the items in this cart.
     * 
     * @param cartItem the cart item the user tapped on
     */
    @Override
    public void showCartItem(@NonNull final OrderAheadCartItem cartItem) {
        // Opening a cart item is left to the activity.
        mCallbacks.onCartItem(cartItem);
    }

    /**
     * The completed order is handed to the activity, which decides what to show next.
     */
    @Override
    public void showCompletedOrder(@NonNull final CompletedOrder completedOrder) {
        mCallbacks.onCompletedOrder(completedOrder);
    }

    /**
     * A cart error is handled by the activity's continue action.
     */
    @Override
    public void showCartError() {
        mCallbacks.onContinue();
    }

    /**
     * The tag check keeps at most one cart-invalid dialog attached at a time.
     */
    @Override
    public void showCartInvalid() {
        if (getFragmentManager().findFragmentByTag(cartInvalidDialogTag) == null) {
            BasicDialogFragment.newInstance(
                    "",
                    getString(
                            R.string.levelup_order_ahead_cart_invalid_message))
                    .show(getFragmentManager(), cartInvalidDialogTag);
        }
    }

    /**
     * Rebuilds only the cart section of the adapter.
     */
    @Override
    public void showCartItems(@Nullable final List<OrderAheadCartItem> cartList) {
        final OrderAheadReviewAdapter adapter = mReviewAdapter;

        adapter.cartItems.items.clear();

        // A null list leaves the cart section empty, with no header either; an empty list produces
        // just the summary header row.
        if (null != cartList) {
            adapter.cartItems.items.add(new OrderAheadReviewAdapter.HeaderItem(
                    adapter.appContext.getString(R.string.levelup_order_ahead_review_order_summary),
                    adapter.appContext.getString(R.string.levelup_order_ahead_review_order_tap_to_edit),
                    2L));

            // One row per cart item, in list order, after the header.
            for (final OrderAheadCartItem item : cartList) {
                adapter.cartItems.items.add(new OrderAheadReviewAdapter.CartItem(item));
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the clear-cart dialog with a message built from the response; if such a dialog is
     * already attached, the call does nothing.
     */
    @Override
    public void showLoadError(@Nullable final LevelUpResponse levelUpResponse) {
        if (getFragmentManager().findFragmentByTag(clearCartDialogTag) == null) {
            final ClearCartDialogFragment errorDialogFragment =
                    new ClearCartDialogFragment();

            final CharSequence message =
                    ErrorMessages.getErrorMessage(getActivity(), levelUpResponse);

            // The message travels in the arguments Bundle rather than a field, so it can be read
            // back in onCreateDialog() through messageKey.
            errorDialogFragment.setMessage(new Bundle(), message);

            errorDialogFragment.show(getFragmentManager(), clearCartDialogTag);
        }
    }

    /**
     * Uses its own tag, so this dialog and the cart-invalid dialog can be shown independently,
     * each at most once at a time.
     */
    @Override
    public void showPhoneError() {
        if (getFragmentManager().findFragmentByTag(contactInfoRequiredDialogTag) == null) {
            BasicDialogFragment.newInstance(
                    "",
                    getString(
                            R.string.levelup_order_ahead_review_order_contact_info_required_message))
                    .show(getFragmentManager(), contactInfoRequiredDialogTag);
        }
    }

    /**
     * Shows the content area hidden by showProgress().
     */
    @Override
    public void showOrderDetails() {
        setContentShown(true);
    }

    /**
     * Shows the blocking progress dialog under progressDialogTag unless one is already attached;
     * hideProgress() removes it.
     */
    @Override
    public void clearPhoneError() {
        if (getFragmentManager().findFragmentByTag(progressDialogTag) == null) {
            ProgressDialogFragment
                    .newInstance(null).show(getFragmentManager(), progressDialogTag);
        }
    }

    /**
     * The phone section always holds exactly a header and one phone row after this call, even when
     * phoneNumber is null.
     */
    @Override
    public void setPhone(@Nullable final String phoneNumber) {
        final OrderAheadReviewAdapter adapter = mReviewAdapter;

        adapter.phoneItems.items.clear();
        adapter.phoneItems.items.add(new OrderAheadReviewAdapter.HeaderItem(
                adapter.appContext.getString(R.string.levelup_order_ahead_review_order_contact_info),
                null,
                4L));
        adapter.phoneItems.items.add(new OrderAheadReviewAdapter.PhoneNumberItem(phoneNumber));

        adapter.notifyDataSetChanged();
    }

    /**
     * Not guarded by a tag, so each call creates and shows a new error dialog.
     */
    @Override
    public void showSubmitError(final LevelUpResponse levelUpResponse) {
        new ResponseErrorDialog(getActivity(), levelUpResponse).show();
    }

    /**
     * Rebuilds the instructions section as a header plus one row; orderType is passed to the row
     * as is.
     */
    @Override
    public void setSpecialInstructions(
            @Nullable final String instructions,
            final int orderType) {

        final OrderAheadReviewAdapter adapter = mReviewAdapter;

        adapter.headerItems.items.clear();
        adapter.headerItems.items.add(new OrderAheadReviewAdapter.HeaderItem(
                adapter.appContext.getString(R.string.levelup_order_ahead_review_order_special_instructions),
                null,
                1L));
        adapter.headerItems.items.add(
                new OrderAheadReviewAdapter.SpecialInstructionsItem(instructions, orderType));

        adapter.notifyDataSetChanged();
    }

    /**
     * resId must be a string resource, since it is used as the activity title.
     */
    @Override
    public void showMessage(final int resId) {
        getActivity().setTitle(resId);
    }

    /**
     * Rebuilds the summary, ready-time and location sections from the order and the configuration,
     * with feature flags read from resources. The cart, phone and instructions sections are
     * untouched.
     */
    @Override
    public void showViewableOrder(
            @NonNull final ViewableOrder viewableOrder,
            @NonNull final OrderAheadConfiguration orderAheadConfig) {

        final boolean isReadyTimePickerEnabled =
                getResources().getBoolean(
                        R.bool.levelup_is_order_ahead_ready_time_picker_enabled);

        final boolean isTipPickerEnabled =
                getResources().getBoolean(
                        R.bool.levelup_is_order_ahead_tip_picker_enabled);

        final boolean isTipInDollars =
                getResources().getBoolean(
                        R.bool.levelup_is_order_ahead_dollar_tipping_enabled);

        final OrderAheadReviewAdapter adapter = mReviewAdapter;

        // All three sections are cleared first, so repeated calls replace rows instead of
        // appending duplicates.
        adapter.locationItems.items.clear();
        adapter.tipItems.items.clear();
        adapter.readyTimeItems.items.clear();

        final MonetaryValue serviceFeeAmount = viewableOrder.getServiceFeeAmount();
        final MonetaryValue discountAmount = viewableOrder.getDiscountAmount();

        // Summary rows are added in a fixed order: subtotal, service fee, tax, tip, credit, total.
        // Example: fee 0, tip picker on in percent mode and discount 0 give four rows: subtotal,
        // tax, tip percent, total.
        adapter.tipItems.items.add(new OrderAheadReviewAdapter.SummaryLineItem(
                adapter.appContext.getString(R.string.levelup_order_ahead_review_order_subtotal),
                viewableOrder.getSpendAmount().getFormattedAmountWithCurrencySymbol(adapter.appContext)));

        // The service fee line appears only when a fee exists and is above zero, so a null fee or
        // a zero fee adds no row.
        if (null != serviceFeeAmount && serviceFeeAmount.getAmount() > 0L) {
            adapter.tipItems.items.add(new OrderAheadReviewAdapter.SummaryLineItem(
                    adapter.appContext.getString(R.string.levelup_order_ahead_review_order_service_fee),
                    serviceFeeAmount.getFormattedAmountWithCurrencySymbol(adapter.appContext)));
        }

        adapter.tipItems.items.add(new OrderAheadReviewAdapter.SummaryLineItem(
                adapter.appContext.getString(R.string.levelup_order_ahead_review_order_tax),
                viewableOrder.getTaxAmount().getFormattedAmountWithCurrencySymbol(adapter.appContext)));

        // At most one tip row is added: a dollar amount row or a percent row that also shows the
        // configured percent, depending on the dollar tipping flag.
        if (isTipPickerEnabled) {
            if (isTipInDollars) {
                adapter.tipItems.items.add(
                        new OrderAheadReviewAdapter.TipAmountItem(viewableOrder.getTipAmount()));
            } else {
                adapter.tipItems.items.add(
                        new OrderAheadReviewAdapter.TipPercentItem(
                                viewableOrder.getTipAmount(),
                                orderAheadConfig.getTipPercent()));
            }
        }

        // The credit line appears only when the discount is above zero, formatted with the credit
        // prefix in front of the amount.
        if (discountAmount.getAmount() > 0L) {
            adapter.tipItems.items.add(new OrderAheadReviewAdapter.SummaryLineItem(
                    adapter.appContext.getString(R.string.levelup_order_ahead_review_order_credit),
                    adapter.appContext.getString(
                            R.string.levelup_order_ahead_review_order_credit_format,
                            adapter.appContext.getString(R.string.levelup_credit_prefix),
                            discountAmount.getFormattedAmountWithCurrencySymbol(adapter.appContext))));
        }

        // The total is always the last summary row.
        adapter.tipItems.items.add(new OrderAheadReviewAdapter.SummaryLineItem(
                adapter.appContext.getString(R.string.levelup_order_ahead_review_order_total),
                viewableOrder.getTotalAmount().getFormattedAmountWithCurrencySymbol(adapter.appContext)));

        // With the ready-time picker enabled, ready time and pickup location get separate
        // sections, each with its own header; otherwise a single combined row goes in the
        // ready-time section and the location section stays empty.
        if (isReadyTimePickerEnabled) {
            adapter.readyTimeItems.items.add(new OrderAheadReviewAdapter.HeaderItem(
                    adapter.appContext.getString(R.string.levelup_order_ahead_review_order_ready_time),
                    null,
                    3L));

            final Date selectedReadyDate = orderAheadConfig.getSelectedReadyDate();
            final Date soonestAvailableReadyTime = viewableOrder.getSoonestAvailableReadyTime();

            adapter.readyTimeItems.items.add(new OrderAheadReviewAdapter.ReadyTimeItem(
                    soonestAvailableReadyTime,
                    selectedReadyDate));

            adapter.locationItems.items.add(new OrderAheadReviewAdapter.HeaderItem(
                    adapter.appContext.getString(R.string.levelup_order_ahead_review_order_pickup_location),
                    null,
                    0L));
            adapter.locationItems.items.add(
                    new OrderAheadReviewAdapter.LocationItem(viewableOrder));
        } else {
            // The combined row shows only the soonest available time; the selected ready date from
            // the configuration is not used in this branch.
            adapter.readyTimeItems.items.add(new OrderAheadReviewAdapter.ReadyTimeAndLocationItem(
                    viewableOrder.getSoonestAvailableReadyTime(),
                    viewableOrder.getLocationTitle(),
                    viewableOrder.getLocationSubtitle()));
        }

        // One notify call covers all three rebuilt sections.
        adapter.notifyDataSetChanged();

        final Button submitButton =
                (Button) ViewFinder.findViewById(
                        getView(),
                        R.id.levelup_order_ahead_review_order_submit_button);

        // The submit button's label is rebuilt from the order total each time the order is shown.
        submitButton.setText(OrdinalSuffixes
                .format(
                        getActivity(),
                        R.string.levelup_order_ahead_review_order_submit_button_format,
                        viewableOrder.getTotalAmount()));

    }

    /**
     * Called by the dollar tip dialog opened from onTipAmountSelected().
     */
    @Override
    public void onTipSelected(final MonetaryValue tipAmount) {
        final OrderAheadPresenter presenter = mPresenter;

        // A request is sent only when the amount differs from the current dollar tip; when no
        // dollar tip is set, equals with null is false, so any amount is sent.
        if (!tipAmount.equals(presenter.configuration.getTipDollars())) {
            presenter.sendRequest(new MoneyOrIntegerField(tipAmount));
        }
    }
}

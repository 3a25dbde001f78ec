package com.meldelia.levelup.ui.orderahead.presenter;

import com.meldelia.levelup.async.SubscriberAdapter;
import com.meldelia.levelup.core.model.User;

/**
 * Subscriber implementation used to get the user's phone from the server and to determine whether
 * or not the view needs a phone.
 */
public final class PhoneUserCallback extends SubscriberAdapter<User> {
    /* package */ final OrderAheadPresenter presenter;

    /**
     * Mandatory constructor.
     *
     * @param presenter the main presenter.
     */
    public PhoneUserCallback(OrderAheadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(User user) {

        // When a valid phone is required and the account's phone is not valid, the field is
        // emptied and presenter.phone keeps its previous value.
        if (presenter.view.isPhoneRequired()
                && !OrderAheadPresenter.isValidPhone(user.getPhone())) {
            presenter.view.setPhone(null);

        } else {
            presenter.phone = user.getPhone();
        }
    }
}

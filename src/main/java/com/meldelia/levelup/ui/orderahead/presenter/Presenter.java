package com.meldelia.levelup.ui.orderahead.presenter;

/**
 * Presenter interface for views that get data from the use case layer and present it back to the
 * user.
 *
 * @param <T> the view type that will be managed by this presenter.
 */
public interface Presenter<T> {
}

package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.ui.orderahead.presenter.Presenter;

/**
 * Loader callbacks to simplify loading models.
 */
public abstract class ModelLoaderCallbacks<T extends Presenter<?>>
        implements LoaderManager.LoaderCallbacks<T> {

    private final Context context;

    /**
     * @param context a context.
     */
    public ModelLoaderCallbacks(final Context context) {
        // Keeps only the application context, which each ModelLoader receives.
        this.context = context.getApplicationContext();
    }

    @Override
    public final Loader<T> onCreateLoader(final int id, final Bundle args) {
        // getModel() is called each time a loader is created, so each loader carries the model
        // current at that moment.
        return new ModelLoader<>(this.context, getModel());
    }

    @Override
    public final void onLoadFinished(final Loader<T> loader, final T data) {
        onModelLoaded(data);
    }

    @Override
    public final void onLoaderReset(final Loader<T> loader) {}

    /** @return the model for which to provide callbacks. */
    protected abstract T getModel();

    /**
     * When the model has been loaded.
     *
     * @param model the model.
     */
    protected abstract void onModelLoaded(final T model);

    /**
     * Static so the loader keeps no reference to the enclosing callbacks. It never computes
     * anything: onForceLoad() delivers the stored model, and onStartLoading() just runs it.
     */
    private static final class ModelLoader<T extends Presenter<?>> extends Loader<T> {

        private final T model;

        /**
         * @param context a context.
         */
        public ModelLoader(final Context context, final T model) {
            super(context);

            this.model = model;
        }

        @Override
        protected final void onForceLoad() {
            deliverResult(this.model);
        }

        @Override
        protected final void onStartLoading() {
            onForceLoad();
        }
    }
}

package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.t;
import android.support.v4.b.f;

import com.meldelia.levelup.ui.orderahead.presenter.Presenter;

/**
 * Loader callbacks to simplify loading models.
 */
public abstract class ModelLoaderCallbacks<T extends Presenter<?>> implements t.a_2<T> {

    private final Context context;

    /**
     * @param context a context.
     */
    public ModelLoaderCallbacks(final Context context) {
        // Keeps only the application context, which each ModelLoader receives.
        this.context = context.getApplicationContext();
    }

    @Override
    public final f<T> a(final int id, final Bundle args) {
        // getModel() is called each time a loader is created, so each loader carries the model
        // current at that moment.
        return new ModelLoader<>(this.context, getModel());
    }

    @Override
    public final void a(final f<T> loader, final T data) {
        onModelLoaded(data);
    }

    @Override
    public final void a(final f<T> loader) {}

    /** @return the model for which to provide callbacks. */
    public abstract T getModel();

    /**
     * When the model has been loaded.
     *
     * @param model the model.
     */
    public abstract void onModelLoaded(final T model);

    /**
     * Static so the loader keeps no reference to the enclosing callbacks. It never computes
     * anything: a() passes the stored model to b(), and g() just runs a().
     */
    private static final class ModelLoader<T extends Presenter<?>> extends f<T> {

        private final T model;

        /**
         * @param context a context.
         */
        public ModelLoader(final Context context, final T model) {
            super(context);

            this.model = model;
        }

        @Override
        protected final void a() {
            b(this.model);
        }

        @Override
        protected final void g() {
            a();
        }
    }
}

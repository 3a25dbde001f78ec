package com.meldelia.levelup.core.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.ui.R;

import java.util.Map;

/**
 * Supplies the data about the app that a request built outside an activity adds to its query.
 */
public final class ContextDataRetriever {

    @NonNull
    private final Context context;

    /**
     * @param context the context.
     */
    public ContextDataRetriever(@NonNull final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return the app's id ({@code R.integer.levelup_app_id}).
     */
    public long getAppId() {
        return context.getResources().getInteger(R.integer.levelup_app_id);
    }

    /**
     * @param params the query parameters to add the app's standard parameters to.
     */
    public void putStandardParams(@NonNull final Map<String, String> params) {
        RequestUtils.putStandardParams(context, params);
    }
}

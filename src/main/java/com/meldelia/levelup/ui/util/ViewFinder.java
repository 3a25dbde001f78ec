package com.meldelia.levelup.ui.util;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Finds views that must exist: a missing view fails at once, with the id in the message.
 */
public final class ViewFinder {

    private ViewFinder() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * @param parent the view to search in.
     * @param id the id of the view to find.
     * @param <T> the view's type.
     * @return the view.
     * @throws IllegalStateException if there is no view with that id.
     */
    @NonNull
    public static <T extends View> T findViewById(@NonNull final View parent, @IdRes final int id) {
        return checkFound(parent.findViewById(id), parent, id);
    }

    /**
     * @param activity the activity whose content to search in.
     * @param id the id of the view to find.
     * @param <T> the view's type.
     * @return the view.
     * @throws IllegalStateException if there is no view with that id.
     */
    @NonNull
    public static <T extends View> T findViewById(@NonNull final Activity activity,
            @IdRes final int id) {
        return checkFound(activity.findViewById(id), activity, id);
    }

    /**
     * @param view the view found, or null.
     * @param parent the object searched, for the message.
     * @param id the id searched.
     * @param <T> the view's type.
     * @return the view, cast to T.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    private static <T extends View> T checkFound(final View view, final Object parent, final int id) {
        if (null == view) {
            throw new IllegalStateException(String.format("No view with id 0x%08x in %s", id,
                    parent));
        }
        return (T) view;
    }
}

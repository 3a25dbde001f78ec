package com.meldelia.levelup.ui.fragment.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.util.ArgumentUtils;

import java.util.HashMap;

/**
 * Configures and builds instances of AbstractInterstitialFragment given a valid {@link Interstitial}.
 */
public final class InterstitialFragmentFactory {

    /** Maps the interstitial aliases to classes. */
    static final HashMap<String, Class<? extends AbstractInterstitialFragment>> fragmentClasses;

    static {
        // Keyed by Interstitial.getType(). Both "navigation" and "url" share
        // UrlInterstitialFragment, which tells them apart at runtime.
        fragmentClasses = new HashMap<String, Class<? extends AbstractInterstitialFragment>>();
        fragmentClasses.put("claim", ClaimInterstitialFragment.class);
        fragmentClasses.put("feedback", FeedbackInterstitialFragment.class);
        fragmentClasses.put("navigation", UrlInterstitialFragment.class);
        fragmentClasses.put("no_action", NoActionInterstitialFragment.class);
        fragmentClasses.put("share", ShareInterstitialFragment.class);
        fragmentClasses.put("url", UrlInterstitialFragment.class);
    }

    /**
     * Tests to see if the given {@link Interstitial} is suitable for {@link #create(Context, Interstitial, String)}.
     *
     * @param context A valid {@link Context} instance.
     * @param interstitial The {@link Interstitial} to test.
     * @return {@code true} if it's fine.
     */
    public static boolean isSupported(final Context context, final Interstitial interstitial) {
        /*
         * If the interstitial is valid at a basic level, perform specific testing depending upon type.
         */
        final String interstitialType = interstitial.getType();
        final Class<? extends AbstractInterstitialFragment> clazz = fragmentClasses.get(interstitialType);
        // A type missing from the map is never supported.
        boolean supported = null != clazz;

        // Only navigation gets a further check, because its target must be a supported deep link.
        if (supported && "navigation".equals(interstitialType)) {
            supported = UrlInterstitialFragment.canHandle(context, interstitial);
        }

        return supported;
    }

    /**
     * Instantiates a new AbstractInterstitialFragment with the appropriate arguments and superclass.
     *
     * @param context The application context.
     * @param interstitial The interstitial to display.
     * @param orderUuid A unique identifier for the given order.
     * @return Inflated {@link AbstractInterstitialFragment} subclass instances.
     * @throws InstantiationException if the interstitial subtype does not have an associated class type or the
     *         associated class does not have an empty constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractInterstitialFragment> T create(final Context context,
            final Interstitial interstitial, final String orderUuid) throws InstantiationException {
        // Rejects unknown types, and navigation links the app cannot open, before any fragment is
        // built.
        if (!isSupported(context, interstitial)) {
            throw new InstantiationException("Unknown interstitial type");
        }

        try {
            final Class<? extends AbstractInterstitialFragment> fragmentClass = fragmentClasses
                    .get(interstitial.getType());

            // A second lookup guard, so a null class is never instantiated.
            if (null == fragmentClass) {
                throw new InstantiationException("Unknown interstitial type");
            }

            // newInstance needs an accessible no-argument constructor. Its own
            // InstantiationException passes straight through to the caller.
            final T returnValue = (T) ArgumentUtils
                    .checkNotNull(fragmentClass.newInstance());

            // A fresh Bundle is used for each fragment so arguments are never shared between
            // instances.
            returnValue.putArguments(new Bundle(), interstitial, orderUuid);
            return returnValue;
        } catch (final IllegalAccessException e) {
            // An inaccessible constructor is reported as an InstantiationException, so callers
            // only handle one exception type.
            throw new InstantiationException(
                    "Unable to create new instance of Class type associated with "
                            + interstitial.getType() + ". Class type needs to have an empty constructor.");
        }
    }

}

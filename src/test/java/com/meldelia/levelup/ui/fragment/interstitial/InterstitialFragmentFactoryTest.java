/*
 * Checks that the interstitial factory picks a fragment class from an interstitial's type and
 * action, and refuses types and links it cannot show. create returns a fragment for each supported
 * case and throws InstantiationException for an unknown type. isSupported reports the refused
 * cases as false.
 */
package com.meldelia.levelup.ui.fragment.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.meldelia.levelup.core.model.Interstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialFragmentFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The four middle fields are left null; the tests vary only the type and the action.
     */
    private static Interstitial of(final String type, final Interstitial.Action action) {
        return new Interstitial(type, null, null, null, null, action);
    }

    private Class<?> created(final Interstitial interstitial) throws InstantiationException {
        // The order id argument is the same in every call and plays no part in the checks.
        return InterstitialFragmentFactory.create(context, interstitial, "order-1").getClass();
    }

    @Test
    public void eachKindHasItsFragment() throws Exception {
        assertEquals(ClaimInterstitialFragment.class,
                created(of("claim", new Interstitial.ClaimAction("CODE"))));
        assertEquals(FeedbackInterstitialFragment.class,
                created(of("feedback", new Interstitial.FeedbackAction("How was it?"))));
        assertEquals(ShareInterstitialFragment.class, created(of("share", null)));
        assertEquals(NoActionInterstitialFragment.class, created(of("no_action", null)));
        assertEquals(UrlInterstitialFragment.class,
                created(of("url", new Interstitial.UrlAction("https://example.com", null))));
        // The url and navigation types both map to the URL fragment; the navigation case here is
        // given an app link that the app can open.
        assertEquals(UrlInterstitialFragment.class,
                created(of("navigation", new Interstitial.UrlAction("teldania://pay", null))));
    }

    @Test
    public void unknownKindsAndLinksTheAppCannotOpenAreNotSupported() {
        assertFalse(InterstitialFragmentFactory.isSupported(context, of("survey", null)));
        // A navigation interstitial whose app link the app does not support is refused, even
        // though its type is known.
        assertFalse(InterstitialFragmentFactory.isSupported(context,
                of("navigation", new Interstitial.UrlAction("teldania://elsewhere", null))));
        try {
            InterstitialFragmentFactory.create(context, of("survey", null), "order-1");
            fail();
        } catch (final InstantiationException expected) {
            // The factory refuses what it cannot show.
        }
    }
}

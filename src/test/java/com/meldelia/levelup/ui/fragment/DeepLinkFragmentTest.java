/*
 * Tests how deep links sent to DeepLinkActivity are routed. Each link is started as a VIEW intent
 * aimed at that activity, which must finish at once, and the screen it started next is read from
 * its shadow. When logged in, links open their screens, and a campaign link leads through the
 * claim screen, which posts the claim and moves on to the success screen. When logged out, a toast
 * asks for login and home opens. A last test covers host case, manifest resolution and which URIs
 * count as supported.
 */
package com.meldelia.levelup.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.ClaimActivity;
import com.meldelia.levelup.ui.activity.ClaimSuccessActivity;
import com.meldelia.levelup.ui.activity.DeepLinkActivity;
import com.meldelia.levelup.ui.activity.GiftCardOrderActivity;
import com.meldelia.levelup.ui.activity.HomeActivity;
import com.meldelia.levelup.ui.activity.ReferAFriendActivity;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StandInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkFragmentTest extends StandInCase {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void linksOpenTheirScreensWhenLoggedIn() throws Exception {
        storeAccount();

        // The pay link opens a screen named by a string resource rather than by a class, so the
        // expected name is read from resources.
        assertEquals(context.getString(R.string.levelup_activity_code_screen),
                open("teldania://pay"));
        assertEquals(ReferAFriendActivity.class.getName(), open("teldania://refer-a-friend"));
        assertEquals(GiftCardOrderActivity.class.getName(),
                open("teldania://gift-card-order?merchant_id=7&merchant_name=Cafe"));

        // The campaign link is followed two screens on: its code appears in the claim request
        // path, and the claim screen must then start the success screen.
        final Activity link = start("teldania://campaign/WELCOME5");
        final Intent claim = Screens.next(link);
        assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
        final Intent success = Screens.next(Screens.start(claim));
        assertTrue(stub.server.log().contains("POST /v15/codes/WELCOME5/claims"));
        assertEquals(ClaimSuccessActivity.class.getName(), success.getComponent().getClassName());
    }

    @Test
    public void linkWhenLoggedOutToastsAndOpensTheMainScreen() throws Exception {
        // With no stored account the link falls back to home instead of the linked screen.
        assertEquals(HomeActivity.class.getName(), open("teldania://refer-a-friend"));
        assertEquals(context.getString(R.string.levelup_app_link_login_required),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostsMatchInAnyCaseAndRelativeLinksByTheirFirstSegment() throws Exception {
        for (final int host : new int[] { R.string.levelup_app_url_host_campaign_lowercase,
                R.string.levelup_app_url_host_gift_card_order, R.string.levelup_app_url_host_pay,
                R.string.levelup_app_url_host_refer_a_friend }) {
            final String name = context.getString(host);
            // Every host resource must be lowercase, and the package manager must resolve a link
            // with that host to DeepLinkActivity.
            assertEquals(name.toLowerCase(Locale.US), name);
            final ResolveInfo handler = context.getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("teldania://" + name)), 0);
            assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        }
        // isSupportedLink ignores the case of the host, so the uppercase pay host is accepted.
        assertTrue(DeepLinkFragment.isSupportedLink(context, Uri.parse("teldania://PAY")));
        // A relative link with no scheme is judged by its first path segment, here the campaign
        // host.
        assertTrue(DeepLinkFragment.isSupportedLink(context, Uri.parse("campaign/WELCOME5")));
        // A host outside the supported set is refused, as is an empty URI.
        assertFalse(DeepLinkFragment.isSupportedLink(context, Uri.parse("teldania://menu")));
        assertFalse(DeepLinkFragment.isSupportedLink(context, Uri.parse("")));

        storeAccount();
        // Once logged in, a mixed-case host is also routed to its screen, not only accepted.
        assertEquals(ReferAFriendActivity.class.getName(), open("teldania://Refer-A-Friend"));
    }

    /** Opens the link and returns the class name of the screen it started. */
    private String open(final String link) throws Exception {
        return Screens.next(start(link)).getComponent().getClassName();
    }

    /** Opens the link on the deep link screen, which finishes once it has dispatched it. */
    private Activity start(final String link) throws Exception {
        // Setting the class name explicitly sends the intent to DeepLinkActivity without depending
        // on intent filter resolution.
        final Activity activity = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(context, DeepLinkActivity.class.getName()));
        // Because every link goes through here, each test also checks that the link screen
        // finishes.
        assertTrue(activity.isFinishing());
        return activity;
    }
}

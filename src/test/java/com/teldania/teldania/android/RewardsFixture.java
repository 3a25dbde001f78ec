package com.teldania.teldania.android;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.meldelia.levelup.ui.R;

import org.json.JSONObject;

import apistub.ApiStub;
import apistub.Campaigns;
import apistub.Loyalty;

/**
 * The state the rewards tests start from: a logged-in user whose orders and claim the stand-in
 * server holds, and the campaigns that the stand-in's app names.
 */
public final class RewardsFixture {

    /** The app's display merchant, the first of the stand-in's app. */
    public static final long MERCHANT_ID = 101;

    /**
     * Stores an account with three orders at the merchant ($12.00, $8.00, $4.50) and a $5.00
     * claim on the server.
     *
     * @return the user's id.
     */
    public static long userWithOrdersAndClaim(final Context context, final ApiStub stub)
            throws Exception {
        final long userId = StoredAccount.create(context, stub.accounts, "Ada", "ada@example.com",
                "secret1").getLong("id");
        stub.orders.add(userId, MERCHANT_ID, "Teldania Cafe", 1200);
        stub.orders.add(userId, MERCHANT_ID, "Teldania Cafe", 800);
        stub.orders.add(userId, MERCHANT_ID, "Teldania Cafe", 450);
        stub.claims.add(userId, Campaigns.WELCOME_CAMPAIGN_ID, Campaigns.WELCOME_CODE, 500);
        return userId;
    }

    /**
     * Names the loyalty and status campaigns in the custom attributes of the stand-in's app, whose
     * constants the app fetches when it starts.
     */
    public static void nameCampaigns(final ApiStub stub) throws Exception {
        stub.apps.get(1).put("custom_attributes", new JSONObject()
                .put("loyalty_campaign_id", Long.toString(Loyalty.LOYALTY_CAMPAIGN_ID))
                .put("loyalty_status_id", Long.toString(Loyalty.SPEND_STATUS_CAMPAIGN_ID)));
    }

    /** Shows the rewards page at {@code position} and waits for its data. */
    public static void showPage(final Activity activity, final int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        Screens.settle();
    }

    private RewardsFixture() {
    }
}

package com.teldania.teldania.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.meldelia.levelup.core.storage.provider.AppConstantsUriBuilder;
import com.meldelia.levelup.ui.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import apistub.ApiStub;
import apistub.Campaigns;
import apistub.Loyalty;

/**
 * The state the rewards tests start from: a logged-in user whose orders and claim the stand-in
 * server holds, and the app's constants as the code screen stores them.
 */
public final class RewardsFixture {

    /** The app's display merchant. */
    public static final long MERCHANT_ID = 1;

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
     * Stores the app's constants: the display merchant and, when asked, the custom attributes that
     * name the loyalty and status campaigns.
     */
    public static void storeConstants(final Context context, final long merchantId,
            final boolean withCampaigns) throws Exception {
        final JSONObject attributes = new JSONObject();
        if (withCampaigns) {
            attributes.put("loyalty_campaign_id", Long.toString(Loyalty.LOYALTY_CAMPAIGN_ID));
            attributes.put("loyalty_status_id", Long.toString(Loyalty.SPEND_STATUS_CAMPAIGN_ID));
        }
        final ContentValues constants = new ContentValues();
        constants.put("id", 1);
        constants.put("name", "Teldania");
        constants.put("merchant_ids", "[" + merchantId + "]");
        constants.put("custom_attributes", attributes.toString().getBytes(StandardCharsets.UTF_8));
        context.getContentResolver().insert(AppConstantsUriBuilder.build(context), constants);
    }

    /** Shows the rewards page at {@code position} and waits for its data. */
    public static void showPage(final Activity activity, final int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        Screens.settle();
    }

    private RewardsFixture() {
    }
}

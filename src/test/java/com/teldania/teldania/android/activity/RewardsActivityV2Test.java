package com.teldania.teldania.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldelia.levelup.core.storage.provider.ProviderHelper;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.DrawerEntries;
import com.meldelia.levelup.ui.fragment.dialog.BasicDialogFragment;
import com.teldania.teldania.android.RewardsFixture;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.StandInCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardsActivityV2Test extends StandInCase {

    private Context context;
    private long userId;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This runs after StandInCase's startStandIn, so the fixture writes into the fresh
        // database and the new stub.
        userId = RewardsFixture.userWithOrdersAndClaim(context, stub);
    }

    @Test
    public void rewardsEntryShowsTheTabsWithTheProgressTheServerComputed() throws Exception {
        // The last test leaves this call out and gets the legacy wording instead.
        RewardsFixture.nameCampaigns(stub);
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_rewards);
        assertTrue(rewards instanceof RewardsActivityV2);
        assertEquals(6, ((AppCompatActivity) rewards).getSupportActionBar().getTabCount());
        assertEquals("Status", ((AppCompatActivity) rewards).getSupportActionBar().getTabAt(1)
                .getText().toString());

        // Spend-based: $24.50 spent, $10 earns $1 and two rewards earned; with the $5 claim.
        List<String> texts = Screens.texts(rewards);
        // Worked example: $24.50 leaves $4.50 toward the next $10, which is 45%, and $10 − $4.50 =
        // $5.50 still to spend; two earned $1 rewards plus the $5 claim make the $7 credit.
        assertTrue(texts.toString(), texts.containsAll(List.of("$7 credit", "$4.50", "45%",
                "Spend $10", "Earn $1", "Spend $5.50 more")));
        assertTrue(texts.containsAll(List.of("You are a silver member",
                "Spend $25.50 more to reach a gold member")));

        // Texts are read again after each page switch, because Screens.texts collects only visible
        // views.
        RewardsFixture.showPage(rewards, 2);
        texts = Screens.texts(rewards);
        assertTrue(texts.toString(), texts.containsAll(List.of("2 more visits", "5 visits",
                "Earn $5")));

        RewardsFixture.showPage(rewards, 3);
        assertTrue(Screens.texts(rewards).contains("Your 5th coffee is free"));
        // The fragment is found by simple class name; get() throws NoSuchElementException if no
        // such fragment is attached.
        final ImageView punchCard = ((AppCompatActivity) rewards).getSupportFragmentManager()
                .getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("ItemBasedLoyaltyDetailsFragment"))
                .findFirst().get().getView().findViewById(R.id.levelup_rewards_progress_image);
        final Bitmap shown = ((BitmapDrawable) punchCard.getDrawable()).getBitmap();
        // sameAs compares dimensions, config and pixels, so the punch card must show exactly the
        // level 3 drawable.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(rewards.getResources(),
                R.drawable.levelup_rewards_progress_level_3)));

        RewardsFixture.showPage(rewards, 4);
        assertTrue(Screens.texts(rewards).containsAll(List.of("You are a regular guest",
                "Visit 7 more times to reach a VIP guest")));
        Screens.show(rewards, "rewards-v2");
    }

    @Test
    public void merchantRewardsListsRewardsAndPausingOneIsSaved() throws Exception {
        RewardsFixture.nameCampaigns(stub);
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_rewards);
        RewardsFixture.showPage(rewards, 5);
        assertTrue(Screens.texts(rewards).containsAll(List.of("2 rewards available",
                "Loyalty credit", "$2.00", "Code WELCOME5", "$5.00")));

        final ListView list = rewards.findViewById(android.R.id.list);
        // Taps the paused control in the row at index 1, the same index read from the stub's list
        // below; settle lets the request and the list update finish.
        list.getChildAt(1).findViewById(R.id.levelup_reward_paused).performClick();
        Screens.settle();

        assertTrue(Screens.texts(rewards).contains("1 reward available"));
        final JSONObject claimReward = stub.rewards.of(userId, RewardsFixture.MERCHANT_ID).get(1);
        assertTrue(claimReward.getBoolean("paused"));
        // The pause must reach both the stub and the local account provider, where the row matched
        // by the reward's server id must hold 1.
        try (Cursor row = context.getContentResolver().query(ProviderHelper.getAccountUri(context),
                new String[] { "paused" }, "id = ?", new String[] { claimReward.getString("id") },
                null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
    }

    @Test
    public void withoutCampaignAttributesTheLoyaltyAndStatusTabsAreTheLegacyOnes() throws Exception {
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_rewards);
        final List<String> texts = Screens.texts(rewards);
        // These are the same figures as the spend tab in the first test, in the legacy wording:
        // 45%, $5.50 to go, and $7.00 credit.
        assertTrue(texts.toString(), texts.containsAll(List.of("45% toward your next reward",
                "Spend $5.50 more to earn $1.00", "$7.00 credit")));
        assertTrue(texts.containsAll(List.of("Regular", "7 more orders to become Insider")));
    }

    @Test
    public void unknownMerchantShowsNoErrorDialog() throws Exception {
        RewardsFixture.nameCampaigns(stub);
        // Sets the merchant list of the stub's app at index 1 to merchant 0 only.
        stub.apps.get(1).put("merchant_ids", new JSONArray().put(0));
        final Activity rewards = DrawerEntries.open(R.string.levelup_navigation_label_rewards);
        assertTrue(stub.server.log().contains("GET /v15/merchants/0/loyalty"));
        // The loyalty request for merchant 0 was sent, yet no dialog is tagged with
        // BasicDialogFragment's class name and no credit text is shown.
        assertNull(((AppCompatActivity) rewards).getSupportFragmentManager()
                .findFragmentByTag(BasicDialogFragment.class.getName()));
        assertFalse(Screens.texts(rewards).contains("$7 credit"));
    }
}

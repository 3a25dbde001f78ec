/*
 * Robolectric test of the refer-a-friend screen, opened from the navigation drawer by a signed-in
 * user and checked against the campaign the stub server holds. The screen must fetch the campaign
 * and show its offer text along with a QR code of the email share URL. Its three buttons must
 * produce an email intent and web share links. decode reads the QR code back out of the shown
 * bitmap with ZXing.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.Campaigns;

@RunWith(RobolectricTestRunner.class)
public class ReferAFriendActivityTest extends SignedInCase {

    @Test
    public void showsTheOfferItsQrCodeAndTheShareIntents() throws Exception {
        // The expected values come from the stub's copy of the campaign, so every assertion
        // compares the screen with what the server sent.
        final JSONObject campaign = stub.campaigns.get(Campaigns.REFER_A_FRIEND_CAMPAIGN_ID);
        final Activity refer = DrawerEntries.open(R.string.levelup_navigation_label_refer_a_friend);
        Screens.show(refer, "refer-a-friend");
        // The request log shows that the screen fetched the campaign from the server, rather than
        // showing stored data.
        assertTrue(stub.server.log().contains("GET /v14/campaigns/2"));
        final String offer = ((TextView) refer.findViewById(android.R.id.text1)).getText()
                .toString();
        assertEquals(campaign.getString("offer_html"), offer);
        assertEquals(campaign.getString("share_url_email"),
                decode((ImageView) refer.findViewById(R.id.levelup_code)));

        // The first button makes an ACTION_SENDTO email whose subject and body are the campaign's
        // email messages.
        refer.findViewById(android.R.id.button1).performClick();
        final Intent email = Screens.next(refer);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(campaign.getString("message_for_email_subject"),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(campaign.getString("message_for_email_body"),
                email.getStringExtra(Intent.EXTRA_TEXT));

        refer.findViewById(android.R.id.button2).performClick();
        // The Facebook share is read only after pending work has settled; its link carries the
        // Facebook share URL in the u parameter.
        Screens.settle();
        final Uri facebook = Screens.next(refer).getData();
        assertEquals("www.facebook.com", facebook.getHost());
        assertEquals(campaign.getString("share_url_facebook"), facebook.getQueryParameter("u"));

        refer.findViewById(android.R.id.button3).performClick();
        // The Twitter link carries the message in its text parameter and the share URL in its url
        // parameter.
        final Uri twitter = Screens.next(refer).getData();
        assertEquals("twitter.com", twitter.getHost());
        assertEquals(campaign.getString("message_for_twitter"), twitter.getQueryParameter("text"));
        assertEquals(campaign.getString("share_url_twitter"), twitter.getQueryParameter("url"));
    }

    /** @return the text of the QR code the view shows. */
    private static String decode(final ImageView view) throws Exception {
        // The image must be a BitmapDrawable. getPixels copies it row by row into ARGB ints, with
        // a stride of one width. RGBLuminanceSource turns these into gray levels, HybridBinarizer
        // into black and white, and QRCodeReader into text; QRCodeReader throws if it finds no
        // code.
        final Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))))
                .getText();
    }
}

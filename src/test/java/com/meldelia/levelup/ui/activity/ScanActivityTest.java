/*
 * Robolectric tests of the scan screen, opened from the navigation drawer by a signed-in user.
 * setUp gives the device a back camera and makes every media file last 200 ms, keeping the player
 * the screen creates. showCode reaches the screen's camera and feeds it preview frames from frame,
 * which draws a QR code into the luminance plane. The tests follow a scanned code through the
 * claim screen to its success or failure screen, and check that, without a camera, an error dialog
 * closes the screen.
 */
package com.meldelia.levelup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldelia.levelup.app.scan.ui.fragment.AbstractScanFragment;
import com.meldelia.levelup.resources.SoundResources;
import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import apistub.Campaigns;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest extends SignedInCase {

    /**
     * The last MediaPlayer created, set by the create listener in setUp; after a scan it is the
     * beep.
     */
    private MediaPlayer beep;

    @Before
    public void setUp() throws Exception {
        // Registering camera 0 as back-facing gives the screen a camera to open; the no-camera
        // test clears it again.
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Every source reports a 200 ms duration with no preparation delay, so a one-second idle
        // plays it to the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
    }

    @Test
    public void scannedCampaignCodeIsClaimedAndItsValueAndShareButtonsShown() throws Exception {
        final Activity scan = DrawerEntries.open(R.string.levelup_navigation_label_scan);
        assertTrue(scan instanceof ScanActivity);
        showCode(scan, Campaigns.WELCOME_CODE);

        // The beep must come from R.raw.beep, both through SoundResources and as the player's
        // source.
        assertEquals(SoundResources.Sounds.beep, R.raw.beep);
        assertEquals(R.raw.beep, shadowOf(beep).getSourceResId());
        // Advancing the clock one second runs past the 200 ms length, so playback completes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(beep).getState());
        assertTrue(scan.isFinishing());

        // A scan finishes the scan screen and starts ClaimActivity; starting the claim posts the
        // code and moves on to the success screen.
        final Intent claimIntent = Screens.next(scan);
        assertEquals(ClaimActivity.class.getName(), claimIntent.getComponent().getClassName());
        final Activity claim = Screens.start(claimIntent);
        assertTrue(stub.server.log().contains("POST /v15/codes/WELCOME5/claims"));
        final Intent successIntent = Screens.next(claim);
        assertEquals(ClaimSuccessActivity.class.getName(),
                successIntent.getComponent().getClassName());

        final Activity success = Screens.start(successIntent);
        Screens.show(success, "claim-success");
        assertTrue(Screens.texts(success).contains("$5 added!"));
        assertTrue(Screens.texts(success).contains("Welcome! Your $5 credit is ready."));
        assertEquals(View.VISIBLE,
                success.findViewById(R.id.levelup_claim_success_sharing_section).getVisibility());
        success.findViewById(R.id.levelup_claim_success_email_share).performClick();
        assertEquals(Intent.ACTION_SENDTO, Screens.next(success).getAction());
        success.findViewById(R.id.levelup_claim_success_twitter_share).performClick();
        assertEquals("twitter.com", Screens.next(success).getData().getHost());
        // The share buttons add no claim, so the user still has exactly one.
        assertEquals(1, stub.claims.of(userId).size());
    }

    @Test
    public void unknownCodeShowsTheFailureScreenWithTheServersError() throws Exception {
        final Activity scan = DrawerEntries.open(R.string.levelup_navigation_label_scan);
        // The stub server does not know NOPE42, so the claim fails.
        showCode(scan, "NOPE42");

        final Activity claim = Screens.start(Screens.next(scan));
        final Intent failureIntent = Screens.next(claim);
        assertEquals(ClaimFailureActivity.class.getName(),
                failureIntent.getComponent().getClassName());
        Screens.start(failureIntent);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("The code NOPE42 is not valid.",
                shadowOf(dialog).getMessage().toString());
        assertTrue(stub.claims.of(userId).isEmpty());
    }

    @Test
    public void withoutACameraTheErrorDialogShowsAndClosingItLeaves() throws Exception {
        // With no camera registered, the screen shows CameraBasicDialogFragment, found by its
        // class name used as the tag.
        ShadowCamera.clearCameraInfo();
        final Activity scan = DrawerEntries.open(R.string.levelup_navigation_label_scan);
        final DialogFragment dialog = (DialogFragment) ((FragmentActivity) scan)
                .getSupportFragmentManager().findFragmentByTag(
                        ScanActivity.CameraBasicDialogFragment.class.getName());
        assertTrue(dialog.getDialog().isShowing());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(scan.isFinishing());
    }

    /** Holds a QR code of {@code text} before the camera until the scan screen reads it. */
    private static void showCode(final Activity scan, final String text) throws Exception {
        // The camera is a private field of AbstractScanFragment, read by reflection from the
        // fragment in levelup_scan_fragment; the field is null until the fragment has opened the
        // camera.
        final Fragment fragment = ((FragmentActivity) scan).getSupportFragmentManager()
                .findFragmentById(R.id.levelup_scan_fragment);
        final Field field = AbstractScanFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        final Camera camera = (Camera) field.get(fragment);
        assertNotNull(camera);

        // The frame is built at the camera's preview size. At most five frames are delivered,
        // stopping once the scan screen finishes; a settle after each lets the decoding and claim
        // work run.
        final byte[] frame = frame(camera.getParameters().getPreviewSize(), text);
        for (int i = 0; i < 5 && !scan.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Screens.settle();
        }
    }

    /** @return an NV21 preview frame whose luminance shows the QR code of {@code text}. */
    private static byte[] frame(final Camera.Size size, final String text) throws Exception {
        // The code is a centered square on the preview's shorter side: for a 640 by 480 preview,
        // side is 480, left is (640 - 480) / 2 = 80 and top is 0.
        final int side = Math.min(size.width, size.height);
        final BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds one luminance byte per pixel, followed by width * height / 2 bytes of
        // interleaved chroma, so a 640 by 480 frame needs 460800 bytes.
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        final int left = (size.width - side) / 2;
        final int top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels inside the square that are set in the matrix are black (0); all others
                // are white (255).
                final boolean dark = x >= left && x < left + side && y >= top && y < top + side
                        && code.get(x - left, y - top);
                frame[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        // Chroma bytes of 128 carry no color, leaving a gray-scale image.
        for (int i = size.width * size.height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }
}

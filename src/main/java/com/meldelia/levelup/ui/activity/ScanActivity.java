package com.meldelia.levelup.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.meldelia.levelup.app.scan.ui.feedback.ScanFeedback;
import com.meldelia.levelup.app.scan.ui.fragment.AbstractScanFragment;
import com.meldelia.levelup.core.storage.provider.ScanUriBuilder;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ActivityIntents;

/**
 * Scans a QR code or barcode.
 */
public class ScanActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelup_activity_scan);

        setTitle(R.string.levelup_title_scan);
    }

    /**
     * Dialog shown when the camera can't be opened.
     */
    public static final class CameraBasicDialogFragment extends DialogFragment {

        @Override
        public final Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.levelup_error_dialog_msg_camera_framework_bug);

            // The OK button has no listener of its own; pressing it only dismisses the dialog,
            // which reaches onDismiss.
            builder.setPositiveButton(R.string.levelup_generic_ok, null);

            return builder.create();
        }

        @Override
        public final void onDismiss(final DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            // Any dismissal, by OK or otherwise, calls finish, so the scan screen does not stay
            // open without a camera.
            getActivity().finish();
        }
    }

    /**
     * Scan preview that saves the scan result and opens the claim screen.
     */
    public static class ScanFragment extends AbstractScanFragment {

        /**
         * Feedback for an individual scan.
         */
        private ScanFeedback scanFeedback;

        /**
         * Set to true when a scan completes, to prevent further callbacks until
         * we should receive another from resuming scans.
         */
        private boolean scanHandled;

        @Override
        public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.levelup_fragment_scan,
                    container, false);
        }

        @Override
        public final void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The application context is passed, so ScanFeedback holds no reference to the hosting
            // activity.
            scanFeedback = new ScanFeedback(getActivity().getApplicationContext());
        }

        @Override
        public final void onDestroyView() {
            super.onDestroyView();
            // Releases the media player once and drops scanFeedback. onScanResult reads
            // scanFeedback without a null check, so it relies on results arriving only while
            // scanFeedback is set.
            if (null != scanFeedback) {
                if (null != scanFeedback.mediaPlayer) {
                    scanFeedback.mediaPlayer.release();
                }
                scanFeedback = null;
            }
        }

        @Override
        public final FrameLayout getPreviewContainer() {
            return (FrameLayout) getView().findViewById(R.id.levelup_fragment_content);
        }

        @Override
        public final void onScanResult(final Result scanResult) {
            // Only the first result is acted on. Nothing here clears scanHandled, so later
            // callbacks are ignored.
            if (!scanHandled) {
                scanHandled = true;
                final ScanFeedback feedback = scanFeedback;

                // Play the sound only when the ringer is in normal mode.
                if (null != feedback.mediaPlayer
                        && AudioManager.RINGER_MODE_NORMAL == feedback.audioManager.getRingerMode()) {
                    feedback.mediaPlayer.start();
                }

                // Vibrate unless the ringer is silent.
                if (null != feedback.vibrator) {
                    // Ringer modes: normal gives sound and vibration, vibrate gives vibration
                    // only, and silent gives neither.
                    final int ringerMode = feedback.audioManager.getRingerMode();
                    if (AudioManager.RINGER_MODE_NORMAL == ringerMode
                            || AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
                        // Vibrates for 200 milliseconds.
                        feedback.vibrator.vibrate(200L);
                    }
                }

                final String data = ResultParser.parseResult(scanResult).getDisplayResult().toString();

                // Save the scan.
                getActivity().getContentResolver().insert(
                        ScanUriBuilder.getScansUri(getActivity()),
                        ScanUriBuilder.buildScanValues(data));

                // Start the claim activity with the scan result populated.
                startActivity(ActivityIntents.getActivityIntent(getActivity(), R.string.levelup_activity_claim));

                // Finishing removes the scanner from the back stack.
                getActivity().finish();
            }
        }

        @Override
        public final void onCameraUnavailable() {
            // If the fragment isn't already showing, show an error dialog
            // fragment explaining that we couldn't load the rear camera
            // preview.
            if (null == getFragmentManager().findFragmentByTag(CameraBasicDialogFragment.class.getName())) {
                // The check by tag keeps repeated camera failures from stacking several dialogs.
                // This runs while the camera load is delivered, when commit() is refused.
                getFragmentManager().beginTransaction().add(new CameraBasicDialogFragment(),
                        CameraBasicDialogFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }
}

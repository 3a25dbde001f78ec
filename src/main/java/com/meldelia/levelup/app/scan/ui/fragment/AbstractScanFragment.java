package com.meldelia.levelup.app.scan.ui.fragment;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.meldelia.levelup.app.scan.ui.loader.CameraLoader;
import com.meldelia.levelup.app.scan.ui.loader.ScanResultLoader;
import com.meldelia.levelup.app.scan.ui.widget.CameraPreview;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.BuildVersions;

/**
 * Provides support for scanning codes with the camera.
 */
public abstract class AbstractScanFragment extends Fragment {

    /**
     * Handler that starts the scan loader when a preview frame arrives.
     */
    private Handler mHandler;

    /**
     * Provides the camera.
     */
    private Camera mCamera;

    /**
     * Provides camera preview to the screen.
     */
    private CameraPreview mCameraPreview;

    /**
     * Loads the camera.
     */
    private final class CameraLoaderCallbacks implements LoaderManager.LoaderCallbacks<Camera> {

        private CameraLoaderCallbacks() {
        }

        /**
         * Runs when the camera load finishes. A null camera means none could be opened, and it
         * goes to onCameraUnavailable() instead.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onLoadFinished(@NonNull final android.support.v4.content.Loader<Camera> pLoader,
                @Nullable final Camera pResult) {
            // A second camera may arrive only after a reset callback has cleared mCamera.
            // Otherwise this fails at once.
            if (mCamera != null) {
                throw new IllegalStateException();
            }

            mCamera = pResult;

            if (mCamera != null) {
                final Display display = ((WindowManager) getActivity().getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();

                // Each case equals (90 - display degrees + 360) % 360. For example, ROTATION_270
                // gives (90 - 270 + 360) % 360 = 180. An unknown rotation falls back to 0.
                switch (display.getRotation()) {
                    case Surface.ROTATION_180:
                        mCamera.setDisplayOrientation(270);
                        break;
                    case Surface.ROTATION_90:
                        mCamera.setDisplayOrientation(0);
                        break;
                    case Surface.ROTATION_270:
                        mCamera.setDisplayOrientation(180);
                        break;
                    case Surface.ROTATION_0:
                        mCamera.setDisplayOrientation(90);
                        break;
                    default:
                        mCamera.setDisplayOrientation(0);
                }

                // mCameraPreview is assigned in onViewCreated and must already be set when a
                // camera is delivered.
                mCameraPreview.setCamera(mCamera);

                // Without setting preview callbacks, onPreviewFrame will not be relayed.
                final Parameters params = mCamera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_OFF);

                if (BuildVersions.isAtLeastIceCreamSandwich()) {
                    params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCamera.setParameters(params);
                // Every preview frame posts message 0, so mHandler asks for the scan loader once
                // per frame.
                mCamera.setPreviewCallback(new PreviewFrameCallback());
            } else {
                onCameraUnavailable();
            }
        }

        @Override
        public android.support.v4.content.Loader<Camera> onCreateLoader(final int pId, @Nullable final Bundle pArgs) {
            return new CameraLoader(getActivity().getApplicationContext());
        }

        @Override
        public void onLoaderReset(@NonNull final android.support.v4.content.Loader<Camera> pLoader) {
            // Queued frame messages are dropped first. A late one would start the scan loader,
            // which is built around mCamera, after the camera is gone.
            mHandler.removeMessages(0);
            if (mCamera != null) {
                mCameraPreview.setCamera(null);
                mCamera = null;
            }
        }
    }

    /**
     * Loads the scan result.
     */
    private final class ScanResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * Delivers the scan result through a handler.
         */
        private final Handler mResultHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message pMessage) {
                // Results that arrive while isResumed() is false are consumed and dropped.
                if (isResumed()) {
                    onScanResult((Result) pMessage.obj);
                }
                return true;
            }
        });

        private ScanResultLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(@NonNull final android.support.v4.content.Loader<Result> pLoader,
                @Nullable final Result pResult) {
            // Posting defers onScanResult to a later message rather than calling it from inside
            // this callback.
            mResultHandler.sendMessage(mResultHandler.obtainMessage(0, pResult));
        }

        @Override
        public android.support.v4.content.Loader<Result> onCreateLoader(final int pId, @Nullable final Bundle pArgs) {
            // This loader is created only from a frame message, so mCamera is normally set. The
            // reset callbacks are what clear it.
            return new ScanResultLoader(getActivity().getApplicationContext(), ArgumentUtils.checkNotNull(
                    mCamera));
        }

        @Override
        public void onLoaderReset(@NonNull final android.support.v4.content.Loader<Result> pLoader) {
            // This is the same teardown as the camera loader's reset, so either reset leaves no
            // camera and no pending frames.
            mHandler.removeMessages(0);
            if (mCamera != null) {
                mCameraPreview.setCamera(null);
                mCamera = null;
            }
        }
    }

    /**
     * Notifies the handler of each preview frame.
     */
    private final class PreviewFrameCallback implements Camera.PreviewCallback {

        private PreviewFrameCallback() {
        }

        @Override
        public void onPreviewFrame(final byte[] pData, final Camera pCamera) {
            // The frame data is ignored. The message only signals that a frame arrived.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Called when the scan has found a code.
     * 
     * @param pResult the code found.
     */
    public abstract void onScanResult(@NonNull Result pResult);

    /**
     * Provides the container in which to put the camera preview.
     * 
     * @return the container in which to place the preview.
     */
    @NonNull
    public abstract FrameLayout getPreviewContainer();

    @Override
    public final void onCreate(@Nullable final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // Created here so it exists before any camera or frame callback can post to it. It handles
        // messages on the thread that creates it.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull final Message pMessage) {
                if (pMessage.what == 0) {
                    // Runs once per preview frame, always with loader id 1, the same id passed to
                    // destroyLoader in onPause().
                    getLoaderManager().initLoader(1, null, new ScanResultLoaderCallbacks());
                }
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull final View pView, @Nullable final Bundle pSavedInstanceState) {
        super.onViewCreated(pView, pSavedInstanceState);

        mCameraPreview = new CameraPreview(getActivity());
        getPreviewContainer().addView(mCameraPreview);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Id 0 is the camera loader. Id 1 is the scan-result loader started from mHandler.
        getLoaderManager().initLoader(0, null, new CameraLoaderCallbacks());
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pending frames are dropped first, so none asks for loader 1 after the calls below.
        mHandler.removeMessages(0);

        // Id 1 comes before id 0 because the scan-result loader was built with the camera from
        // loader 0.
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(0);
    }

    /**
     * Called when the device's camera is not available.
     */
    public abstract void onCameraUnavailable();
}

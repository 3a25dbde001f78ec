package com.meldelia.levelup.app.scan.ui.widget;

import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview. The preview runs while both a camera is set and the surface exists.
 */
@SuppressWarnings("deprecation")
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The camera shown; null when none.
     */
    @Nullable
    private Camera mCamera;

    /**
     * True while the surface exists.
     */
    private boolean mSurfaceReady;

    /**
     * @param context the activity's context.
     */
    public CameraPreview(@NonNull final Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Shows a camera's preview, or stops showing one.
     *
     * @param camera the camera, or null to stop.
     */
    public void setCamera(@Nullable final Camera camera) {
        if (null != mCamera) {
            mCamera.stopPreview();
        }

        mCamera = camera;
        startPreview();
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
            final int height) {
        if (null != mCamera) {
            mCamera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        mSurfaceReady = false;
        if (null != mCamera) {
            mCamera.stopPreview();
        }
    }

    private void startPreview() {
        if (null == mCamera || !mSurfaceReady) {
            return;
        }

        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (final IOException e) {
            // No preview on this surface; the frames still arrive once it is recreated.
        }
    }
}

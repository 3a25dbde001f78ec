package com.meldelia.levelup.app.scan.ui.loader;

import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Opens the back camera, or the first camera when there is no back one, off the main thread.
 * Delivers null when no camera can be opened. The camera is released when the loader is reset.
 */
@SuppressWarnings("deprecation")
public final class CameraLoader extends AsyncTaskLoader<Camera> {

    /**
     * The delivered camera; null until delivered or when none could be opened.
     */
    @Nullable
    private Camera mCamera;

    /**
     * @param context the context.
     */
    public CameraLoader(@NonNull final Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Camera loadInBackground() {
        final int count = Camera.getNumberOfCameras();
        if (0 == count) {
            return null;
        }

        int cameraId = 0;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (Camera.CameraInfo.CAMERA_FACING_BACK == info.facing) {
                cameraId = i;
                break;
            }
        }

        try {
            // Opened on a thread without a looper, so the camera's callbacks run on the main
            // thread.
            return Camera.open(cameraId);
        } catch (final RuntimeException e) {
            // The camera is in use by another app or disabled.
            return null;
        }
    }

    @Override
    public void deliverResult(@Nullable final Camera camera) {
        if (isReset()) {
            release(camera);
            return;
        }

        if (mCamera != camera) {
            release(mCamera);
        }
        mCamera = camera;
        super.deliverResult(camera);
    }

    @Override
    protected void onStartLoading() {
        if (null != mCamera) {
            deliverResult(mCamera);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onCanceled(@Nullable final Camera camera) {
        release(camera);
    }

    @Override
    protected void onReset() {
        cancelLoad();
        release(mCamera);
        mCamera = null;
    }

    private static void release(@Nullable final Camera camera) {
        if (null != camera) {
            camera.release();
        }
    }
}

package com.meldelia.levelup.app.scan.ui.loader;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes a code from the camera's preview frames. It asks the camera for one frame at a time,
 * decodes its luminance (the Y plane of the NV21 frame) off the main thread, and asks for the next
 * frame until one holds a code, which it delivers.
 */
@SuppressWarnings("deprecation")
public final class ScanResultLoader extends Loader<Result> {

    /**
     * The camera whose frames are decoded.
     */
    @NonNull
    private final Camera mCamera;

    /**
     * Posts decoded results back to the main thread.
     */
    @NonNull
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the frames asked for.
     */
    @NonNull
    private final Camera.PreviewCallback mFrameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            onFrame(data);
        }
    };

    /**
     * The decoded code; null until found.
     */
    @Nullable
    private Result mResult;

    /**
     * True while a frame is being decoded.
     */
    private boolean mDecoding;

    /**
     * @param context the context.
     * @param camera the open camera.
     */
    public ScanResultLoader(@NonNull final Context context, @NonNull final Camera camera) {
        super(context);
        mCamera = camera;
    }

    @Override
    protected void onStartLoading() {
        if (null != mResult) {
            deliverResult(mResult);
        } else if (!mDecoding) {
            requestFrame();
        }
    }

    @Override
    protected void onStopLoading() {
        try {
            mCamera.setPreviewCallback(null);
        } catch (final RuntimeException e) {
            // The camera was already released: it sends no more frames.
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mResult = null;
    }

    /**
     * Asks the camera for its next preview frame.
     */
    private void requestFrame() {
        mCamera.setOneShotPreviewCallback(mFrameCallback);
    }

    /**
     * Decodes a frame in the background.
     *
     * @param data the NV21 frame.
     */
    private void onFrame(@Nullable final byte[] data) {
        if (!isStarted() || mDecoding || null != mResult || null == data) {
            return;
        }

        final Camera.Size size = mCamera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecoding = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, width, height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(result);
                    }
                });
            }
        });
    }

    /**
     * Delivers a code, or asks for another frame.
     *
     * @param result the code, or null if the frame held none.
     */
    private void onDecoded(@Nullable final Result result) {
        mDecoding = false;
        if (!isStarted()) {
            return;
        }

        if (null != result) {
            mResult = result;
            deliverResult(result);
        } else {
            requestFrame();
        }
    }

    /**
     * @param data the NV21 frame.
     * @param width the frame's width.
     * @param height the frame's height.
     * @return the code in the frame, or null.
     */
    @Nullable
    static Result decode(@NonNull final byte[] data, final int width, final int height) {
        if (data.length < width * height) {
            return null;
        }

        final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
        try {
            return new MultiFormatReader().decode(bitmap);
        } catch (final ReaderException e) {
            return null;
        }
    }
}

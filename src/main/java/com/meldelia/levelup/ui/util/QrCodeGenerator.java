package com.meldelia.levelup.ui.util;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;
import com.meldelia.levelup.core.ui.view.BarcodeEncoder;

/**
 * A {@link BarcodeEncoder} that produces a QR Code.
 */
public final class QrCodeGenerator implements BarcodeEncoder {

    @Override
    public final EncodedBitmap encode(final String barcodeText) {
        try {
            final com.google.zxing.MultiFormatWriter qrCodeWriter = new com.google.zxing.MultiFormatWriter();

            final com.google.zxing.qrcode.encoder.QRCode qrCode = com.google.zxing.qrcode.encoder.Encoder
                    .encode(barcodeText, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L);
            final int encodeWidth = qrCode.getMatrix().getHeight();
            final int encodeHeight = qrCode.getMatrix().getWidth();
            final BitMatrix byteMatrix = qrCodeWriter.encode(barcodeText,
                    com.google.zxing.BarcodeFormat.QR_CODE,
                    encodeWidth,
                    encodeHeight,
                    null);

            // Get input/output dimensions.
            final int inputWidth = byteMatrix.getWidth();
            final int inputHeight = byteMatrix.getHeight();
            // Output keeps the matrix size, one bitmap pixel per cell. No scaling is done here.
            final int outputWidth = inputWidth;
            final int outputHeight = inputHeight;

            // Compute output data.
            final int onColor = 0xff000000;
            final int offColor = 0xffffffff;
            final int[] outputData = new int[outputWidth * outputHeight];

            // Each cell (x, y) is written to index total - 1 - (y * width + x), which turns the
            // image by 180 degrees. In a 21x21 matrix, cell (0, 0) lands at 440 and cell (20, 20)
            // at 0.
            for (int inputY = 0, outputOffset = 0; inputY < inputHeight; inputY++, outputOffset += outputWidth) {
                for (int inputX = 0; inputX < inputWidth; inputX++) {
                    if (byteMatrix.get(inputX, inputY)) {
                        // Rotate the data by 180 degrees.
                        outputData[outputHeight * outputWidth - 1 - (outputOffset + inputX)] = onColor;
                    } else {
                        // Rotate the data by 180 degrees.
                        outputData[outputHeight * outputWidth - 1 - (outputOffset + inputX)] = offColor;
                    }
                }
            }

            /*
             * Measure the run of set pixels that starts at the top-left set pixel; zero if the
             * run reaches the right edge.
             */
            // Determine which pixel to start checking.
            final int[] topLeftOnBit = byteMatrix.getTopLeftOnBit();
            final int topLeftClearStartingPoint = topLeftOnBit[0];
            final int clearYStart = topLeftOnBit[1];
            int quietZoneRight = 0;
            // Scans rightward along the row of the top-left set cell. The result is the length of
            // the set run that starts there.
            for (int x = topLeftClearStartingPoint; x < inputWidth; x++) {
                if (!byteMatrix.get(x, clearYStart)) {
                    quietZoneRight = x - topLeftClearStartingPoint;
                    break;
                }
            }

            // RGB_565 has no alpha channel, so both colors are stored opaque.
            final Bitmap image = Bitmap.createBitmap(outputData, outputWidth, outputHeight,
                    Bitmap.Config.RGB_565);
            // Leave the bitmap without a density so that it is not scaled.
            image.setDensity(0);

            return new EncodedBitmap(image, quietZoneRight, topLeftClearStartingPoint);
        } catch (final com.google.zxing.WriterException e) {
            // Encoding failures are rethrown unchecked, so encode never returns null.
            throw new RuntimeException(e);
        }
    }

}

/*
 * Turns an Android Bitmap into the byte stream a Star printer prints as an image. The constructor
 * scales the picture to at most maxWidth and copies its pixels into a flat array.
 * getImageRasterDataForPrinting then thresholds those pixels, optionally with dithering, and packs
 * each row into bytes. The pixel array is never modified, so the data can be produced repeatedly,
 * with or without the raster mode frame, and each call starts from the original pixels.
 */
package com.garbevia.bestring.printutils.star;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.garbevia.bestring.printutils.exceptions.RasterIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Converts a Bitmap into Star graphic mode raster commands: one "b n1 n2 d1...dk" command per
 * line, one bit per pixel with the most significant bit leftmost.
 */
public class StarPrinterRasterBitmap {

    private static final String TAG = StarPrinterRasterBitmap.class.getName();

    private static final byte[] ENTER_RASTER_MODE = {0x1b, 0x2a, 0x72, 0x41};
    private static final byte[] QUIT_RASTER_MODE = {0x1b, 0x2a, 0x72, 0x42};
    private static final int TRANSFER_RASTER_DATA = 0x62;

    private final boolean mDithering;
    private int mWidth;
    private int mHeight;
    /**
     * Row-major ARGB copy of the scaled image, with pixel (x, y) stored at index mWidth * y + x.
     */
    private int[] pixels;

    /**
     * Images wider than maxWidth are scaled down with the aspect ratio kept; narrower images are
     * never scaled up. With dithering, grey levels are spread over neighbouring dots
     * (Floyd-Steinberg) instead of being cut at the threshold.
     */
    public StarPrinterRasterBitmap(Bitmap picture, boolean dithering, int maxWidth) {
        mDithering = dithering;
        Bitmap bm = picture;
        if (picture.getWidth() > maxWidth) {
            // Multiplying before dividing keeps the integer result close: a 1000x600 picture with
            // maxWidth 576 gives 576 * 600 / 1000 = 345 rows, with 345.6 truncated.
            int newHeight = maxWidth * picture.getHeight();
            newHeight /= picture.getWidth();
            // Passing false disables bilinear filtering, so the scaling picks nearest pixels and
            // keeps edges hard.
            bm = Bitmap.createScaledBitmap(picture, maxWidth, newHeight, false);
        }
        mHeight = bm.getHeight();
        mWidth = bm.getWidth();
        pixels = new int[mWidth * mHeight];
        for (int y = 0; y < mHeight; y++)
            for (int x = 0; x < mWidth; x++)
                pixels[mWidth * y + x] = bm.getPixel(x, y);
    }

    /**
     * With withRasterMode the lines are framed by the enter and quit raster mode commands, so the
     * result can be sent on its own and followed by line mode commands such as a cut.
     */
    public byte[] getImageRasterDataForPrinting(boolean withRasterMode) throws RasterIOException {
        // Rounds up so the last byte is padded with white dots.
        int widthInBytes = mWidth / 8;
        // For example, a width of 576 gives 72 bytes and a width of 577 gives 73.
        if (mWidth % 8 != 0) widthInBytes++;

        // Recomputed on every call from pixels, so dithering never alters the stored image.
        boolean[] dots = darkDots();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] line = new byte[widthInBytes];
        try {
            if (withRasterMode) {
                stream.write(ENTER_RASTER_MODE);
            }
            for (int y = 0; y < mHeight; y++) {
                for (int x = 0; x < widthInBytes; x++) {
                    byte constructedByte = 0;
                    for (int j = 0; j < 8; j++) {
                        int pos = x * 8 + j;
                        // Each bit is shifted in before it is set, so after eight rounds the
                        // group's first pixel sits in the top bit; dark, light, dark followed by
                        // five light pixels gives 0xA0.
                        constructedByte = (byte) (constructedByte << 1);
                        // pos passes mWidth only in the padded last byte, where the bits stay 0
                        // and print nothing.
                        if (pos < mWidth && dots[mWidth * y + pos]) {
                            constructedByte = (byte) (constructedByte | 0x01);
                        }
                    }
                    line[x] = constructedByte;
                }
                stream.write(TRANSFER_RASTER_DATA);
                // Byte count as a low byte then a high byte: 72 gives 72, 0 and 300 gives 44, 1.
                stream.write(widthInBytes % 256);
                stream.write(widthInBytes / 256);
                stream.write(line);
            }
            if (withRasterMode) {
                stream.write(QUIT_RASTER_MODE);
            }
        } catch (IOException e) {
            // write(byte[]) is inherited from OutputStream and declares IOException, so the
            // language requires this catch even though the stream only writes to memory.
            Log.e(TAG, "Unable to write to stream", e);
            throw new RasterIOException(e);
        }
        return stream.toByteArray();
    }

    /**
     * A dot is printed where the unweighted mean of the RGB channels is below 127, the same
     * threshold as the Seiko raster.
     */
    private boolean[] darkDots() {
        int[] brightness = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Alpha is ignored, so a fully transparent pixel with RGB 0 counts as black and
            // prints.
            brightness[i] = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
        }
        boolean[] dots = new boolean[pixels.length];
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int i = mWidth * y + x;
                // The test uses brightness as already shifted by error from earlier pixels, which
                // is what turns flat grey into a dot pattern.
                dots[i] = brightness[i] < 127;
                if (mDithering) {
                    // error is what remains after choosing black (0) or white (255): a pixel of
                    // 100 printed white passes on -155, and one of 200 printed white passes on
                    // -55.
                    int error = brightness[i] - (dots[i] ? 0 : 255);
                    // The weights of 7, 3, 5 and 1 sixteenths go right, down-left, down and
                    // down-right, only to pixels not yet visited, and each division truncates
                    // toward zero; an error of 100 spreads as 43, 18, 31 and 6.
                    if (x + 1 < mWidth) brightness[i + 1] += error * 7 / 16;
                    if (y + 1 < mHeight) {
                        if (x > 0) brightness[i + mWidth - 1] += error * 3 / 16;
                        brightness[i + mWidth] += error * 5 / 16;
                        if (x + 1 < mWidth) brightness[i + mWidth + 1] += error / 16;
                    }
                }
            }
        }
        return dots;
    }
}

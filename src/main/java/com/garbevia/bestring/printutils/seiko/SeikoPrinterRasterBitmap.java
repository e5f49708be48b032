/*
 * Turns an Android bitmap into 1-bit printer raster data. The constructor copies the picture's
 * ARGB pixels into a row-major array, shrinking it first if it is wider than the limit; both
 * raster methods then read that array, mark each pixel whose average RGB is below 127 as a printed
 * dot, and pack eight pixels per byte, most significant bit first. getImageRasterDataForPrinting
 * splits rows into header-prefixed blocks that stay within 16 KB and caches the list, while
 * getImageRasterDataForCUPS puts all rows behind one header and appends the cut bytes.
 */
package com.garbevia.bestring.printutils.seiko;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.garbevia.bestring.printutils.exceptions.RasterIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SeikoPrinterRasterBitmap {

    /**
     * A block, header included, is closed before the next row would push it past this many bytes.
     */
    private static final int MAX_16_KB = 16384;

    /**
     * Header length: four fixed bytes, then width in bytes and row count, each written low byte
     * then high byte.
     */
    private static final int RASTER_COMMAND_HEADER = 8;

    private static final String TAG = SeikoPrinterRasterBitmap.class.getName();

    /**
     * Appended only by getImageRasterDataForCUPS, after the raster rows.
     */
    private static final byte[] CUT_PAPER_COMMAND = {0x1d, 0x56, 0x42, 0x00};

    private int mWidth;
    private int mHeight;
    /**
     * ARGB values indexed by pixelIndex, filled once by the constructor or scaleImage.
     */
    private int[] pixels;
    /**
     * Cache for getImageRasterDataForPrinting; stays null until that method completes once.
     */
    private ArrayList<byte[]> imageData = null;

    /**
     * Images no wider than maxWidth are copied at their own size and never enlarged; wider ones go
     * through scaleImage, which sets the same fields.
     */
    public SeikoPrinterRasterBitmap(Bitmap picture, int maxWidth) {
        if (picture.getWidth() > maxWidth) {
            scaleImage(picture, maxWidth);
        } else {
            mHeight = picture.getHeight();
            mWidth = picture.getWidth();
            pixels = new int[mWidth * mHeight];
            for (int y = 0; y < mHeight; y++)
                for (int x = 0; x < mWidth; x++)
                    pixels[pixelIndex(x, y)] = picture.getPixel(x, y);
        }
    }

    /**
     * Plain mean of the three channels, 0 to 255; alpha is ignored, so a fully transparent pixel
     * with dark RGB still counts as dark.
     */
    private int pixelBrightness(int red, int green, int blue) {
        int brightness = (red + green + blue) / 3;
        return brightness;
    }

    /**
     * Row-major index; relies on mWidth being set, which is why the constructor and scaleImage
     * assign it before filling pixels.
     */
    private int pixelIndex(int x, int y) {
        return mWidth * y + x;
    }

    /**
     * Height keeps the aspect ratio with integer division, multiplying first: an 800x1200 picture
     * scaled to 576 wide gets 576*1200/800 = 864 rows.
     */
    private void scaleImage(Bitmap picture, int newWidth) {
        int oldWidth = picture.getWidth();
        int oldHeight = picture.getHeight();
        int newHeight = newWidth * oldHeight;
        newHeight /= oldWidth;

        // With filter false the scaled pixels are sampled without bilinear blending.
        Bitmap bm = Bitmap.createScaledBitmap(picture, newWidth, newHeight, false);

        mHeight = bm.getHeight();
        mWidth = bm.getWidth();
        pixels = new int[mWidth * mHeight];
        for (int y = 0; y < mHeight; y++)
            for (int x = 0; x < mWidth; x++)
                pixels[pixelIndex(x, y)] = bm.getPixel(x, y);
    }

    /**
     * Later calls return the same cached list without rebuilding it; a zero-height image yields an
     * empty list. SeikoPrinterUtils.print sends these blocks one by one.
     */
    ArrayList<byte[]> getImageRasterDataForPrinting() throws RasterIOException {
        if (imageData != null) return imageData;

        // Rounds the width up to whole bytes: 576 pixels give 72 bytes, 10 pixels give 2 with the
        // last six bits left at zero.
        int widthInBytes = mWidth / 8;
        if (mWidth % 8 != 0) widthInBytes++;

        ArrayList<byte[]> finalList = new ArrayList<>();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] constructedBytes = new byte[widthInBytes];
        // Bytes 6 and 7, the row count, are filled per block just before it is emitted.
        byte[] header = new byte[RASTER_COMMAND_HEADER];
        {
            header[0] = 0x1d;
            header[1] = 0x76;
            header[2] = 0x30;
            header[3] = 0x00;
            header[4] = (byte) (widthInBytes % 256);
            header[5] = (byte) (widthInBytes / 256);
        }
        for (int y = 0; y < mHeight; y++) {
            int pos = 0;
            for (int x = 0; x < widthInBytes; x++) {
                byte constructedByte = 0;
                // Shifting before setting the bit means that after eight steps the first pixel of
                // the group sits in the top bit.
                for (int j = 0; j < 8; j++) {
                    constructedByte = (byte) (constructedByte << 1);
                    // Positions past the image width stay 0, padding the last byte of each row
                    // with blank dots.
                    if (pos < mWidth) {
                        int pixel = pixels[pixelIndex(pos, y)];
                        int brightness = pixelBrightness(Color.red(pixel), Color.green(pixel), Color.blue(pixel));

                        // Dark pixels become 1 bits; brightness 127 and above stays blank.
                        if (brightness < 127) {
                            constructedByte = (byte) (constructedByte | 0x01);
                        }
                    }
                    pos++;
                }
                constructedBytes[x] = constructedByte;
            }
            try {
                stream.write(constructedBytes.clone());
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }
            // Emits the block once one more row could overflow it. With 72 bytes per row this
            // first holds after 227 rows: 227*72 + 8 + 72 = 16424 > 16384, so that block carries
            // 227 rows and 16352 bytes in all.
            if (stream.size() + RASTER_COMMAND_HEADER + constructedBytes.length > MAX_16_KB) {
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();

                // Row count of this block, derived from the buffered byte count divided by the row
                // width.
                int lineLength = stream.size() / constructedBytes.length;
                header[6] = (byte) (lineLength % 256);
                header[7] = (byte) (lineLength / 256);

                try {
                    stream2.write(header);
                    stream2.write(stream.toByteArray());
                    finalList.add(stream2.toByteArray());
                    stream2.reset();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to write to stream", e);
                    throw new RasterIOException(e);
                } finally {
                    try {
                        stream.flush();
                        stream.close();
                        stream2.flush();
                        stream2.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to close stream", e);
                    }
                }
                // Empties the row buffer so the next block starts fresh; the header array is
                // reused and only its row count changes.
                stream.reset();
            }
        }

        // Emits the leftover rows that did not fill a block; skipped when the last block ended
        // exactly on the final row or the image has no rows.
        if (stream.size() > 0) {
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();

            int lineLength = stream.size() / constructedBytes.length;
            header[6] = (byte) (lineLength % 256);
            header[7] = (byte) (lineLength / 256);

            try {
                stream2.write(header);
                stream2.write(stream.toByteArray());
                finalList.add(stream2.toByteArray());
                stream2.reset();
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    stream2.flush();
                    stream2.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }
        }

        try {
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Log.e(TAG, "Unable to close stream at the end of raster creation", e);
        }

        // Stored only after every block is built, so an exception above leaves the cache null and
        // a later call rebuilds.
        imageData = finalList;
        return finalList;
    }

    /**
     * Builds one header covering every row, then the rows and the cut bytes, with no 16 KB
     * splitting and no caching. Returns null when the image has no rows, since nothing is emitted
     * then.
     */
    public byte[] getImageRasterDataForCUPS() throws RasterIOException {
        int widthInBytes = mWidth / 8;
        if (mWidth % 8 != 0) widthInBytes++;

        byte[] rasterImage = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] constructedBytes = new byte[widthInBytes];
        byte[] header = new byte[RASTER_COMMAND_HEADER];
        {
            header[0] = 0x1d;
            header[1] = 0x76;
            header[2] = 0x30;
            header[3] = 0x00;
            header[4] = (byte) (widthInBytes % 256);
            header[5] = (byte) (widthInBytes / 256);
        }
        for (int y = 0; y < mHeight; y++) {
            int pos = 0;
            for (int x = 0; x < widthInBytes; x++) {
                byte constructedByte = 0;
                for (int j = 0; j < 8; j++) {
                    constructedByte = (byte) (constructedByte << 1);
                    if (pos < mWidth) {
                        int pixel = pixels[pixelIndex(pos, y)];
                        int brightness = pixelBrightness(Color.red(pixel), Color.green(pixel), Color.blue(pixel));

                        if (brightness < 127) {
                            constructedByte = (byte) (constructedByte | 0x01);
                        }
                    }
                    pos++;
                }
                constructedBytes[x] = constructedByte;
            }
            try {
                stream.write(constructedBytes.clone());
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }
        }

        if (stream.size() > 0) {
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();

            // Equals mHeight here, because all rows stay in one buffer.
            int lineLength = stream.size() / constructedBytes.length;
            header[6] = (byte) (lineLength % 256);
            header[7] = (byte) (lineLength / 256);

            try {
                stream2.write(header);
                stream2.write(stream.toByteArray());
                stream2.write(CUT_PAPER_COMMAND);
                rasterImage = stream2.toByteArray();
                stream2.reset();
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    stream2.flush();
                    stream2.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }
        }

        try {
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Log.e(TAG, "Unable to close stream at the end of raster creation", e);
        }

        return rasterImage;
    }
}

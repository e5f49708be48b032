/*
 * Keeps a list of Graphic objects and redraws them over the preview. A processor sets the image
 * size, clears old graphics and adds new ones, and each of these changes schedules a redraw. List
 * access and onDraw are synchronized on the view, so other threads can update the list while the
 * UI thread draws. Graphics reach the image size through their stored overlay reference in order
 * to scale their coordinates.
 */
package com.garbevia.bestring.qrcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View laid over the camera preview that draws the graphics of the last detection, scaled from
 * camera image coordinates to the view's size.
 */
public class GraphicOverlay extends View {
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;

    /** One item drawn on the overlay, positioned in image coordinates. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** Maps a rectangle in image coordinates to overlay coordinates. */
        protected RectF translateRect(Rect rect) {
            // The scale is the ratio of view size to image size, so a 480-wide image on a
            // 1080-wide view gives 2.25. Until setImageSourceInfo supplies a positive size, the
            // scale is 1 and coordinates are drawn unscaled.
            float scaleX = overlay.imageWidth > 0 ? (float) overlay.getWidth() / overlay.imageWidth : 1;
            float scaleY = overlay.imageHeight > 0 ? (float) overlay.getHeight() / overlay.imageHeight : 1;
            // X and Y are scaled separately, so when the view's aspect ratio differs from the
            // image's, boxes are stretched rather than letterboxed.
            return new RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY);
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size of the upright camera image that graphics' coordinates refer to. */
    public synchronized void setImageSourceInfo(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // Uses postInvalidate rather than invalidate because these methods may be called off the
        // UI thread.
        postInvalidate();
    }

    public synchronized void clear() {
        graphics.clear();
        postInvalidate();
    }

    public synchronized void add(Graphic graphic) {
        graphics.add(graphic);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Graphic graphic : graphics) {
            graphic.draw(canvas);
        }
    }
}

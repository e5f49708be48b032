/*
 * Draws one ML Kit barcode result on a GraphicOverlay. The overlay calls draw from its onDraw, and
 * the graphic maps the barcode's box from image space to view space through translateRect before
 * drawing it.
 */
package com.garbevia.bestring.qrcodescanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.Barcode;

/** Outlines a detected barcode on the overlay and writes its value above the outline. */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private static final float STROKE_WIDTH = 4.0f;
    private static final float TEXT_SIZE = 36.0f;

    private final Barcode barcode;
    /**
     * The paints are configured once in the constructor rather than in draw, which runs on every
     * redraw.
     */
    private final Paint rectPaint = new Paint();
    private final Paint textPaint = new Paint();

    public BarcodeGraphic(GraphicOverlay overlay, Barcode barcode) {
        super(overlay);
        this.barcode = barcode;
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(STROKE_WIDTH);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(TEXT_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a bounding box there is nothing to place, so neither the outline nor the text is
        // drawn.
        if (barcode.getBoundingBox() == null) {
            return;
        }
        RectF rect = translateRect(barcode.getBoundingBox());
        canvas.drawRect(rect, rectPaint);
        if (barcode.getRawValue() != null) {
            // The baseline sits one stroke width above the outline's top edge, so the text lies
            // outside the box; for a barcode near the top of the view it may be drawn partly off
            // screen.
            canvas.drawText(barcode.getRawValue(), rect.left, rect.top - STROKE_WIDTH, textPaint);
        }
    }
}

/*
 * Collects every touch gesture into a single Path, which onDraw strokes in black with round joins
 * and caps. The empty flag becomes false only on a finger down and becomes true again only through
 * clear. getBitmap draws the whole view into a new bitmap, so it has to be called after layout.
 */
package com.garbevia.bestring.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/** Signature pad: draws the strokes made with a finger and hands them out as a bitmap. */
public class SignatureView extends View {
    private static final float STROKE_WIDTH_DP = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path for all strokes. Each finger down starts a new sub-path with moveTo, so separate
     * strokes are not joined by a line.
     */
    private final Path path = new Path();
    /**
     * isEmpty reports this flag, not the path's contents, so clear is the only way back to true.
     */
    private boolean empty = true;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A stroke width of 3 dp becomes 3 × density pixels, for example 6 px at density 2.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what keeps the later move and up events of the same
        // gesture coming to this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                // A tap leaves a dot.
                path.lineTo(event.getX(), event.getY());
                empty = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move event can batch several finger positions. Adding the historical ones
                // first keeps a fast stroke curved rather than cut into straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as ACTION_CANCEL, add nothing and are not consumed.
                return false;
        }
        invalidate();
        return true;
    }

    /** The pad as shown: its background with the strokes on it. */
    public Bitmap getBitmap() {
        // Uses the current width and height, so the view has to be laid out: createBitmap throws
        // on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        // Clears the strokes and the empty flag together, then redraws so the pad shows blank.
        path.reset();
        empty = true;
        invalidate();
    }
}

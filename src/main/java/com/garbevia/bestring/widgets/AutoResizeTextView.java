/*
 * Recomputes the text size whenever the view's size, its text or its requested size changes, by
 * shrinking one pixel at a time from maxTextSize until a StaticLayout of the text fits. The
 * override of setTextSize records the new maximum. resizeText calls super.setTextSize instead, so
 * a shrunken size never replaces the maximum and never causes another resize.
 */
package com.garbevia.bestring.widgets;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shrinks its text, down to 8sp, until it fits inside the view. The size set in the
 * layout or with setTextSize is the largest one used.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * Largest size in pixels, as getTextSize reports it. It stays 0 while TextView's own
     * constructor runs, because this field is only assigned after super returns.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        // getWidth and getHeight are 0 before the first layout, so a call made then returns early;
        // onSizeChanged does the first real fit.
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Also true while TextView's constructor sets the first text, before maxTextSize is known.
        if (availableWidth <= 0 || availableHeight <= 0 || maxTextSize <= 0) {
            return;
        }
        // Worked example: with maxTextSize 48 px and a density of 2 at font scale 1, minTextSize
        // is 16 px, so at most 32 layouts are tried, at 48, 47, ..., 17.
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        // Each step lowers the size by 1 px. From a maximum of 20.5 px with a minimum of 16, the
        // sizes tried are 20.5 down to 16.5, and the loop ends at 15.5.
        while (size > minTextSize && !fits(size, availableWidth, availableHeight)) {
            size--;
        }
        // Math.max lifts an overshoot such as 15.5 back to the minimum. The text may still
        // overflow at that size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }

    private boolean fits(float textSize, int width, int height) {
        // The view's paint is copied so that measuring trial sizes does not change the size the
        // view draws with.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        CharSequence text = getText();
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        int maxLines = getMaxLines();
        // getMaxLines gives -1 when no limit is set as a count of lines, and then only the height
        // decides.
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}

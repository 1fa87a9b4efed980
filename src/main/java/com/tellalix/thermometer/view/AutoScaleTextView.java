/*
 * Shrinks the text of a single-line TextView in one-pixel steps until it measures no wider than
 * the width inside the padding. It stops at a third of the starting size. The starting size is
 * read once at construction, and each refit starts again from it, so shorter text grows back. A
 * refit runs whenever the text or the view's size changes. Measuring uses a copy of the view's
 * paint attributes.
 */
package com.tellalix.thermometer.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that keeps its text on one line by shrinking the text size until the text fits the
 * width, never below a third of the size it was given.
 */
public class AutoScaleTextView extends TextView {

    /**
     * Pixel size from the layout or style at construction; every fit starts from this ceiling.
     */
    private final float maxTextSize;
    private final Paint measurePaint = new Paint();

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        setSingleLine();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before the first layout, onTextChanged passes a width of 0 and nothing is fitted;
        // onSizeChanged fits again once a width exists.
        if (available <= 0 || maxTextSize == 0) {
            return;
        }
        String text = getText().toString();
        float size = maxTextSize;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // Starting at 30px with text too wide at every size, the loop ends at 10px (30/3). Text
        // that fits at 30px never enters the loop.
        while (size > maxTextSize / 3 && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // The unit is COMPLEX_UNIT_PX because size is in pixels; the default unit, sp, would scale
        // it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

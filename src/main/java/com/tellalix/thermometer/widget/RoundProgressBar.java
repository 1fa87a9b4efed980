/*
 * Draws a light grey full circle as the track, then a colorPrimary arc over it. The arc's sweep is
 * the progress share of 360 degrees, and both are stroked 8dp wide inside the view's smaller side.
 * setProgress clamps to 0..100 and setTextIsDisplayable toggles the centred percentage; each
 * redraws the view.
 */
package com.tellalix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;

/**
 * Ring that fills clockwise from the top with a progress of 0 to 100 (the battery level), and
 * shows the level as "NN%" in its middle while the text is displayable.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final int ringWidth = ResourceUtils.dpToPx(8);
    private int progress;
    private boolean textIsDisplayable = true;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ResourceUtils.dpToPx(20));
        textPaint.setColor(ResourceUtils.getColor(R.color.colorPrimary));
    }

    public void setProgress(int progress) {
        // Clamped so the arc never passes a full turn or runs backwards: 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setTextIsDisplayable(boolean displayable) {
        this.textIsDisplayable = displayable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the path, so half its width is taken off to keep it inside the
        // view. On a 200x160 view the radius is 80 minus 4dp.
        float radius = Math.min(cx, cy) - ringWidth / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setColor(0xFFE0E0E0);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        ringPaint.setColor(ResourceUtils.getColor(R.color.colorPrimary));
        // 0 degrees is three o'clock and angles grow clockwise, so -90 starts at twelve. Progress
        // 25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(ringRect, -90, 360f * progress / MAX, false, ringPaint);
        if (textIsDisplayable) {
            // Lowers the baseline by half the text height below cy, so the percentage sits centred
            // in the ring.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(progress + "%", cx, baseline, textPaint);
        }
    }
}

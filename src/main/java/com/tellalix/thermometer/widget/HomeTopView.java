/*
 * Adds a state flag and a centred white reading to the TemperatureView dial. Each apply state call
 * sets the arc colour and the empty flag. The flag only reaches the dial at the next setProgress,
 * so callers set the state before the value. In the empty state the dial is set to 0, while the
 * real value is still kept for the text.
 */
package com.tellalix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.tellalix.thermometer.util.ResourceUtils;

import java.util.Locale;

/**
 * The home gauge: the TemperatureView dial with the reading written in its middle. Each state
 * colours the progress arc; the empty state shows no arc and "--".
 */
public class HomeTopView extends TemperatureView {

    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float temperature;
    /**
     * Starts empty, so a new view shows "--" until a non-empty state is applied.
     */
    private boolean empty = true;

    public HomeTopView(Context context) {
        this(context, null);
    }

    public HomeTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(ResourceUtils.dpToPx(40));
    }

    public void applyWarningState() {
        applyState(Color.parseColor("#fffc33"), false);
    }

    public void applyNormalState() {
        applyState(Color.parseColor("#b6ff91"), false);
    }

    public void applyAlertState() {
        applyState(Color.parseColor("#ff798b"), false);
    }

    public void applyEmptyState() {
        applyState(Color.WHITE, true);
    }

    private void applyState(int color, boolean empty) {
        this.empty = empty;
        setProgressColor(color);
    }

    /** In the empty state the dial is cleared, whatever the value. */
    @Override
    public void setProgress(float value) {
        temperature = value;
        super.setProgress(empty ? 0 : value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore stop any canvas changes left by the parent's drawing from moving the
        // text.
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
        // Locale.US keeps the decimal separator a dot; 36.5f prints as "36.5℃".
        String text = empty ? "--" : String.format(Locale.US, "%.1f℃", temperature);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline to
        // centre the glyphs. With ascent -40 and descent 10 on a 200px-high view, the baseline is
        // 100 + 15 = 115.
        float baseline = getHeight() / 2f - (valuePaint.descent() + valuePaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, valuePaint);
    }
}

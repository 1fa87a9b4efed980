package com.tellalix.thermometer.widget.guide_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Guide over one button of the alarm settings (the last step: save), with a rounded hole.
 */
public class AlarmSetGuideView2 extends GuideMaskView {

    public AlarmSetGuideView2(Context context) {
        this(context, null);
    }

    public AlarmSetGuideView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void cutHole(Canvas mask, Rect target) {
        // The hole is exactly the target, so the tap area is the button itself, with no margin.
        hole.set(target);
        // The corner radius is half of spacing, i.e. 5dp.
        mask.drawRoundRect(hole, spacing / 2f, spacing / 2f, holePaint);
    }
}

package com.tellalix.thermometer.widget.guide_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Guide over one item of the home menu, with a rectangular hole and an arrow beside it.
 */
public class MyDeviceGuideView extends GuideMaskView {

    public MyDeviceGuideView(Context context) {
        this(context, null);
    }

    public MyDeviceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArrow(Bitmap arrow) {
        this.arrowBitmap = arrow;
    }

    @Override
    protected void cutHole(Canvas mask, Rect target) {
        // Square corners and no margin, unlike the round hole of TopAlarmSetGuideView; hole keeps
        // these bounds for placing the arrow after drawing.
        hole.set(target);
        mask.drawRect(hole, holePaint);
    }
}

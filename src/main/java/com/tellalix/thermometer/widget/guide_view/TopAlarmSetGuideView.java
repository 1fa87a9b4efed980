package com.tellalix.thermometer.widget.guide_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Guide with a round hole over a small target: type 0 the alarm icon in the home toolbar (the
 * arrow starts at the hole's lower right, pointing back up to it), type 1 the battery ring (arrow
 * and tip centred under it).
 */
public class TopAlarmSetGuideView extends GuideMaskView {

    private int type;

    public TopAlarmSetGuideView(Context context) {
        this(context, null);
    }

    public TopAlarmSetGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGuideArrows(Bitmap arrows) {
        this.arrowBitmap = arrows;
    }

    @Override
    protected void cutHole(Canvas mask, Rect target) {
        // A circle round the larger side plus half the spacing: a 40×30 target with spacing 16
        // gives radius 28.
        float radius = Math.max(target.width(), target.height()) / 2f + spacing / 2f;
        // hole is the square bounding that circle, so hole.right is the circle's right edge.
        hole.set(target.exactCenterX() - radius, target.exactCenterY() - radius,
                target.exactCenterX() + radius, target.exactCenterY() + radius);
        mask.drawCircle(hole.centerX(), hole.centerY(), radius, holePaint);
    }

    @Override
    protected float arrowX() {
        return type == 0 ? hole.right : super.arrowX();
    }

    @Override
    protected float tipX() {
        // arrowBitmap must be set for type 0. The tip sits half an arrow right of the hole but
        // never past the right edge: hole.right 900, arrow 120, view 1080 and tip 300 give
        // min(960, 780) = 780.
        return type == 0 ? Math.min(hole.right + arrowBitmap.getWidth() / 2f, getWidth() - tipBitmap.getWidth())
                : super.tipX();
    }
}

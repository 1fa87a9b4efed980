package com.tellalix.thermometer.widget.guide_view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tellalix.thermometer.util.ResourceUtils;

/**
 * Shared part of AlarmSetGuideView2, MyDeviceGuideView and TopAlarmSetGuideView, drawn as the
 * older guide views do: a full-screen mask with a hole cut over one view, a hand moving at the
 * hole, an arrow and a tip beside it (below a hole in the upper half of the screen, above one in
 * the lower half). Only a tap inside the hole ends the guide. The context must be an Activity.
 */
abstract class GuideMaskView extends View {

    /**
     * Translucent black drawn over the whole screen.
     */
    private static final int MASK_COLOR = 0x99000000;

    protected final int spacing = ResourceUtils.dpToPx(10);
    /** Paints the mask fully transparent where it draws. */
    protected final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The hole, in this view's coordinates; also the tap bounds. */
    protected final RectF hole = new RectF();
    protected Bitmap guideHand;
    protected Bitmap tipBitmap;
    protected Bitmap arrowBitmap;
    private final Bitmap maskBitmap;
    private final Canvas maskCanvas;
    private final int screenHeight;
    private int statusBarHeight;
    private View highLightView;
    private float offset;
    private ValueAnimator animator;
    private GuideConfirmListener dismissListener;

    GuideMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity; any other context throws ClassCastException here.
        int[] screenSize = GuideViewUtils.getScreenSize((Activity) context);
        screenHeight = screenSize[1];
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is the status bar height. It shifts global coordinates into
        // this view's, assuming this view starts just below the status bar.
        statusBarHeight = frame.top;
        holePaint.setARGB(0, 255, 0, 0);
        // With DST_IN and alpha 0, every pixel drawn becomes fully transparent; only the alpha of
        // this paint matters.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskBitmap = GuideViewUtils.createBitmap(screenSize[0], screenHeight, Bitmap.Config.ARGB_8888, 2);
        if (maskBitmap == null)
            throw new RuntimeException("out of memory: the guide mask bitmap could not be created");
        maskCanvas = new Canvas(maskBitmap);
        // The mask is filled once. Holes stay cut until setHighLightView switches to another view.
        maskCanvas.drawColor(MASK_COLOR);
    }

    /** Cuts the hole over target (this view's coordinates) into mask and sets hole to it. */
    protected abstract void cutHole(Canvas mask, Rect target);

    @Override
    protected void onDraw(Canvas canvas) {
        if (highLightView == null) {
            return;
        }
        Rect target = new Rect();
        // Read on each draw, so the hole follows the view's current place; only the visible part
        // counts.
        highLightView.getGlobalVisibleRect(target);
        target.offset(0, -statusBarHeight);
        cutHole(maskCanvas, target);
        canvas.drawBitmap(maskBitmap, 0, 0, null);

        // The hand's top starts 2 spacing units below the hole's centre and rises to the centre as
        // offset grows from 0 to 2 spacing units.
        float handY = hole.centerY() + spacing * 2 - offset;
        canvas.drawBitmap(guideHand, hole.centerX() - guideHand.getWidth() / 2f, handY, null);
        boolean below = hole.centerY() < screenHeight / 2;
        // The arrow is optional, but guideHand and tipBitmap must be set before the first draw
        // with a highlighted view.
        float arrowHeight = arrowBitmap == null ? 0 : arrowBitmap.getHeight();
        // Adding offset back cancels the hand's motion, so the arrow and tip stay still while the
        // hand moves.
        float arrowY = below ? handY + offset + guideHand.getHeight() + spacing
                : hole.top - spacing - arrowHeight;
        // Above the hole, the tip goes above the arrow; below it, the tip goes under the arrow.
        float tipY = below ? arrowY + arrowHeight + spacing : arrowY - spacing - tipBitmap.getHeight();
        if (arrowBitmap != null) {
            canvas.drawBitmap(arrowBitmap, arrowX(), arrowY, null);
        }
        canvas.drawBitmap(tipBitmap, tipX(), tipY, null);
    }

    /** Left edge of the arrow: centred on the hole unless a view says otherwise. */
    protected float arrowX() {
        return hole.centerX() - arrowBitmap.getWidth() / 2f;
    }

    /** Left edge of the tip: centred on the hole, kept on the screen. */
    protected float tipX() {
        float x = hole.centerX() - tipBitmap.getWidth() / 2f;
        // A tip wider than the view is pinned to the left edge, because the max with 0 wins.
        return Math.max(0, Math.min(x, getWidth() - tipBitmap.getWidth()));
    }

    public void setHighLightView(View highLightView) {
        if (this.highLightView != null && this.highLightView != highLightView) {
            // CLEAR wipes the old hole before refilling; the same view again keeps its hole and
            // skips this.
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            maskCanvas.drawColor(MASK_COLOR);
        }
        this.highLightView = highLightView;
        invalidate();
        setVisibility(View.VISIBLE);
    }

    public void setTipView(Bitmap tipBitmap) {
        this.tipBitmap = tipBitmap;
    }

    public void setGuideHand(Bitmap bitmap) {
        this.guideHand = bitmap;
    }

    public void setOnDismissListener(GuideConfirmListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release inside the hole ends the guide; other taps do nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && hole.contains(event.getX(), event.getY())) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            setVisibility(View.GONE);
            if (dismissListener != null) {
                dismissListener.onConfirm();
            }
        }
        // Every touch is consumed, so nothing under the mask can be tapped while it shows.
        return true;
    }

    /** The hand moves 2 spacing units towards the hole every 800ms until the guide ends. */
    public void showGuide() {
        // Cancels the old animator, so only one writes offset.
        if (animator != null) {
            animator.cancel();
        }
        // Restarts from 0 each cycle: 0 to 2 spacing units in 800ms, linearly, forever.
        animator = ValueAnimator.ofFloat(0, spacing * 2);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                // Every frame redraws the whole view, mask included.
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A guide closed with its screen, before a tap in the hole, stops its hand here.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}

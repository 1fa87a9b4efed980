/*
 * Draws a translucent full-screen mask with a circular hole centred on a target view, a hand
 * bitmap bobbing up toward the hole from below, an arrow and a tip image. The mask is a
 * screen-sized offscreen bitmap made at construction; onDraw cuts the circle into it and then
 * copies it to the screen. A tap ending inside the box around the circle stops the animation, sets
 * the view GONE and calls the GuideConfirmListener.
 */
package com.tellalix.thermometer.widget.guide_view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;

public class BindingGuideView1 extends View {

    private int maskColor = 0x99000000;

    private int circleRadius;
    private int spacing = ResourceUtils.dpToPx(10);
    private int screenWidth, screenHeight;
    private Bitmap guideHand;
    private Bitmap tipBitmap;

    private float offset;
    private Bitmap arrowBitmap;

    /**
     * Offscreen canvas on foregroundBitmap; holes it receives persist across frames until
     * setHighLightView or setMaskColor repaints it.
     */
    private Canvas canvas;
    private Bitmap foregroundBitmap;
    private View highLightView;

    private Paint paint;
    private int statusBarHeight = 0;
    private ValueAnimator animator;
    private float highLightLeft, highLightRight, highLightTop, highLightBottom;
    private GuideConfirmListener dismissListener;

    public BindingGuideView1(Context context) {
        this(context, null);
    }

    public BindingGuideView1(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BindingGuideView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only XML inflation passes attrs; otherwise setTipView must provide the tip.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BindingGuideView1);
            BitmapDrawable tipBitmapDrawable = (BitmapDrawable) ta.getDrawable(R.styleable.BindingGuideView1_guideTip);
            maskColor = ta.getColor(R.styleable.BindingGuideView1_maskColor, maskColor);
            if (tipBitmapDrawable != null)
                tipBitmap = tipBitmapDrawable.getBitmap();
            ta.recycle();
        }

        initScreenSize(context);
        initPaint(context);
    }

    private void initScreenSize(Context context) {
        // Both casts in this method need an Activity context.
        int[] screenSize = GuideViewUtils.getScreenSize((Activity) context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Visible-frame top, subtracted from global rects to move them into this view's
        // coordinates.
        statusBarHeight = frame.top;
    }

    private void initPaint(Context context) {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setARGB(0, 255, 0, 0);
        // An alpha-0 source under DST_IN zeroes the mask's alpha wherever this paint draws,
        // leaving a transparent hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        foregroundBitmap = GuideViewUtils.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888, 2);
        if (foregroundBitmap == null)
            throw new RuntimeException("out of memery cause fgbitmap create fail");

        canvas = new Canvas(foregroundBitmap);
        canvas.drawColor(maskColor);

        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_binding_guide_jt);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (highLightView == null) {
            return;
        }

        int width = highLightView.getWidth();
        int height = highLightView.getHeight();
        Rect destRect = new Rect();
        highLightView.getGlobalVisibleRect(destRect);
        destRect.offset(0, -statusBarHeight);
        int left = destRect.left;
        int top = destRect.top;
        // Half the target's width, or 100 when that half is below 50: width 80 gives 100, while
        // width 120 gives 60.
        circleRadius = width / 2;
        if (circleRadius < 50)
            circleRadius = 100;
        float cx = left + width / 2;
        // Adding back the height subtracted above puts cy at the centre of the global rect: left
        // 40, top 300, width 200, height 100 and statusBarHeight 60 give cx 140 and cy 410.
        float cy = top + height / 2 + statusBarHeight;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below API 19, cy leaves out the status bar and moves up a further 26 dp.
            cy = top + height / 2 - ResourceUtils.dpToPx(26);
        }
        // The touch box's right, top and bottom are pulled in by 30 dp to the drawn radius, while
        // its left is the target's own left edge.
        highLightLeft = left;
        highLightRight = cx + circleRadius - ResourceUtils.dpToPx(30);
        highLightTop = cy - circleRadius + ResourceUtils.dpToPx(30);
        highLightBottom = cy + circleRadius - ResourceUtils.dpToPx(30);
        // 在遮罩上挖出圆形高亮区域
        this.canvas.drawCircle(cx, cy, circleRadius - ResourceUtils.dpToPx(30), paint);
        // The mask goes on screen once the hole is cut, so this frame shows it.
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        // guideHand and tipBitmap must be set before a target is; the hand is centred on cx.
        float handY = highLightBottom + spacing;
        float handX = cx - guideHand.getWidth() / 2;
        // offset runs from 0 to 2 * spacing, so the hand rises from 3 * spacing below the box
        // bottom to spacing below it.
        canvas.drawBitmap(guideHand, handX, handY + spacing * 2 - offset, null);
        // Arrow x comes from the target's left plus the radius minus spacing, not from cx.
        canvas.drawBitmap(arrowBitmap, left + circleRadius - spacing, handY + guideHand.getHeight() + spacing * 2, null);
        // The tip's top equals the arrow's top plus the arrow's height, so the tip sits right
        // under the arrow, centred on cx.
        canvas.drawBitmap(tipBitmap, cx - tipBitmap.getWidth() / 2, handY + arrowBitmap.getHeight() + guideHand.getHeight() + spacing * 2, null);

    }

    public void setHighLightView(View highLightView) {
        // Only swapping one non-null target for another clears the old hole; CLEAR comes first
        // since drawing the translucent colour over the remaining mask would stack alpha and
        // darken it.
        if (this.highLightView != null && highLightView != null && this.highLightView != highLightView) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(p);
            canvas.drawColor(maskColor);
        }
        this.highLightView = highLightView;
        invalidate();
        setVisibility(View.VISIBLE);
    }

    public void setTipView(Bitmap tipBitmap) {
        this.tipBitmap = tipBitmap;
    }

    public void setMaskColor(int color) {
        this.maskColor = color;
        // SRC overwrites every pixel, filling holes until the next onDraw cuts one.
        canvas.drawColor(color, PorterDuff.Mode.SRC);
    }

    public void setGuideHand(Bitmap bitmap) {
        this.guideHand = bitmap;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event so views below get no touches; only an ACTION_UP within the
        // inclusive box dismisses.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!(x < highLightLeft || x > highLightRight || y < highLightTop || y > highLightBottom)) {
                    stopAnimation();
                    setVisibility(View.GONE);
                    if (dismissListener != null) {
                        dismissListener.onConfirm();
                    }
                }
                break;
        }
        return true;
    }

    public void setOnDismissListener(GuideConfirmListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showGuide() {
        stopAnimation();
        // Any earlier animator is cancelled first; then offset loops linearly from 0 to 2 *
        // spacing every 800 ms, redrawing on each update.
        animator = ValueAnimator.ofFloat(0, spacing * 2);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A guide closed with its screen, before a tap in the hole, stops its hand here.
        stopAnimation();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}

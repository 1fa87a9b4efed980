/*
 * Draws a translucent full-screen mask with a rounded-rectangle hole over a target view, a hand
 * bitmap bobbing above the hole, and an arrow and tip image stacked above the hand. The mask is a
 * screen-sized offscreen bitmap made at construction; onDraw cuts the hole into it and then copies
 * it to the screen. A tap ending inside the hole's bounds stops the animation, sets the view GONE
 * and calls the GuideConfirmListener.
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
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;

public class BindingGuideView2 extends View {

    private int maskColor = 0x99000000;

    private int spacing = ResourceUtils.dpToPx(10);
    private int screenWidth, screenHeight;
    private Bitmap guideHand;
    private Bitmap tipBitmap;

    private float offset;
    private Bitmap arrowBitmap;

    /**
     * Offscreen canvas on foregroundBitmap; holes cut into it persist across frames until
     * setHighLightView or setMaskColor repaints it.
     */
    private Canvas canvas;
    private Bitmap foregroundBitmap;
    private View highLightView;

    private Paint paint;
    private int statusBarHeight = 0;
    private ValueAnimator animator;
    /**
     * Hole bounds in this view's coordinates, written by onDraw and read by onTouchEvent.
     */
    private float highLightLeft, highLightRight, highLightTop, highLightBottom;
    private GuideConfirmListener dismissListener;

    public BindingGuideView2(Context context) {
        this(context, null);
    }

    public BindingGuideView2(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BindingGuideView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the guideTip and maskColor attributes of the BindingGuideView1 styleable; without
        // attrs, setTipView must supply the tip.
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
        // The context must be an Activity, as both casts here require.
        int[] screenSize = GuideViewUtils.getScreenSize((Activity) context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Visible-frame top, later subtracted from global rects to move them into this view's
        // coordinates.
        statusBarHeight = frame.top;
    }

    private void initPaint(Context context) {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setARGB(0, 255, 0, 0);
        // An alpha-0 source under DST_IN zeroes the mask's alpha wherever this paint draws.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        foregroundBitmap = GuideViewUtils.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888, 2);
        if (foregroundBitmap == null)
            throw new RuntimeException("out of memery cause fgbitmap create fail");

        canvas = new Canvas(foregroundBitmap);
        // The mask starts solid; holes appear only where onDraw paints.
        canvas.drawColor(maskColor);

        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_binding_guide_jt2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (highLightView == null) {
            return;
        }

        Rect destRect = new Rect();
        highLightView.getGlobalVisibleRect(destRect);
        destRect.offset(0, -statusBarHeight);
        int left = destRect.left;
        int top = destRect.top;
        int right = destRect.right;
        int bottom = destRect.bottom;

        // Below API 19 the top and bottom move up a further 25 dp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            top = destRect.top - ResourceUtils.dpToPx(25);
            bottom = destRect.bottom - ResourceUtils.dpToPx(25);
        }

        highLightLeft = left;
        highLightRight = right;
        highLightTop = top;
        highLightBottom = bottom;
        // 在遮罩上挖出圆角矩形高亮区域
        RectF rectF = new RectF(left, top, right, bottom);
        // Corners are rounded by 5 dp, but the touch bounds stay the full rectangle, corners
        // included.
        this.canvas.drawRoundRect(rectF, ResourceUtils.dpToPx(5), ResourceUtils.dpToPx(5), paint);
        // The mask goes on screen once the hole is cut, so this frame shows it.
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        // handX is the middle of the hole, e.g. left=100, right=300 gives 200.
        float handX = left + (right - left) / 2;
        // The hand's bottom sits 3 * spacing above the hole at offset 0 and rises to 6 * spacing
        // above it as offset reaches 3 * spacing; guideHand must be set before a target is.
        float handY = top - guideHand.getHeight() - spacing * 3 - offset;
        canvas.drawBitmap(guideHand, handX, handY, null);
        // The arrow's bottom lies 5 * spacing plus the hand's height above the hole top, and its
        // left edge starts at handX rather than being centred on it.
        float arrowY = top - guideHand.getHeight() - spacing * 5 - arrowBitmap.getHeight();
        canvas.drawBitmap(arrowBitmap, handX, arrowY, null);
        // The tip is centred on that x.
        float tipX = handX - tipBitmap.getWidth() / 2;
        // The tip's bottom sits spacing above the arrow's top; tipBitmap must be set by now.
        canvas.drawBitmap(tipBitmap, tipX, arrowY - tipBitmap.getHeight() - spacing, null);

    }

    public void setHighLightView(View highLightView) {
        // Only swapping one non-null target for another clears the old hole; CLEAR runs first so
        // the translucent colour is not stacked on the existing mask.
        if (this.highLightView != null && highLightView != null && this.highLightView != highLightView) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(p);
            canvas.drawColor(maskColor);
        }
        this.highLightView = highLightView;
        invalidate();
        // Also reshows a guide that an earlier tap set to GONE.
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
        // inclusive bounds dismisses.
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
        // Any earlier animator is cancelled first; then offset loops linearly from 0 to 3 *
        // spacing every 800 ms, redrawing on each update.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, spacing * 3);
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
        // Nulling the animator lets stopAnimation run any number of times.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}

/*
 * Draws a translucent full-screen mask with a rectangular hole over a target view, plus a hand
 * bitmap bobbing diagonally below the hole, an arrow and a tip image. The mask is a screen-sized
 * offscreen bitmap made at construction; onDraw cuts the hole into it and then copies it to the
 * screen. A tap ending inside the hole stops the animation, sets the view GONE and calls the
 * GuideConfirmListener.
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

public class AlarmSetGuideView1 extends View {

    /**
     * ARGB mask colour, black at alpha 0x99 by default; the maskColor attribute or setMaskColor
     * replaces it.
     */
    private int maskColor = 0x99000000;
    private int spacing = ResourceUtils.dpToPx(10);
    private int screenWidth, screenHeight;
    /**
     * Draws into foregroundBitmap, not onto the screen, so holes cut in earlier frames stay until
     * setHighLightView or setMaskColor repaints it.
     */
    private Canvas canvas;
    private Bitmap foregroundBitmap;
    private Bitmap guideHand;
    private Bitmap tipBitmap;
    private Bitmap arrowBitmap;
    private View highLightView;
    private Paint paint;
    private float offset;
    private int statusBarHeight = 0;
    private ValueAnimator animator;
    /**
     * Hole bounds in this view's coordinates, written by onDraw and read by onTouchEvent; all are
     * 0 until a draw with a target has run.
     */
    private float highLightLeft, highLightRight, highLightTop, highLightBottom;
    private GuideConfirmListener dismissListener;

    public AlarmSetGuideView1(Context context) {
        this(context, null);
    }

    public AlarmSetGuideView1(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AlarmSetGuideView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only inflation from XML passes attrs; with the one-argument constructor the tip must
        // come from setTipView.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BindingGuideView1);
            BitmapDrawable tipBitmapDrawable = (BitmapDrawable) ta.getDrawable(R.styleable.BindingGuideView1_guideTip);
            maskColor = ta.getColor(R.styleable.BindingGuideView1_maskColor, maskColor);
            if (tipBitmapDrawable != null)
                tipBitmap = tipBitmapDrawable.getBitmap();
            ta.recycle();
        }
        initScreenSize(context);
        initPaint();
    }

    private void initScreenSize(Context context) {
        // The context must be an Activity, because this line and the window lookup below both cast
        // it.
        int[] screenSize = GuideViewUtils.getScreenSize((Activity) context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Top of the visible window frame, later subtracted from global rects to bring them into
        // this view's coordinates.
        statusBarHeight = frame.top;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setARGB(0, 255, 0, 0);
        // With source alpha 0, DST_IN multiplies the mask's alpha by 0, so every pixel this paint
        // covers turns transparent; its RGB values play no part.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        foregroundBitmap = GuideViewUtils.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888, 2);
        if (foregroundBitmap == null)
            throw new RuntimeException("out of memery cause fgbitmap create fail");
        canvas = new Canvas(foregroundBitmap);
        canvas.drawColor(maskColor);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_alarm_set_jt2);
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
        // Below API 19 the hole's top and bottom move up a further 24 dp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            top = destRect.top - ResourceUtils.dpToPx(24);
            bottom = destRect.bottom - ResourceUtils.dpToPx(24);
        }
        highLightLeft = left;
        highLightRight = right;
        highLightTop = top;
        highLightBottom = bottom;
        // 在遮罩上挖出高亮区域
        RectF rectF = new RectF(left, top, right, bottom);
        this.canvas.drawRect(rectF, paint);
        // The mask goes on screen once the hole is cut, so this frame shows it.
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        // right/4 is integer division: right 400 with offset 0 gives x 300 and y bottom + 3 *
        // spacing; as offset reaches 3 * spacing the hand moves right and up by the same amount.
        float handX = right - (right / 4) + offset;
        float handY = bottom + spacing * 3 - offset;
        // guideHand and tipBitmap must be set before a target is, as these lines read them.
        canvas.drawBitmap(guideHand, handX, handY, null);
        // The arrow sits below the hand's rest position, with its right edge at the hand's base x.
        float arrowY = bottom + guideHand.getHeight() + spacing * 2;
        canvas.drawBitmap(arrowBitmap, right - (right / 4) - arrowBitmap.getWidth(), arrowY, null);
        canvas.drawBitmap(tipBitmap, right / 2 - tipBitmap.getWidth() / 2, arrowY + arrowBitmap.getHeight(), null);
    }

    public void setHighLightView(View highLightView) {
        // Only a swap from one non-null target to another clears the old hole; CLEAR empties the
        // bitmap first because drawing the translucent colour over the existing mask would add to
        // its alpha and darken it.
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
        // SRC overwrites every pixel, so existing holes are filled until the next onDraw cuts one
        // again.
        canvas.drawColor(color, PorterDuff.Mode.SRC);
    }

    public void setGuideHand(Bitmap bitmap) {
        this.guideHand = bitmap;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, blocking touches to the views beneath; only an ACTION_UP inside
        // the inclusive hole bounds dismisses the guide.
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
        // After any earlier animator is cancelled, each 800 ms linear cycle runs offset from 0 to
        // 3 * spacing and restarts forever, redrawing on every update.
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
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

}

/*
 * Plots a list of temperatures as a white polyline over a scaled background image, redrawing the
 * surface from a background thread once a second. surfaceCreated starts that thread, run calls
 * drawFrame until surfaceDestroyed clears running or a newer thread takes over, and setData swaps
 * in the list the next frame reads. Each frame locks the canvas and then draws the background, a
 * dashed reference line, its label and the curve in that order. The helpers share one Paint and
 * the canvas field.
 */
package com.tellalix.thermometer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>动态多点曲线</p>
 */
public class RtdDynamicCurve extends SurfaceView implements android.view.SurfaceHolder.Callback, Runnable {

    private int width;
    private int height;

    private final int margin = 5;

    /**
     * Vertical range: 32 maps to the bottom edge and 39 to the top, so one degree spans height/7
     * pixels and values outside the range fall off the canvas.
     */
    private final float minTemperature = 32f;
    private final float maxTemperature = 39f;
    private final float normalTemperature = 36.6f;

    private int xOffset = 0;

    /**
     * Point i is plotted at x = (i+1)*(width/20) with integer division; at width 410 the step is
     * 20 px, so the 20th point lands at x 400 and any later points run past the right edge.
     */
    private int stepCount = 20;

    private SurfaceHolder holder;
    private Canvas canvas;

    private Path dataPath;
    Paint paint;
    private List<Float> data = new ArrayList<>();

    private Path gridPath;
    private volatile boolean running = false;
    /** The thread of the latest surface; an older one still asleep ends when it wakes. */
    private volatile Thread drawThread;

    public RtdDynamicCurve(Context context) {
        super(context);
        init();
    }

    public RtdDynamicCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RtdDynamicCurve(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
        dataPath = new Path();
        paint = new Paint();
        gridPath = new Path();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        setZOrderOnTop(true);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    public void run() {
        // Redraws once a second until surfaceDestroyed clears running or a newer surface starts
        // its own thread.
        while (running && drawThread == Thread.currentThread()) {
            drawFrame();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and the loop then rechecks its conditions.
                e.printStackTrace();
            }
        }
    }

    private void drawFrame() {
        try {
            canvas = holder.lockCanvas();
            Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.icon_constant_bg);
            Bitmap scaledBackground = Bitmap.createScaledBitmap(background, width, canvas.getHeight(), true);
            canvas.drawBitmap(scaledBackground, 0, 0, paint);

            drawDashLine();
            drawLabel("36.6℃");

            // reset drops the dash effect and FILL style that the two helpers left on the shared
            // paint, so the curve is drawn as a plain solid stroke.
            paint.reset(); //重置画笔
            paint.setStyle(Paint.Style.STROKE);//设置画笔为描线模式，否则的话轮廓中间会是填充的
            paint.setStrokeWidth(6);

            paint.setColor(0xFFFFFFFF);

            paint.setAntiAlias(true);//设置抗锯齿
            float y;

            if (data.size() > 0) {
                // Example: height 350 and a first value of 36.6 give 350*(1-4.6/7) ≈ 120. The pen
                // starts at x 0 at the first value's height, or at mid-height with no data, so the
                // curve opens with a flat run to x = width/20.
                y = getHeight() * (1 - (data.get(0) - minTemperature) / (maxTemperature - minTemperature));
                dataPath.moveTo(0, y);//画笔下笔的位置
            } else {
                dataPath.moveTo(0, getHeight() / 2);//画笔下笔的位置
            }

            for (int i = 0; i < data.size(); i++) {
                xOffset += getWidth() / stepCount;
                y = getHeight() * (1 - (data.get(i) - minTemperature) / (maxTemperature - minTemperature));
                dataPath.lineTo(xOffset, y);//没次都从上次的位置移动画笔至对应的位置，然后在画到这里的对应的位置
            }
            canvas.drawPath(dataPath, paint);

            // Clearing the path and xOffset makes the next frame rebuild the curve instead of
            // extending this one.
            dataPath.reset();
            xOffset = 0;
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawDashLine() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(getResources().getColor(R.color.color_arc_line_color));
        paint.setStrokeWidth(AndroidUtils.dpToPx(this.getContext(), 1.0f));
        DashPathEffect effects = new DashPathEffect(
                new float[]{dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2)}, 1);
        paint.setPathEffect(effects);
        // 0.34285736 matches (39 - 36.6) / (39 - 32) ≈ 0.342857, so the dashed line sits at the
        // height the curve uses for 36.6, the value drawLabel prints.
        gridPath.moveTo(margin, getHeight() * 0.34285736f);
        gridPath.lineTo(getWidth()-margin, getHeight() * 0.34285736f);
        canvas.drawPath(gridPath, paint);
    }

    private void drawLabel(String label) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPx(14));
        paint.setColor(getResources().getColor(R.color.color_arc_line_color));

        float labelWidth = paint.measureText(label);
        // The text ends margin + 10 px from the right edge, with its baseline 20dp below the
        // dashed line.
        canvas.drawText(label,
                getWidth() - labelWidth-margin-10,
                getHeight() * 0.34285736f + dpToPx(20),
                paint);
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new drawing thread, which takes over from any earlier one;
        // surfaceDestroyed only clears the flag and does not wait for the thread to end.
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    @Override public void surfaceChanged(
            SurfaceHolder holder, int format, int width, int height) {
    }

    private int dpToPx(int dpValue) {
        return AndroidUtils.dpToPx(this.getContext(), dpValue);
    }


    /**
     * Keeps the caller's list itself; the drawing thread reads it on every frame, so later changes
     * to that list show up in the next frame.
     */
    public void setData(List<Float> data) {
        this.data = data;
    }
}

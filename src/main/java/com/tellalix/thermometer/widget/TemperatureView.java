/*
 * Draws a square, self-sized temperature dial: a 294° track open at the bottom, a tick ring split
 * into three coloured bands with dots at the band edges, eight labels from 35℃ to 42℃ and an
 * animated progress arc. setProgress turns a temperature into a sweep angle and hands it to
 * animateProgress, whose ValueAnimator writes sweepAngle and invalidates on every update. onDraw
 * moves the origin to the centre and draws labels, then track and ticks, then the progress arc.
 * drawProgress computes the radius that drawSweep reuses. Angles follow Android arcs: 0° points
 * right and angles grow clockwise.
 */
package com.tellalix.thermometer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;

/**
 * 圆弧形体温刻度盘
 */
public class TemperatureView extends View {

    private int size;
    private int trackColor;
    private int progressColor;

    //圆宽度
    private int ringWidth;
    //刻度宽度
    private int tickWidth;

    private int textStrokeWidth = ResourceUtils.dpToPx(1);
    private int textSize = ResourceUtils.dpToPx(14);
    private int dotSize = ResourceUtils.dpToPx(6);

    private Paint progressPaint;
    private Paint trackPaint;
    private Paint tickPaint;
    private TextPaint textPaint;
    private Paint dotPaint;

    //最大温度
    private float maxTemperature;
    private float lastSweep;
    private ValueAnimator progressAnimator;

    /**
     * 123° is lower left; adding totalSweep 294 ends at 417 = 57°, lower right, leaving a 66° gap
     * centred on straight down (90°).
     */
    private float startAngle=123;

    private float radius;
    private float textOffset;

    private float totalSweep = 294;
    /**
     * 294 / 14 = 21°. Labels sit 2 ticks (42°) apart, so one degree Celsius spans 42° and 35 to 42
     * fills the 294° exactly.
     */
    private float tickAngle = totalSweep / 14;

    //最小温度
    private float minTemperature = 35;
    //圆动画时长
    private int animationDuration = 800;

    private float sweepAngle;

    /**
     * Labels, tick bands and dots are laid out for 35 to 42 whatever minTemperature and
     * maxTemperature hold; only setProgress reads those two fields.
     */
    private String[] labels = {"35℃", "36℃", "37℃", "38℃", "39℃", "40℃", "41℃", "42℃"};
    private int[] labelColors = {
            0xFFFFFFFF, Color.parseColor("#fffc33"), Color.parseColor("#ff798b")
    };
    private int[] tickColors = {
            Color.parseColor("#b6ff91"), Color.parseColor("#fffc33"),
            Color.parseColor("#ff798b")
    };
    private int[] dotColors = {
            Color.parseColor("#fffc33"), Color.parseColor("#ff788b")
    };

    public TemperatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    public TemperatureView(Context context) {
        this(context,null);
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TemperatureView);

        trackColor = ta.getColor(R.styleable.TemperatureView_progressTrackColor, 0xffffffff);
        progressColor = ta.getColor(R.styleable.TemperatureView_progressColor, 0xff00ff00);
        maxTemperature = ta.getFloat(R.styleable.TemperatureView_maxTemp, 42);
        ringWidth =
                ta.getDimensionPixelSize(R.styleable.TemperatureView_ringWidth, ResourceUtils.dpToPx(3));
        tickWidth =
                ta.getDimensionPixelSize(R.styleable.TemperatureView_tickWidth, ResourceUtils.dpToPx(2));

        //释放自定义属性
        ta.recycle();
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        //结束圆点为圆形 Cap.Square为矩形
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ResourceUtils.dpToPx(8));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        //进度背景画笔
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(ResourceUtils.dpToPx(20));
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        //刻度轨道画笔
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(tickWidth);
        tickPaint.setStyle(Paint.Style.STROKE);
        //文字画笔
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(textStrokeWidth);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        //刻度圆点画笔
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(1);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        // The side is the smaller dimension minus only the left padding, and the view is forced
        // square.
        size = Math.min(height, width) - getPaddingLeft();
        setMeasuredDimension(size, size);
    }

    /**
     * 测量边长
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Only an exact spec is honoured; AT_MOST and UNSPECIFIED both give 240dp, even when
        // AT_MOST allows less.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = ResourceUtils.dpToPx(240);
        }
        return result;
    }

    @Override protected void onDraw(Canvas canvas) {
        // Order matters: drawProgress sets radius, which drawSweep uses, so before the first
        // drawProgress the radius is 0.
        super.onDraw(canvas);
        //平移画布至中心
        canvas.translate(size / 2, size / 2);
        //绘制文字
        drawLabels(canvas);
        //绘制进度背景
        drawProgress(canvas);
        //绘制进度
        drawSweep(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // ascent is negative, so textOffset is negative and pulls the radius inward by the text's
        // ascent minus its descent; the track then sits a further 20dp in, leaving the outer band
        // to the labels.
        textOffset = textPaint.descent() + textPaint.ascent();
        radius = size / 2 + textOffset - ResourceUtils.dpToPx(20);

        canvas.save();//保存画布状态
        // The filter clears no flags and turns on anti-aliasing and bitmap filtering for every
        // paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //绘制进度背景
        float trackBgRadius = size / 2 + textOffset - ResourceUtils.dpToPx(20);
        RectF trackRect = new RectF(-trackBgRadius, -trackBgRadius, trackBgRadius, trackBgRadius);
        //绘制圆盘
        canvas.drawArc(trackRect, startAngle, totalSweep, false, trackPaint);

        // The tick ring lies 10dp beyond the track radius, which is the outer edge of the
        // 20dp-wide track stroke.
        float tickRadiusOuter = size / 2 + textOffset - ResourceUtils.dpToPx(10);
        RectF tickRect = new RectF(-tickRadiusOuter, -tickRadiusOuter, tickRadiusOuter, tickRadiusOuter);

        //绘制刻度线条--低温
        tickPaint.setColor(tickColors[0]);
        // Bands: the first 5 ticks (105°) cover 35 to 37.5, the next 2 (42°) cover 37.5 to 38.5
        // and the last 7 (147°) cover 38.5 to 42; label colours change instead at 38 and 40.
        float lowBandSweep = 5 * tickAngle;
        canvas.drawArc(tickRect, startAngle , lowBandSweep, false, tickPaint);
        //绘制刻度线条--正常体温
        tickPaint.setColor(tickColors[1]);
        canvas.drawArc(tickRect, startAngle + 5 * tickAngle , 2 *
                tickAngle, false, tickPaint);
        //绘制刻度线条--高温
        tickPaint.setColor(tickColors[2]);
        canvas.drawArc(tickRect, startAngle + 7 * tickAngle , 7 *
                tickAngle, false, tickPaint);

        //绘制刻度圆点
        dotPaint.setColor(dotColors[0]);
        // Dot centres lie on the tick ring straight up from the origin (y = -tickRadiusOuter),
        // shifted right by one dot radius. Rotating by -42° moves straight up (270°) to 228° = 123
        // + 5*21, the first band edge. Unrotated, 270° = 123 + 7*21 is the second edge.
        canvas.rotate(-2*tickAngle);
        canvas.drawCircle(dotSize/2, -size/2- textOffset+ ResourceUtils.dpToPx(10), dotSize/2, dotPaint);
        canvas.rotate(2*tickAngle);

        dotPaint.setColor(dotColors[1]);
        canvas.drawCircle(dotSize/2, -size/2- textOffset+ ResourceUtils.dpToPx(10), dotSize/2, dotPaint);
        canvas.rotate(-2*tickAngle);

        canvas.restore();//恢复画布状态，此处为原点位置
    }

    private void drawLabels(Canvas canvas) {
        //逆时针旋转至第一条文字的位置
        canvas.save();//保存画布状态
        // Text at y = -size/2 + textSize starts straight up; rotating by -147° moves that point
        // from 270° to 123°, the arc start, for 35℃. Each later +42° step reaches the next degree,
        // ending at 57° for 42℃.
        canvas.rotate(-tickAngle*7);
        //第一条文字
        textPaint.setColor(labelColors[0]);
        textOffset = textPaint.descent() + textPaint.ascent();
        //绘制文字
        canvas.drawText(labels[0], 0, -size / 2 + textSize, textPaint);

        //二
        canvas.rotate(tickAngle*2);//顺时针移动
        // x is the text's left edge in the rotated frame; these shifts, which differ per label,
        // move each label left by about textSize.
        canvas.drawText(labels[1], -textSize + 10, -size / 2 + textSize, textPaint);

        //三
        canvas.rotate(2*tickAngle);
        canvas.drawText(labels[2], -textSize + 10, -size / 2 + textSize, textPaint);

        //四
        textPaint.setColor(labelColors[1]);
        canvas.rotate(2*tickAngle);
        canvas.drawText(labels[3], -textSize , -size / 2 + textSize, textPaint);

        //五
        canvas.rotate(2*tickAngle);
        canvas.drawText(labels[4], -textSize + 10, -size / 2 + textSize, textPaint);

        //六
        textPaint.setColor(labelColors[2]);
        canvas.rotate(2*tickAngle);
        canvas.drawText(labels[5], -textSize , -size / 2 + textSize, textPaint);

        //七
        canvas.rotate(2*tickAngle);
        canvas.drawText(labels[6], -textSize - 10, -size / 2 + textSize, textPaint);

        //八
        canvas.rotate(2*tickAngle);
        canvas.drawText(labels[7], -textSize - 10 - 30, -size / 2 + textSize, textPaint);

        canvas.rotate(-7*tickAngle);

        canvas.restore();//恢复画布状态
    }

    /**
     * 绘制进度--
     *
     * @param canvas 画布
     */
    private void drawSweep(Canvas canvas) {
        // Nothing is drawn at a sweep of 0, which setProgress sets for values below the minimum.
        if (sweepAngle > 0) {
            canvas.save();//保存画布状态
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            /*
            * 圆/扇形起始角度: 圆右侧中心是0度, 顺时针为正角度, 逆时针为负角度.
            */
            RectF rectArc = new RectF(-radius, -radius, radius, radius);

            // The colour is reapplied from the field on every draw, which is how setProgressColor
            // takes effect.
            progressPaint.setColor(progressColor);
            // The arc uses the radius drawProgress computed, so the 8dp progress stroke runs along
            // the middle of the 20dp track.
            canvas.drawArc(rectArc, startAngle, sweepAngle, false, progressPaint);

            canvas.restore();//恢复画布状态
        }
    }

    /**
     * 设置进度颜色
     *
     * @param color 颜色值
     */
    public void setProgressColor(@ColorInt int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgress(float value) {
        // A value below the minimum stops any running animation and snaps to 0, so the next
        // animation starts from 0.
        if (value < minTemperature) {
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            sweepAngle = 0;
            lastSweep = 0;
            // postInvalidateDelayed may be called from any thread and redraws after 50 ms.
            postInvalidateDelayed(50);
        } else {
            // Example with 35 and 42: 37.5 gives 2.5/7*294 = 105°, the end of the first band; 45
            // is clamped to 42 and gives the full 294°.
            if (value > maxTemperature) value = maxTemperature;
            float progressAngle = (value - minTemperature) / (maxTemperature - minTemperature) * totalSweep;
            animateProgress(lastSweep, progressAngle, animationDuration);
            // lastSweep takes the target at once, so a call made mid-animation animates from the
            // previous target, not from the angle on screen.
            lastSweep = progressAngle;
        }

    }

    /**
     * 设置刻度尺最小温度
     */
    public void setProgressMin(float minTemperature){
        // No redraw happens here; the new bound applies from the next setProgress call.
        this.minTemperature = minTemperature;
    }

    /**
     * 设置刻度尺最大温度
     */
    public void setProgressMax(float maxTemperature){
        // Like the minimum, this takes effect only on the next setProgress.
        this.maxTemperature = maxTemperature;
    }

    private void animateProgress(float from, float to, int duration) {
        // Each call cancels the earlier animator, so only the latest one writes sweepAngle.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Animates from one angle to the other over duration ms (800 from setProgress) with
        // ValueAnimator's default interpolator; each update stores the value and invalidate
        // triggers onDraw.
        ValueAnimator va = ValueAnimator.ofFloat(from, to);
        progressAnimator = va;
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                sweepAngle = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        va.start();
    }
}

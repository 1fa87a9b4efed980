/*
 * Draws the switch from a single boolean, a track coloured by that state with a white knob at one
 * end, and flips that boolean on each tap. The tap handler set in the constructor changes the
 * state, redraws, then calls the listener. The two setters only change the state and redraw.
 * Drawing scales with the measured height, with a default size of 50 by 28 dp when the parent
 * leaves the size open.
 */
package com.tellalix.thermometer.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;

/**
 * On/off switch. A tap flips it and tells the listener; setToggleOn and setToggleOff only change
 * what it shows. A switch made unclickable ignores taps.
 */
public class ToggleButton extends View {

    public interface OnToggleChangedListener {
        void onToggleChanged(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Read by onDraw to pick the track colour and the knob end; it starts false, so a new switch
     * shows off.
     */
    private boolean toggleOn;
    private OnToggleChangedListener listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs, so the listener always receives
                // the new value, e.g. true after a tap on a switch that was off.
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggleChanged(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 50 by 28 dp default under an unspecified spec, uses the parent's
        // size under an exact spec and takes the smaller of the two under an at-most spec.
        setMeasuredDimension(resolveSize(ResourceUtils.dpToPx(50), widthMeasureSpec),
                resolveSize(ResourceUtils.dpToPx(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // A corner radius of half the height makes both ends of the track fully round.
        float radius = height / 2;
        rect.set(0, 0, getWidth(), height);
        paint.setColor(toggleOn ? ResourceUtils.getColor(R.color.colorPrimary) : 0xFFDDDDDD);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // With a 28 dp high view the radius is 14 dp, so the knob centre sits 14 dp in from the
        // left end when off and 14 dp in from the right end when on.
        float cx = toggleOn ? getWidth() - radius : radius;
        // The knob is 2 dp smaller than the track's end radius, which leaves a 2 dp rim of track
        // colour around it.
        canvas.drawCircle(cx, radius, radius - ResourceUtils.dpToPx(2), paint);
    }
}

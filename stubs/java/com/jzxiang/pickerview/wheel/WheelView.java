// Stand-in for the app's copy of the jzxiang time-picker library
// (com.jzxiang.pickerview.wheel.WheelView): a vertical wheel of text items. It shows the selected
// item between two divider lines with its neighbours fading above and below, turns by dragging
// or flinging, settles on an item, and tells its listeners when the selected item changes.
// Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.jzxiang.pickerview.adapters.WheelViewAdapter;
import com.jzxiang.pickerview.config.PickerConfig;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /** Items shown when the height is not fixed. */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private PickerConfig config;
    private int currentItem;
    /** How far the items are dragged from their rest position, in px; down is positive. */
    private float offset;
    private float lastTouchY;
    private int lastScrollerY;
    private boolean dragging;
    private boolean settling;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setConfig(PickerConfig config) {
        this.config = config;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the item, wrapping on a cyclic wheel and clamping otherwise, and tells listeners. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // On a wheel that is not cyclic, an index outside 0 to count-1 is clamped to the nearest
        // end in this stub, unlike the jzxiang wheel, which ignores such a call and keeps its
        // current item.
        index = cyclic() ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private PickerConfig style() {
        return config != null ? config : adapter != null ? adapter.getConfig() : null;
    }

    private boolean cyclic() {
        PickerConfig style = style();
        return style != null && style.cyclic && itemsCount() > 1;
    }

    private float textSizePx() {
        PickerConfig style = style();
        int sp = style != null && style.textSize > 0 ? style.textSize : 16;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private float itemHeight() {
        PickerConfig style = style();
        float spacing = style != null && style.itemSpacing > 0 ? style.itemSpacing
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        return textSizePx() + spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PickerConfig style = style();
        float itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        int textColor = style != null && style.centerTextColor != 0 ? style.centerTextColor : Color.rgb(51, 51, 51);
        int outColor = style != null && style.outTextColor != 0 ? style.outTextColor : textColor;
        int count = itemsCount();
        int half = (int) Math.ceil((getHeight() / itemHeight) / 2) + 1;
        paint.setTextSize(textSizePx());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic()) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 1)));
            boolean centred = Math.abs(y - centerY) < itemHeight / 2;
            paint.setColor(centred ? textColor : outColor);
            paint.setAlpha((int) (Color.alpha(textColor) * (centred ? 1f : 0.6f - 0.5f * distance)));
            canvas.drawText(adapter.getItemText(index).toString(), centerX,
                    y - (metrics.ascent + metrics.descent) / 2, paint);
        }
        paint.setColor(style != null && style.dividerColor != 0 ? style.dividerColor : Color.LTGRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                dragging = true;
                settling = false;
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                lastScrollerY = 0;
                if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                } else {
                    settle();
                }
                invalidate();
                break;
        }
        return true;
    }

    /** Moves the items by dy px, stepping the selection each time half an item has passed. */
    private void scrollBy(float dy) {
        float itemHeight = itemHeight();
        offset += dy;
        while (offset > itemHeight / 2) {
            if (!cyclic() && currentItem == 0) {
                offset = Math.min(offset, itemHeight / 2);
                scroller.forceFinished(true);
                break;
            }
            offset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2) {
            if (!cyclic() && currentItem == itemsCount() - 1) {
                offset = Math.max(offset, -itemHeight / 2);
                scroller.forceFinished(true);
                break;
            }
            offset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        invalidate();
    }

    /** Brings the selected item back to rest between the dividers. */
    private void settle() {
        settling = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
    }

    @Override
    public void computeScroll() {
        if (dragging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            postInvalidateOnAnimation();
        } else if (!settling && offset != 0) {
            settle();
            postInvalidateOnAnimation();
        } else if (settling) {
            settling = false;
            offset = 0;
            invalidate();
        }
    }
}

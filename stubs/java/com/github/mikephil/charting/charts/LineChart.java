// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.charts.LineChart): a view that
// holds the data, the axes and their limit lines, and draws each data set as a line with the limit
// lines over it. Touch, zoom, highlighting, markers, animation, axis labels, legend and
// description are not rebuilt: those calls are accepted and do nothing. Written for this app from
// its callers; not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChart extends ViewGroup {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private YAxisRenderer rightAxisRenderer = new YAxisRenderer();
    private String noDataText = "No chart data available.";
    /** Offsets of the drawing area from the view's edges in dp, or null for the default. */
    private float[] viewPortOffsets;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        data = null;
        invalidate();
    }

    public boolean isEmpty() {
        return data == null || data.getEntryCount() <= 0;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public YAxisRenderer getRendererRightYAxis() {
        return rightAxisRenderer;
    }

    public void setRendererRightYAxis(YAxisRenderer renderer) {
        rightAxisRenderer = renderer;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public float getXChartMin() {
        return xRange()[0];
    }

    public float getXChartMax() {
        return xRange()[1];
    }

    public float getYChartMin() {
        return yRange(axisLeft)[0];
    }

    public float getYChartMax() {
        return yRange(axisLeft)[1];
    }

    /** The chart does not zoom, so the whole x range is visible. */
    public float getLowestVisibleX() {
        return getXChartMin();
    }

    public float getHighestVisibleX() {
        return getXChartMax();
    }

    // Touch, zoom, highlight, marker and animation, which the stand-in does not rebuild.

    public void setOnChartGestureListener(OnChartGestureListener listener) {
    }

    /**
     * Listeners, the marker, touch, drag, scaling and pinch zoom are all ignored in this stub, so
     * no gesture or value selection ever reaches the app; MPAndroidChart registers them and
     * handles touch on the chart.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void setMarker(MarkerView marker) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    /**
     * Nothing is highlighted or drawn here, unlike the library, which marks the given values and
     * shows the marker over them.
     */
    public void highlightValues(Highlight[] highs) {
    }

    /**
     * Only redraws; the library moves the visible window to the given position, while this stub
     * always shows the whole range.
     */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        invalidate();
    }

    /**
     * The lines appear at once, where the library animates them in along x over the given time.
     */
    public void animateX(int durationMillis) {
    }

    public void clearAllViewportJobs() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private float[] xRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Entry e : entries(null)) {
            min = Math.min(min, e.getX());
            max = Math.max(max, e.getX());
        }
        return min > max ? xAxis.range(0f, 1f) : xAxis.range(min, max);
    }

    private float[] yRange(YAxis axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Entry e : entries(axis.getAxisDependency())) {
            min = Math.min(min, e.getY());
            max = Math.max(max, e.getY());
        }
        return min > max ? axis.range(0f, 1f) : axis.range(min, max);
    }

    /** The entries of the data sets on the given side (null: all sides). */
    private List<Entry> entries(YAxis.AxisDependency side) {
        List<Entry> all = new ArrayList<>();
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (side == null || set.getAxisDependency() == side) {
                    all.addAll(set.getValues());
                }
            }
        }
        return all;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Only the lines, the limit lines and the no-data text are drawn; the library also draws the
     * axes with labels and grid, the legend, the description and, by default, a circle on each
     * entry.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no offsets set this uses a fixed 15 dp on every side, where the library works the
        // offsets out from the axis labels and legend.
        float[] offsets = viewPortOffsets != null ? viewPortOffsets : new float[]{15f, 15f, 15f, 15f};
        float left = dp(offsets[0]), top = dp(offsets[1]);
        float width = getWidth() - left - dp(offsets[2]), height = getHeight() - top - dp(offsets[3]);
        if (isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float[] x = xRange();
        for (ILineDataSet set : data.getDataSets()) {
            float[] y = yRange(set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight);
            List<Entry> points = new ArrayList<>(set.getValues());
            Collections.sort(points, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return Float.compare(a.getX(), b.getX());
                }
            });
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float px = left + (points.get(i).getX() - x[0]) / (x[1] - x[0]) * width;
                float py = top + (y[1] - points.get(i).getY()) / (y[1] - y[0]) * height;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
        }
        drawLimitLines(canvas, axisLeft, left, top, width, height);
        drawLimitLines(canvas, axisRight, left, top, width, height);
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, float left, float top, float width, float height) {
        float[] y = yRange(axis);
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            float py = top + (y[1] - line.getLimit()) / (y[1] - y[0]) * height;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(dp(line.getLineWidth()));
            paint.setPathEffect(line.getDashPathEffect());
            Path path = new Path();
            path.moveTo(left, py);
            path.lineTo(left + width, py);
            canvas.drawPath(path, paint);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                boolean onLeft = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP;
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(line.getTextColor());
                paint.setTextSize(dp(line.getTextSize()));
                paint.setTypeface(line.getTypeface());
                paint.setTextAlign(onLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), onLeft ? left : left + width, py - dp(4f), paint);
            }
        }
    }
}

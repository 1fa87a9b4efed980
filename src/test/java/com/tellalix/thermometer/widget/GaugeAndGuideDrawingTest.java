/*
 * Draws a temperature gauge and a binding guide overlay into a 1000 by 1000 bitmap and reads back
 * what Robolectric's canvas shadow recorded. One test checks the sweep of the gauge's green
 * progress arc after readings change. The other checks where the guide's hand bitmap is drawn.
 * Both tests call AppHost.idle between steps before drawing.
 */
package com.tellalix.thermometer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.widget.guide_view.BindingGuideView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** What the home gauge and a guide overlay draw, as the default graphics mode records each call. */
@RunWith(RobolectricTestRunner.class)
public class GaugeAndGuideDrawingTest {

    /**
     * A new canvas on every call, so its shadow's history holds only this single draw.
     */
    private static Canvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /** The sweep of the progress arc, drawn in the gauge's default green, or 0 when none is drawn. */
    private static float progressSweep(TemperatureView gauge) {
        ShadowCanvas canvas = shadowOf(draw(gauge));
        // Walks every recorded arc and returns the sweep of the first one painted in the gauge's
        // green; arcs in other colours are skipped.
        for (int i = 0; i < canvas.getArcPaintHistoryCount(); i++) {
            if (canvas.getDrawnArc(i).paint.getColor() == 0xff00ff00) {
                return canvas.getDrawnArc(i).sweepAngle;
            }
        }
        return 0;
    }

    @Test
    public void aReadingBelowTheScaleEndsTheRunningSweepAndTheNextSweepStartsFromZero() {
        TemperatureView gauge = new TemperatureView(AppHost.app());
        // Measures and lays the gauge out at exactly 600 by 600 so it has a size to draw at.
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        gauge.measure(size, size);
        gauge.layout(0, 0, 600, 600);
        gauge.setProgress(40f);
        // Setting 30 straight after 40 cuts short the sweep toward 40; after the one-second wait
        // the assertion expects no green arc at all, so the helper gives 0.
        gauge.setProgress(30f);
        AppHost.idle(1000);
        assertEquals(0f, progressSweep(gauge), 0f);

        gauge.setProgress(36f);
        // After only 20 ms the new sweep must have started again from zero, so it can be at most
        // that reading's full sweep.
        AppHost.idle(20);
        // 36 degrees is 42 of the dial's 294 degrees.
        assertTrue(progressSweep(gauge) <= 42.01f);
    }

    @Test
    public void bindingGuideHandPointsAtTheMiddleOfTheHole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View target = new View(activity);
        // The target spans x 300 to 500 and y 600 to 700 within the 1000 by 1000 root that the
        // guide also fills.
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(200, 100);
        at.leftMargin = 300;
        at.topMargin = 600;
        root.addView(target, at);
        BindingGuideView2 guide = new BindingGuideView2(activity);
        root.addView(guide, new FrameLayout.LayoutParams(1000, 1000));
        activity.setContentView(root);
        AppHost.idle(10);
        // The hand is 30 by 30 so the canvas description can be matched by that size alone.
        guide.setTipView(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        guide.setGuideHand(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        guide.setHighLightView(target);
        AppHost.idle(10);
        // The hand is drawn from the middle of the hole, which spans x 300 to 500.
        assertTrue(shadowOf(draw(guide)).getDescription().contains("Bitmap (30 x 30) at (400,"));
    }
}

// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.jobs.MoveViewJob): a pending move of the chart's view. The stand-in
// chart does not zoom, so there is nothing to move. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.jobs;

import android.view.View;

import com.github.mikephil.charting.utils.ViewPortHandler;

public class MoveViewJob {

    public static MoveViewJob getInstance(ViewPortHandler viewPortHandler, float xValue, float yValue,
                                          Object transformer, View view) {
        // The library takes the job from a pool, and running it centres the view on these values;
        // this one ignores its arguments and moves nothing.
        return new MoveViewJob();
    }
}

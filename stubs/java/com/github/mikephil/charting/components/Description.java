// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.components.Description): the chart's description text, which the
// stand-in chart does not draw. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

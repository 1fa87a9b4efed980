// Stand-in for MPAndroidChart 3.0 (
// com.github.mikephil.charting.highlight.Highlight): a highlighted value. The stand-in chart does
// not highlight, so it has no members. Written for this app from its callers; not the library's code.
package com.github.mikephil.charting.highlight;

public class Highlight {
}

// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.adapters.NumericWheelAdapter): the numbers from min to max, with a
// unit. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.adapters;

import android.content.Context;

import java.util.Locale;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int min;
    private final int max;
    private final String format;

    /** format is a String.format pattern for one int, such as "%02d". */
    public NumericWheelAdapter(Context context, int min, int max, String format, String unit) {
        super(context, unit);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    protected String getItemValue(int index) {
        return String.format(Locale.US, format, min + index);
    }
}

// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.adapters.AbstractWheelTextAdapter): items as text with a unit after
// them, drawn with the given settings. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.adapters;

import android.content.Context;

import com.jzxiang.pickerview.config.PickerConfig;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected final Context context;
    private final String unit;
    private PickerConfig config;

    protected AbstractWheelTextAdapter(Context context, String unit) {
        this.context = context;
        this.unit = unit == null ? "" : unit;
    }

    protected abstract String getItemValue(int index);

    @Override
    public CharSequence getItemText(int index) {
        return getItemValue(index) + unit;
    }

    public void setConfig(PickerConfig config) {
        this.config = config;
    }

    @Override
    public PickerConfig getConfig() {
        return config;
    }
}

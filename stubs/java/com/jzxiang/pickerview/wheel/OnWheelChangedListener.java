// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.wheel.OnWheelChangedListener): a wheel's selected item changed. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.wheel;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}

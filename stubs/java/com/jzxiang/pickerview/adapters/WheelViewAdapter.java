// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.adapters.WheelViewAdapter): the items of a wheel. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.adapters;

import com.jzxiang.pickerview.config.PickerConfig;

public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);

    /** The settings the items are drawn with, or null. */
    PickerConfig getConfig();
}

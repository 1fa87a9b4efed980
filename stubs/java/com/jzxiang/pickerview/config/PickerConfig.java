// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.config.PickerConfig): a picker's settings, filled by the app's builders
// and read by the wheels and the picker dialog. The field names are this stand-in's own. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.config;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.listener.OnDateSetListener;

public class PickerConfig {

    /** Which wheels the time wheel shows; null shows year to minute. */
    public Type type;
    /** Colour of the lines around the selected item. */
    public int dividerColor;
    public String cancelText;
    public String sureText;
    public String titleText;
    /** Colour of the selected item's text. */
    public int centerTextColor;
    /** Colour of the items above and below the selected one; 0 for the selected colour. */
    public int outTextColor;
    /** Colour of the toolbar's text. */
    public int toolbarTextColor;
    /** Item text size in sp. */
    public int textSize;
    public boolean cyclic;
    public String yearUnit;
    public String monthUnit;
    public String dayUnit;
    public String hourUnit;
    /** Height of the wheels in dp; 0 for the default. */
    public int itemHeight;
    /** Space between two items in px; 0 for the default. */
    public int itemSpacing;
    public WheelCalendar currentCalendar;
    public WheelCalendar minCalendar;
    public WheelCalendar maxCalendar;
    public OnDateSetListener onDateSetListener;
    /** Range of the decimal wheel's whole part. */
    public int minValue;
    public int maxValue;
    /** The decimal wheel's whole part and hundredths. */
    public int integerValue;
    public int decimalValue;
}

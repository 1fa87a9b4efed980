// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.data.Type): which wheels a time picker shows. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY,
    YEAR_MONTH_DAY_HOURS
}

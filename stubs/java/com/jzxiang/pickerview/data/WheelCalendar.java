// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.data.WheelCalendar): a moment split into the fields the wheels show,
// month from 1. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.data;

import java.util.Calendar;

public class WheelCalendar {

    public final long millis;
    public final int year, month, day, hour, minute;

    public WheelCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        this.millis = millis;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }
}

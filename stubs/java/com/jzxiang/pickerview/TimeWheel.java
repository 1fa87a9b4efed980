// Stand-in for the app's copy of the jzxiang time-picker library (com.jzxiang.pickerview.TimeWheel):
// the year, month, day, hour and minute wheels of a picker view (layout_timepicker), kept inside
// the config's min and max times; the config's type hides the hour and minute wheels it does not
// need. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview;

import android.content.Context;
import android.view.View;

import com.jzxiang.pickerview.adapters.NumericWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.wheel.OnWheelChangedListener;
import com.jzxiang.pickerview.wheel.WheelView;
import com.tellalix.thermometer.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeWheel {

    private final Context context;
    private final PickerConfig config;
    private final WheelView yearView, monthView, dayView, hourView, minuteView;
    private final WheelCalendar min, max;
    private int year, month, day, hour, minute;
    /** Lowest value each wheel shows now: year, month, day, hour, minute. */
    private final int[] low = new int[5];
    private boolean updating;

    public TimeWheel(View view, PickerConfig config) {
        this.context = view.getContext();
        this.config = config;
        yearView = (WheelView) view.findViewById(R.id.wheel_year);
        monthView = (WheelView) view.findViewById(R.id.wheel_month);
        dayView = (WheelView) view.findViewById(R.id.wheel_day);
        hourView = (WheelView) view.findViewById(R.id.wheel_hour);
        minuteView = (WheelView) view.findViewById(R.id.wheel_minute);
        min = config.minCalendar != null ? config.minCalendar
                : new WheelCalendar(new GregorianCalendar(1900, Calendar.JANUARY, 1).getTimeInMillis());
        max = config.maxCalendar != null ? config.maxCalendar
                : new WheelCalendar(new GregorianCalendar(2100, Calendar.DECEMBER, 31, 23, 59).getTimeInMillis());
        long start = config.currentCalendar != null ? config.currentCalendar.millis : System.currentTimeMillis();
        WheelCalendar current = new WheelCalendar(Math.max(min.millis, Math.min(start, max.millis)));
        year = current.year;
        month = current.month;
        day = current.day;
        hour = current.hour;
        minute = current.minute;
        if (config.type == Type.YEAR_MONTH_DAY) {
            hourView.setVisibility(View.GONE);
        }
        if (config.type == Type.YEAR_MONTH_DAY || config.type == Type.YEAR_MONTH_DAY_HOURS) {
            minuteView.setVisibility(View.GONE);
        }
        WheelView[] wheels = {yearView, monthView, dayView, hourView, minuteView};
        for (int i = 0; i < wheels.length; i++) {
            final int field = i;
            wheels[i].setConfig(config);
            wheels[i].addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!updating) {
                        set(field, low[field] + newValue);
                        update(field + 1);
                    }
                }
            });
        }
        update(0);
    }

    private void set(int field, int value) {
        switch (field) {
            case 0: year = value; break;
            case 1: month = value; break;
            case 2: day = value; break;
            case 3: hour = value; break;
            default: minute = value;
        }
    }

    /** Sets the ranges of the wheels from the given one down, keeping each value inside. */
    private void update(int from) {
        updating = true;
        boolean atMin = true, atMax = true;
        int[] values = {year, month, day, hour, minute};
        int[] mins = {min.year, min.month, min.day, min.hour, min.minute};
        int[] maxs = {max.year, max.month, max.day, max.hour, max.minute};
        int[] floors = {mins[0], 1, 1, 0, 0};
        int[] ceilings = {maxs[0], 12, 31, 23, 59};
        String[] units = {config.yearUnit, config.monthUnit, config.dayUnit, config.hourUnit, null};
        WheelView[] wheels = {yearView, monthView, dayView, hourView, minuteView};
        for (int i = 0; i < wheels.length; i++) {
            int ceiling = i != 2 ? ceilings[i] : new GregorianCalendar(values[0], values[1] - 1, 1)
                    .getActualMaximum(Calendar.DAY_OF_MONTH);
            int lo = atMin ? Math.max(floors[i], mins[i]) : floors[i];
            int hi = atMax ? Math.min(ceiling, maxs[i]) : ceiling;
            values[i] = Math.max(lo, Math.min(values[i], hi));
            if (i >= from) {
                low[i] = lo;
                NumericWheelAdapter adapter = new NumericWheelAdapter(context, lo, hi, i == 0 ? "%d" : "%02d", units[i]);
                adapter.setConfig(config);
                wheels[i].setViewAdapter(adapter);
                wheels[i].setCurrentItem(values[i] - lo);
            }
            set(i, values[i]);
            atMin &= values[i] == mins[i];
            atMax &= values[i] == maxs[i];
        }
        updating = false;
    }

    public int getCurrentYear() {
        return year;
    }

    /** The month, from 1. */
    public int getCurrentMonth() {
        return month;
    }

    public int getCurrentDay() {
        return day;
    }

    public int getCurrentHour() {
        return hour;
    }

    public int getCurrentMinute() {
        return minute;
    }
}

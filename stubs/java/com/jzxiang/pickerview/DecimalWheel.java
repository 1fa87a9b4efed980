// Stand-in for the app's copy of the jzxiang time-picker library: its wheel pair for a number with
// two decimals (the whole part from the config's min to max, then the hundredths), in a picker
// view (bbt_layout). Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview;

import android.view.View;

import com.jzxiang.pickerview.adapters.NumericWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.wheel.WheelView;
import com.tellalix.thermometer.R;

import java.util.Locale;

public class DecimalWheel {

    private final PickerConfig config;
    private final WheelView integerView, decimalView;

    public DecimalWheel(View view, PickerConfig config) {
        this.config = config;
        integerView = (WheelView) view.findViewById(R.id.wheel_integer);
        decimalView = (WheelView) view.findViewById(R.id.wheel_decimal);
        NumericWheelAdapter integers = new NumericWheelAdapter(view.getContext(), config.minValue, config.maxValue, "%d", ".");
        NumericWheelAdapter hundredths = new NumericWheelAdapter(view.getContext(), 0, 99, "%02d", null);
        integerView.setConfig(config);
        decimalView.setConfig(config);
        integerView.setViewAdapter(integers);
        decimalView.setViewAdapter(hundredths);
        integerView.setCurrentItem(config.integerValue - config.minValue);
        decimalView.setCurrentItem(config.decimalValue);
    }

    /** Colour of the selected items' text. */
    public void setTextColor(int color) {
        config.centerTextColor = color;
        integerView.invalidate();
        decimalView.invalidate();
    }

    public void setCyclic(boolean cyclic) {
        config.cyclic = cyclic;
        integerView.invalidate();
        decimalView.invalidate();
    }

    /** The selected number with two decimals, such as "3.50". */
    public String getValue() {
        return String.format(Locale.US, "%d.%02d",
                config.minValue + integerView.getCurrentItem(), decimalView.getCurrentItem());
    }
}

/*
 * Bottom-anchored date picker whose texts, labels, colours and date range all come from one
 * PickerConfig filled by the nested builder. onCreateDialog inflates the picker layout, writes the
 * title and button texts and hands the view and config to a TimeWheel. onStart stretches the
 * window to full width at the bottom. A tap on either button dismisses the dialog; only the sure
 * button, with a listener set, first reports the picked day. The config is only set by build(), so
 * a dialog must come from the builder.
 */
package com.tellalix.thermometer.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jzxiang.pickerview.TimeWheel;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.tellalix.comm_library.utils.DateUtils;
import com.tellalix.thermometer.R;

import java.util.Calendar;

/**
 * Bottom date picker (the baby's birthday): the wheels of layout_timepicker between a minimum and
 * a maximum date. Sure hands the picked day, at midnight, to the OnDateSetListener. Made by
 * DateTimePickerBuilder; the caller shows it.
 */
public class DateTimePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The builder's own config object rather than a copy, so builder calls made after build()
     * still change this dialog.
     */
    private PickerConfig config;
    /**
     * Created in onCreateDialog; onClick reads the chosen year, month and day from it.
     */
    private TimeWheel timeWheel;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        View view = View.inflate(getActivity(), R.layout.layout_timepicker, null);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        TextView sureView = (TextView) view.findViewById(R.id.tv_sure);
        ((TextView) view.findViewById(R.id.tv_title)).setText(config.titleText);
        cancelView.setText(config.cancelText);
        sureView.setText(config.sureText);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        timeWheel = new TimeWheel(view, config);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Cancel skips straight to dismiss with no callback. Sure does the same when no listener
        // is set.
        if (v.getId() == R.id.tv_sure && config.onDateSetListener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes every field, so the result is midnight of the picked day, not the
            // current time of day on that day.
            calendar.clear();
            // The month wheel counts from 1 while Calendar counts from 0. Month 3 on the wheel
            // becomes Calendar month 2, March. The default time zone applies.
            calendar.set(timeWheel.getCurrentYear(), timeWheel.getCurrentMonth() - 1, timeWheel.getCurrentDay());
            // Millis since the epoch at local midnight of the chosen day.
            config.onDateSetListener.onDateSet(this, calendar.getTimeInMillis());
        }
        dismiss();
    }

    /**
     * Every setter stores into a single PickerConfig and returns the builder. Options never set
     * keep whatever PickerConfig starts with.
     */
    public static class DateTimePickerBuilder {

        private final PickerConfig config = new PickerConfig();

        public DateTimePickerBuilder setOnDateSetListener(OnDateSetListener listener) {
            config.onDateSetListener = listener;
            return this;
        }

        public DateTimePickerBuilder setCancelText(String text) {
            config.cancelText = text;
            return this;
        }

        public DateTimePickerBuilder setSureText(String text) {
            config.sureText = text;
            return this;
        }

        public DateTimePickerBuilder setTitleText(String text) {
            config.titleText = text;
            return this;
        }

        public DateTimePickerBuilder setYearLabel(String label) {
            config.yearUnit = label;
            return this;
        }

        public DateTimePickerBuilder setMonthLabel(String label) {
            config.monthUnit = label;
            return this;
        }

        public DateTimePickerBuilder setDayLabel(String label) {
            config.dayUnit = label;
            return this;
        }

        public DateTimePickerBuilder setCyclic(boolean cyclic) {
            config.cyclic = cyclic;
            return this;
        }

        /** The earliest date offered, as yyyyMMddHHmmss. */
        public DateTimePickerBuilder setMinDate(String time) {
            config.minCalendar = new WheelCalendar(DateUtils.parse(time).getTime());
            return this;
        }

        /**
         * The latest date offered, as a yyyyMMddHHmmss time formatted by the caller (the birthday
         * picker passes now, so no future day can be picked).
         */
        public DateTimePickerBuilder setMaxDate(String time) {
            config.maxCalendar = new WheelCalendar(DateUtils.parse(time).getTime());
            return this;
        }

        /** The date the wheels start on, as yyyyMMddHHmmss. */
        public DateTimePickerBuilder setCurrentDate(String time) {
            config.currentCalendar = new WheelCalendar(DateUtils.parse(time).getTime());
            return this;
        }

        public DateTimePickerBuilder setDividerColor(int color) {
            config.dividerColor = color;
            return this;
        }

        public DateTimePickerBuilder setType(Type type) {
            config.type = type;
            return this;
        }

        public DateTimePickerBuilder setCenterTextColor(int color) {
            config.centerTextColor = color;
            return this;
        }

        /** Colour of the items above and below the centre. */
        public DateTimePickerBuilder setOutTextColor(int color) {
            config.outTextColor = color;
            return this;
        }

        public DateTimePickerBuilder setTextSize(int size) {
            config.textSize = size;
            return this;
        }

        public DateTimePickerBuilder setItemSpacing(int pxSize) {
            config.itemSpacing = pxSize;
            return this;
        }

        /**
         * Does not show the dialog; the caller calls show(). A second build() gives another dialog
         * sharing this same config.
         */
        public DateTimePickerDialog build() {
            DateTimePickerDialog dialog = new DateTimePickerDialog();
            dialog.config = config;
            return dialog;
        }
    }
}

/*
 * Shows a date-and-time wheel picker as a bottom-anchored dialog fragment. The Builder fills one
 * PickerConfig, and build() hands it to a new fragment through a plain field rather than
 * arguments. createContentView fills the toolbar texts from that config, sizes the wheel area and
 * creates the TimeWheel. The confirm button reads the wheel into epoch milliseconds, reports them
 * to the config's listener and closes. If the system recreates the fragment, the config is gone,
 * so onCreate closes it at once.
 */
package com.tellalix.thermometer.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.jzxiang.pickerview.TimeWheel;

import java.util.Calendar;
import java.util.Date;

public class TimePickerDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Created in createContentView and read by onConfirm for the selected fields.
     */
    private TimeWheel pickerView;
    /**
     * Set only through setParams from newInstance; it does not survive a system recreation of the
     * fragment.
     */
    com.jzxiang.pickerview.config.PickerConfig pickerParams;
    private long selectedMillis;
    /**
     * Height of the wheel area in pixels, computed in createContentView.
     */
    private int wheelHeight;
    /**
     * Captured in onCreate; dpToPx reads it, so it must not run before onCreate.
     */
    private Activity activity;

    /**
     * Private, so Builder.build is the only way to get a fragment with a config.
     */
    private static TimePickerDialogFragment newInstance(com.jzxiang.pickerview.config.PickerConfig params) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setParams(params);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (pickerParams == null) {
            // Recreated by the system, which keeps neither the params nor their listener, so the
            // picker closes instead of being built.
            setShowsDialog(false);
            dismiss();
        }
        // Runs even when the fragment is closing, hiding the soft keyboard in the host activity's
        // window.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the window fills the width at the picker_height dimension and sits at
        // the bottom of the screen.
        int pickerHeight = getResources().getDimensionPixelSize(R.dimen.picker_height);
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, pickerHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    private void setParams(com.jzxiang.pickerview.config.PickerConfig params) {
        this.pickerParams = params;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tapping outside or pressing back cancels the dialog without calling the date listener.
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createContentView());
        return dialog;
    }

    View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_timepicker, null);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        View toolbar = view.findViewById(R.id.toolbar);
        // Title, cancel and confirm texts come straight from the config, so setTitleText must run
        // before the dialog's view is created to show here.
        tv_title.setText(pickerParams.titleText);
        tv_cancel.setText(pickerParams.cancelText);
        tv_sure.setText(pickerParams.sureText);
        toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.white));


        LinearLayout llWheel = (LinearLayout) view.findViewById(R.id.linear_wheel);
        // The default is 200dp; a nonzero itemHeight replaces it and is used as the whole wheel
        // area height in dp. For example, itemHeight 40 at density 3 gives 120px.
        wheelHeight = dpToPx(200);
        if (pickerParams != null && pickerParams.itemHeight != 0) {
            wheelHeight = dpToPx(pickerParams.itemHeight);
        }
        llWheel.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, wheelHeight));

        // The TimeWheel is built over the inflated view and the config, and it holds the current
        // selection that onConfirm reads.
        pickerView = new TimeWheel(view, pickerParams);

        return view;
    }

    /**
     * It changes the shared config, so it affects the title only if called before
     * createContentView runs.
     */
    public void setTitleText(String title) {
        this.pickerParams.titleText = title;
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                onConfirm();
                break;
        }
    }

    void onConfirm() {
        // clear() zeroes every field first, so seconds and milliseconds end up 0 and nothing
        // carries over from the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, pickerView.getCurrentYear());
        // The wheel gives months from 1, while Calendar counts from 0, so a wheel month of 12
        // becomes 11, December.
        calendar.set(Calendar.MONTH, pickerView.getCurrentMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, pickerView.getCurrentDay());
        calendar.set(Calendar.HOUR_OF_DAY, pickerView.getCurrentHour());
        calendar.set(Calendar.MINUTE, pickerView.getCurrentMinute());
        // Read in the default time zone of Calendar.getInstance.
        selectedMillis = calendar.getTimeInMillis();

        // With no listener, the selection is computed but only the closing happens.
        if (pickerParams.onDateSetListener != null) {
            pickerParams.onDateSetListener.onDateSet(this, selectedMillis);
        }
        dismiss();
    }



    /**
     * Rounds to the nearest pixel: 25dp at density 1.5 gives 37.5 + 0.5 = 38.
     */
    public int dpToPx(int dp) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }


    /**
     * Every setter writes into one PickerConfig and returns the builder. build() passes that same
     * object, so two fragments built from one builder share and change one config.
     */
    public static class Builder {

        com.jzxiang.pickerview.config.PickerConfig params = new com.jzxiang.pickerview.config.PickerConfig();


        public Builder setOnDateSetListener(com.jzxiang.pickerview.listener.OnDateSetListener l) {
            params.onDateSetListener = l;
            return this;
        }

        public Builder setType(com.jzxiang.pickerview.data.Type type) {
            params.type = type;
            return this;
        }

        public Builder setDividerColor(int color) {
            params.dividerColor = color;
            return this;
        }

        public Builder setCenterTextColor(int color) {
            params.centerTextColor = color;
            return this;
        }

        public Builder setToolbarTextColor(int color) {
            params.toolbarTextColor = color;
            return this;
        }

        public Builder setTextSize(int size) {
            params.textSize = size;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            params.cyclic = cyclic;
            return this;
        }

        /**
         * The string is read as yyyyMMddHHmmss; an unreadable one gives the epoch.
         */
        public Builder setCurrentDate(String time) {
            Date date = com.tellalix.comm_library.utils.DateUtils.parse(time);
            params.currentCalendar = new com.jzxiang.pickerview.data.WheelCalendar(date.getTime());
            return this;
        }

        /**
         * The bounds are wrapped as WheelCalendar values; this class never checks min against max.
         */
        public Builder setMinMillis(long minMillis) {
            params.minCalendar = new com.jzxiang.pickerview.data.WheelCalendar(minMillis);
            return this;
        }

        public Builder setMaxMillis(long maxMillis) {
            params.maxCalendar = new com.jzxiang.pickerview.data.WheelCalendar(maxMillis);
            return this;
        }

        public Builder setYearLabel(String label) {
            params.yearUnit = label;
            return this;
        }

        public Builder setMonthLabel(String label) {
            params.monthUnit = label;
            return this;
        }

        public Builder setDayLabel(String label) {
            params.dayUnit = label;
            return this;
        }

        public Builder setHourLabel(String label) {
            params.hourUnit = label;
            return this;
        }

        /**
         * createContentView reads this as the height of the whole wheel area in dp, not of one
         * row.
         */
        public Builder setItemHeight(int itemHeight) {
            params.itemHeight = itemHeight;
            return this;
        }

        public TimePickerDialogFragment build() {
            return TimePickerDialogFragment.newInstance(params);
        }
    }
}

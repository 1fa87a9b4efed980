/*
 * Builds the app's pickers and prompts: a delay list, a fever notice and a temperature reference
 * as AlertDialogs, and bottom-sheet DialogFragments for duration, interval, temperature, repeat
 * count, sex, height and weight. Each WheelView picker fills a string array of choices, aligns the
 * caller's WheelBean with it, and hands both to setupWheel, which writes every scroll back into
 * the bean for the caller's sure listener to read. showBottomDialog wraps any picker content in a
 * shared layout whose cancel, title and sure views bindBottomDialogViews fills through the
 * builder's bindView callback. The weight picker uses a DecimalWheel and reports text to an
 * OnStringSelectListener instead.
 */
package com.tellalix.thermometer.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.other.WheelBean;
import com.tellalix.thermometer.view.dialog.BottomDialogBuilder;
import com.tellalix.thermometer.view.dialog.BottomDialogFragment;
import com.tellalix.thermometer.view.dialog.DateTimePickerDialog;
import com.jzxiang.pickerview.wheel.WheelView;

public class PickerDialogs {

    /**
     * Index i pairs with delayMinutes[i], so the two arrays must keep the same length and order.
     */
    public static final String[] delayLabels = {"不延时", "10分钟", "20分钟", "30分钟",
            "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "12小时", "24小时"};

    /**
     * Delay in minutes for each label, from 0 up to 1440 (24 × 60); a picked list position indexes
     * this array.
     */
    public static final int[] delayMinutes = {0, 10, 20, 30,
            60, 120, 180, 240, 300, 360, 720, 1440};

    /**
     * Shows a non-cancelable list of delay labels sized to 70% by 50% of the screen, e.g. 756 ×
     * 960 px on a 1080 × 1920 display. Picking a row reports its position, which the caller maps
     * through delayMinutes (position 4 is 60 minutes), and then closes the dialog.
     */
    public static AlertDialog showDelayDialog(Activity activity, OnItemPickListener listener) {
        View contentView = View.inflate(activity, R.layout.layout_delay_minuters, null);
        ListView listView = contentView.findViewById(R.id.lv);
        listView.setAdapter(createDelayAdapter(activity));
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setCustomTitle(contentView).setCancelable(false)
                .show();
        // Attached after show() because the lambda captures the dialog it must dismiss; the
        // listener runs before dismiss, so it can still use that dialog.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            listener.onItemPicked(dialog, position);
            dialog.dismiss();
        });
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizing is applied after show(); setDialogSize leaves a dimension alone when it is given
        // 0.
        setDialogSize(dialog, (int) (dm.widthPixels * 0.7), (int) (dm.heightPixels * 0.5));
        return dialog;
    }

    /**
     * Item ids are the positions themselves, and the count follows delayLabels.
     */
    private static BaseAdapter createDelayAdapter(Activity activity) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return delayLabels.length;
            }

            @Override
            public Object getItem(int position) {
                return delayLabels[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // 不复用convertView，每次重新创建条目视图
                if (false) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = View.inflate(activity, R.layout.item_delay_minuters, null);
                    holder.contentView = convertView.findViewById(R.id.tv_content);
                    convertView.setTag(holder);
                }
                holder.contentView.setText(delayLabels[position]);
                return convertView;
            }
        };
    }

    /**
     * Callback for showDelayDialog; position is the tapped row, an index into both delayLabels and
     * delayMinutes.
     */
    public interface OnItemPickListener {
        void onItemPicked(AlertDialog dialog, int position);
    }

    private static class ViewHolder {
        private TextView contentView;
    }

    /**
     * Duration wheel of 27 entries: position 0 is a text label and positions 1..26 are "5".."30"
     * minutes. The bean is matched to an entry before the wheel is built, so the wheel opens on
     * the stored choice.
     */
    public static DialogFragment createHighDurationPicker(Context context, FragmentManager fragmentManager,
                                                          WheelBean bean, View.OnClickListener cancel, View.OnClickListener sure) {
        String title = ResourceUtils.getString(R.string.string_high_duration);

        WheelView wheelView = new WheelView(context);
        wheelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(180)));

        // 初始化默认值
        if (TextUtils.isEmpty(bean.getValue())) {
            // An empty bean defaults to "5", which the loop below then matches at position 1.
            bean.setValue("5");
        }

        String[] contents = new String[27];
        for (int i = 0; i < contents.length; i++) {
            // i + 4 maps position 1 to 5 and position 26 to 30; position 0 gets the label instead
            // of a number.
            contents[i] = i == 0 ? "立即" : String.valueOf(i + 4);
            if (contents[i].equals(bean.getValue())) {
                bean.setPos(i).setValue(contents[i]);
            }
        }

        // A stored "0" matches no numeric entry, so it is mapped to position 0 and replaced by
        // that entry's label.
        if ("0".equals(bean.getValue())) {
            bean.setPos(0).setValue("立即");
        }

        setupWheel(context, bean, contents, wheelView, "分钟");

        return showBottomDialog(fragmentManager, title, wheelView, cancel, sure);
    }

    /**
     * Shows a non-cancelable notice whose title falls back to a string resource when empty and
     * whose content is indented by eight leading spaces. The OK button runs only the caller's
     * listener; this method never dismisses the dialog, so the caller closes the returned one.
     */
    public static AlertDialog showFeverRemindDialog(Activity activity, String title, String content, View.OnClickListener listener) {
        View contentView = View.inflate(activity, R.layout.dialog_fever_remind, null);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        titleView.setText(TextUtils.isEmpty(title) ? ResourceUtils.getString(R.string.string_fever_remind_title) : title);
        TextView contentTextView = contentView.findViewById(R.id.tv_content);
        StringBuilder sb = new StringBuilder();
        sb.append("        ").append(content);
        contentTextView.setText(sb.toString());
        contentView.findViewById(R.id.btn_ok).setOnClickListener(listener);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setCustomTitle(contentView).setCancelable(false)
                .show();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Same 70% width by 50% height as the delay dialog.
        setDialogSize(dialog, (int) (dm.widthPixels * 0.7), (int) (dm.heightPixels * 0.5));
        return dialog;
    }

    /**
     * Overrides only the non-zero dimensions of the window's current attributes and writes them
     * back; callers here apply it after show().
     */
    private static void setDialogSize(Dialog dialog, int width, int height) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (width != 0)
            attributes.width = width;
        if (height != 0)
            attributes.height = height;
        window.setAttributes(attributes);
    }

    /**
     * The close button dismisses the dialog, and setCancelable(true) also lets the back key close
     * it.
     */
    public static void showTemperatureReference(Context context) {
        View contentView = View.inflate(context, R.layout.dialog_temperature_reference, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(contentView).setCancelable(true)
                .show();
        contentView.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Interval wheel of 13 entries "3".."15" minutes; an empty bean starts at "3", which is
     * position 0.
     */
    public static DialogFragment createIntervalPicker(Context context, FragmentManager fragmentManager,
                                                      WheelBean bean, View.OnClickListener cancel, View.OnClickListener sure) {
        String title = ResourceUtils.getString(R.string.string_interval);

        WheelView wheelView = new WheelView(context);
        wheelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(180)));

        // 初始化默认值
        if (TextUtils.isEmpty(bean.getValue())) {
            bean.setValue("3");
        }

        String[] contents = new String[13];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = String.valueOf(i + 3);
            // Matching is by exact text, so a stored "03" or "3.0" finds no entry and the bean's
            // position is left as it was.
            if (bean.getValue().equals(contents[i])) {
                bean.setPos(i).setValue(contents[i]);
            }
        }
        setupWheel(context, bean, contents, wheelView, "分钟");

        return showBottomDialog(fragmentManager, title, wheelView, cancel, sure);
    }

    /**
     * Temperature wheel of 21 entries from "37.0" to "39.0" in 0.1 steps. Here the bean is matched
     * before the empty check, so an empty bean falls to the first entry at position 0.
     */
    public static DialogFragment createTemperaturePicker(Context context, FragmentManager fragmentManager,
                                                         WheelBean bean, View.OnClickListener cancel, View.OnClickListener sure) {
        String title = ResourceUtils.getString(R.string.string_high_range);

        String[] contents = new String[21];

        for (int i = 0; i < contents.length; i++) {
            // String.valueOf of the float sum gives "37.0" for i = 0 and "39.0" for i = 20; a
            // stored value only matches when written in that same form, so "37" matches nothing.
            contents[i] = String.valueOf((float) (0.1 * i) + 37f);
            if (contents[i].equals(bean.getValue())) {
                bean.setPos(i).setValue(contents[i]);
            }
        }
        if (TextUtils.isEmpty(bean.getValue())) {
            bean.setValue(contents[0]).setPos(0);
        }

        WheelView wheelView = new WheelView(context);
        wheelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(180)));
        // 10 dp padding above and below the wheel, as in the sex and height pickers.
        wheelView.setPadding(0, ResourceUtils.dpToPx(10), 0, ResourceUtils.dpToPx(10));
        setupWheel(context, bean, contents, wheelView, " ℃");

        return showBottomDialog(fragmentManager, title, wheelView, cancel, sure);
    }

    /**
     * Repeat-count wheel of 10 entries "1".."10"; an empty bean defaults to "5", which is position
     * 4.
     */
    public static DialogFragment createRepeatCountPicker(Context context, FragmentManager fragmentManager,
                                                         WheelBean bean, View.OnClickListener cancel, View.OnClickListener sure) {
        String title = ResourceUtils.getString(R.string.string_repeat_count);

        WheelView wheelView = new WheelView(context);
        wheelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(180)));

        // 初始化默认值
        if (TextUtils.isEmpty(bean.getValue())) {
            bean.setValue("5");
        }
        String[] contents = new String[10];

        for (int i = 0; i < contents.length; i++) {
            contents[i] = String.valueOf(i + 1);
            if (contents[i].equals(bean.getValue())) {
                bean.setPos(i).setValue(contents[i]);
            }
        }

        setupWheel(context, bean, contents, wheelView, "次");

        return showBottomDialog(fragmentManager, title, wheelView, cancel, sure);
    }

    /**
     * 创建宝宝的性别选择器
     *
     * @param context
     * @param fragmentManager
     * @param bean
     * @param cancel
     * @param sure
     * @return
     */
    public static BottomDialogFragment createBabySexPicker(Context context, FragmentManager fragmentManager,
                                                           WheelBean bean, View.OnClickListener cancel, View.OnClickListener sure) {
        String title = ResourceUtils.getString(R.string.string_baby_sex);

        // Choices come from the sexs string array, so their text and order follow the resources.
        String[] contents = ResourceUtils.getStringArray(R.array.sexs);

        // 设置默认值
        for (int i = 0; i < contents.length; i++) {
            // Stops at the first equal entry, so duplicate labels resolve to the lowest position.
            if (contents[i].equals(bean.getValue())) {
                bean.setPos(i).setValue(contents[i]);
                break;
            }
        }

        // An empty bean takes the first choice; a non-empty value that matched nothing keeps its
        // text and earlier position.
        if (TextUtils.isEmpty(bean.getValue())) {
            bean.setValue(contents[0]).setPos(0);
        }
        WheelView wheelView = new WheelView(context);
        wheelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(180)));
        wheelView.setPadding(0, ResourceUtils.dpToPx(10), 0, ResourceUtils.dpToPx(10));
        // An empty symbol shows the labels without a unit.
        setupWheel(context, bean, contents, wheelView, "");

        return showBottomDialog(fragmentManager, title, wheelView, cancel, sure);
    }

    /**
     * 创建宝宝的生日选择器
     *
     * @param fragmentManager
     * @param currDate
     * @param listener
     * @return
     */
    public static DialogFragment createBirthdayPicker(FragmentManager fragmentManager, String currDate, com.jzxiang.pickerview.listener.OnDateSetListener listener) {
        // Year-month-day picker ranging from the start of 1900 to the current moment, both in
        // yyyyMMddHHmmss form. Unlike the bottom-sheet pickers, it is shown here under the tag
        // year_month_day and reports through the caller's OnDateSetListener.
        DialogFragment dialogFragment = new DateTimePickerDialog
                .DateTimePickerBuilder()
                .setOnDateSetListener(listener)
                .setCancelText(ResourceUtils.getString(R.string.string_cancel))
                .setSureText(ResourceUtils.getString(R.string.string_sure))
                .setTitleText(ResourceUtils.getString(R.string.string_brithday_title))
                .setYearLabel("年")
                .setMonthLabel("月")
                .setDayLabel("日")
                .setCyclic(false)
                .setMinDate("19000101000000")
                .setMaxDate(com.tellalix.comm_library.utils.DateUtils.formatNow("yyyyMMddHHmmss"))
                .setCurrentDate(currDate)
                .setDividerColor(ResourceUtils.getColor(R.color.color_divider_line))
                .setType(com.jzxiang.pickerview.data.Type.YEAR_MONTH_DAY)
                .setCenterTextColor(ResourceUtils.getColor(R.color.timetimepicker_default_text_color))
                .setOutTextColor(ResourceUtils.getColor(R.color.color_text_3))
                .setTextSize(16).setItemSpacing(200)
                .build();
        dialogFragment.show(fragmentManager, "year_month_day");
        return dialogFragment;
    }

    /**
     * Weight picker on a DecimalWheel with an integer part from 0 to 99; the chosen text goes to
     * the listener rather than into a WheelBean.
     */
    public static DialogFragment createBabyWeightPicker(Context context, FragmentManager fragmentManager,
                                                        String value, OnStringSelectListener listener) {
        String title = ResourceUtils.getString(R.string.string_baby_weight_title);

        com.jzxiang.pickerview.config.PickerConfig config = new PickerConfigBuilder()
                .setDividerColor(ResourceUtils.getColor(R.color.color_divider_line))
                .setItemSpacing(ResourceUtils.dpToPx(10))
                .setTextSize(18).build();

        config.maxValue = 99;
        config.minValue = 0;

        // A stored value such as "12.5" is split at the dot into integer 12 and decimal 5; the
        // value must contain a dot, since the second part is read directly.
        if (!TextUtils.isEmpty(value)) {
            String[] parts = value.split("\\.");
            config.integerValue = Integer.parseInt(parts[0]);
            config.decimalValue = Integer.parseInt(parts[1]);
        } else {
            // With no stored value, the wheel opens at 10 with decimal 0.
            config.integerValue = 10;
            config.decimalValue = 0;
        }

        LinearLayout contentView = (LinearLayout) View.inflate(context, R.layout.bbt_layout, null);
        // Orientation, gravity and the 180 dp height are set in code on the inflated layout,
        // matching the other wheels' height.
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(180)));
        com.jzxiang.pickerview.DecimalWheel weightWheel = new com.jzxiang.pickerview.DecimalWheel(contentView, config);
        weightWheel.setTextColor(ResourceUtils.getColor(R.color.color_exit_login_color));
        weightWheel.setCyclic(true);

        // With no cancel listener, bindBottomDialogViews makes cancel dismiss the dialog; the sure
        // handler only reports a value and does not close the dialog itself.
        return showBottomDialog(fragmentManager, title, contentView, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value reading "0.00" is refused with a toast; any other text reaches the
                // listener.
                if("0.00".equals(weightWheel.getValue())) {
                    Toast.makeText(context, ResourceUtils.getString(R.string.string_weight_min_hint), Toast.LENGTH_SHORT).show();
                } else {
                    listener.onStringSelected(weightWheel.getValue());
                }
            }
        });
    }

    public interface OnStringSelectListener {
        void onStringSelected(String value);
    }

    /**
     * Height wheel of 162 entries with a cm suffix; i + 20 gives 20 at position 0 and 181 at
     * position 161.
     */
    public static DialogFragment createBabyHeightPicker(Context context, FragmentManager fragmentManager,
                                                        WheelBean bean, View.OnClickListener cancel, View.OnClickListener sure) {
        String[] contents = new String[162];

        for (int i = 0; i < contents.length; i++) {
            contents[i] = (i + 20) + "";
            if (contents[i].equals(bean.getValue())) {
                bean.setPos(i).setValue(bean.getValue());
            }
        }
        if (TextUtils.isEmpty(bean.getValue())) {
            bean.setValue(contents[0]).setPos(0);
        }

        String title = ResourceUtils.getString(R.string.string_baby_height_title);

        WheelView wheelView = new WheelView(context);
        wheelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.dpToPx(180)));
        wheelView.setPadding(0, ResourceUtils.dpToPx(10), 0, ResourceUtils.dpToPx(10));
        setupWheel(context, bean, contents, wheelView, "cm");

        return showBottomDialog(fragmentManager, title, wheelView, cancel, sure);
    }

    /**
     * Configures the builder with the shared dialog_comm_layout, non-cancelable, a 0.1 dim and the
     * tag BottomDialog, and casts what build() returns. Binding waits for the bindView callback,
     * which supplies the fragment that the default cancel dismisses.
     */
    private static BottomDialogFragment showBottomDialog(FragmentManager fragmentManager, String title,
                                                         View contentView, View.OnClickListener cancel, View.OnClickListener sure) {
        return (BottomDialogFragment) BottomDialogBuilder
                .with(fragmentManager)
                .setCallback(new BottomDialogBuilder.BottomDialogCallback() {
                    @Override
                    public void bindView(DialogFragment dialogFragment, View v) {
                        bindBottomDialogViews(dialogFragment, v, title, cancel, sure, contentView);
                    }
                })
                .setLayout(R.layout.dialog_comm_layout)
                .setDimAmount(0.1f)
                .setCancelable(false).setTag("BottomDialog").build();
    }

    /**
     * The title is set only when non-empty, so the layout's own text stays otherwise. Cancel uses
     * the caller's listener or else dismisses the fragment, and sure gets no listener when null.
     */
    private static void bindBottomDialogViews(DialogFragment dialogFragment, View v, String title,
                                              View.OnClickListener cancel, View.OnClickListener sure, View contentView) {
        TextView tvCancel = v.findViewById(R.id.tv_cancel);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvSure = v.findViewById(R.id.tv_sure);
        FrameLayout flContent = v.findViewById(R.id.fl_content);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (null != cancel) {
            tvCancel.setOnClickListener(cancel);
        } else {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
        }

        if (null != sure) {
            tvSure.setOnClickListener(sure);
        }
        // Each caller above creates a fresh content view, which matters because a view that
        // already has a parent cannot be added again.
        flContent.addView(contentView);
    }

    /**
     * Connects a WheelView to contents, with symbol appended to each shown item, and opens it at
     * the bean's position. On every change it stores the new position and its text in the bean, so
     * the sure listener can read the current choice from there.
     */
    private static void setupWheel(Context context, WheelBean bean, String[] contents, WheelView wheel, String symbol) {

        com.jzxiang.pickerview.adapters.ArrayWheelAdapter<String> adapter = new com.jzxiang.pickerview.adapters.ArrayWheelAdapter<>(context, contents, symbol);
        // A new config for each wheel; the adapter and the wheel share this one instance.
        com.jzxiang.pickerview.config.PickerConfig pickerConfig = new PickerConfigBuilder()
                .setDividerColor(ResourceUtils.getColor(R.color.color_divider_line))
                .setItemSpacing(ResourceUtils.dpToPx(10))
                .setTextSize(18).build();
        adapter.setConfig(pickerConfig);
        wheel.setViewAdapter(adapter);
        wheel.setConfig(pickerConfig);
        // The bean's pos must be a valid index into contents; the callers above set it when the
        // stored value matches an entry.
        wheel.setCurrentItem(bean.getPos());
        wheel.addChangingListener(new com.jzxiang.pickerview.wheel.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                bean.setPos(newValue).setValue(contents[newValue]);
            }
        });
    }

    /**
     * Fluent setters over a single PickerConfig; build returns that same instance, so setter calls
     * made after build still change it.
     */
    public static class PickerConfigBuilder {

        com.jzxiang.pickerview.config.PickerConfig config = new com.jzxiang.pickerview.config.PickerConfig();

        public PickerConfigBuilder setDividerColor(int color) {
            config.dividerColor = color;
            return this;
        }

        public PickerConfigBuilder setTextSize(int size) {
            config.textSize = size;
            return this;
        }

        public PickerConfigBuilder setItemSpacing(int pxSize) {
            config.itemSpacing = pxSize;
            return this;
        }

        public com.jzxiang.pickerview.config.PickerConfig build() {
            return config;
        }
    }
}

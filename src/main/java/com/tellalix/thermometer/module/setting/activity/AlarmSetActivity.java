/*
 * Edits the thermometer's alarm settings. The presenter loads an AlarmSetInfoBean, onInfoLoaded
 * keeps it in info, and applyInfo paints the toggles, value texts and colours from it. Each of the
 * five rows opens a picker or the ring chooser, and their results write straight into info and
 * refresh that row's text; the save button sends the same info back to the presenter. The master
 * alarm toggle gates the rows, their colours and the vibration toggle. When started with the
 * "first" extra it runs a guided path: range guide, range picker, save guide, save, then a local
 * broadcast and finish.
 */
package com.tellalix.thermometer.module.setting.activity;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalix.comm_library.utils.SnackbarUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseActivity;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.other.WheelBean;
import com.tellalix.thermometer.module.setting.contract.AlarmSetContract;
import com.tellalix.thermometer.module.setting.presenter.AlarmSetPresenter;
import com.tellalix.thermometer.ring.RingLookup;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.GuideDialogs;
import com.tellalix.thermometer.util.PickerDialogs;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.widget.guide_view.GuideConfirmListener;
import com.tellalix.thermometer.widget.togglebutton.ToggleButton;

/**
 * @desc 报警设置
 */
public class AlarmSetActivity extends BaseActivity implements View.OnClickListener, AlarmSetContract.Presenter, ToggleButton.OnToggleChangedListener {
    private Button saveButton;
    /**
     * True when launched with the boolean extra "first"; it switches on the guide chain and the
     * broadcast sent after a successful save.
     */
    private boolean isFirst;
    private AlertDialog rangeGuideDialog;
    private ToggleButton vibrationToggle;
    private LinearLayout vibrationLayout;
    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_set;
    }

    private TextView vibrationText;
    /**
     * Only looks up views and reads the extra. Listeners are attached later in onCreateFinished,
     * and info stays null until onInfoLoaded runs.
     */
    @Override
    public void onContentReady() {
        isFirst = getIntent().getBooleanExtra("first", false);
        setToolbarTitle(ResourceUtils.getString(R.string.string_alarm_set));
        alarmToggle = (ToggleButton) findViewById(R.id.toggle_btn_alarm_msg);
        rangeLayout = (LinearLayout) findViewById(R.id.ll_temp_range);
        rangeText = (TextView) findViewById(R.id.tv_temp_range);
        durationLayout = (LinearLayout) findViewById(R.id.ll_high_duration);
        durationText = (TextView) findViewById(R.id.tv_high_duration);
        bellLayout = (LinearLayout) findViewById(R.id.ll_alarm_bell);
        bellText = (TextView) findViewById(R.id.tv_alarm_bell);
        repeatLayout = (LinearLayout) findViewById(R.id.ll_repeat_count);
        repeatText = (TextView) findViewById(R.id.tv_repeat_count);
        intervalLayout = (LinearLayout) findViewById(R.id.ll_interval);
        intervalText = (TextView) findViewById(R.id.tv_interval);
        /**label*/
        rangeLabel = (TextView) findViewById(R.id.tv_1);
        // These six labels and the value texts below are recoloured together by setItemsEnabled.
        durationLabel = (TextView) findViewById(R.id.tv_2);
        bellLabel = (TextView) findViewById(R.id.tv_3);
        repeatLabel = (TextView) findViewById(R.id.tv_4);
        intervalLabel = (TextView) findViewById(R.id.tv_5);
        detailsLabel = (TextView) findViewById(R.id.tv_6);
        //震动
        vibrationLayout = (LinearLayout) findViewById(R.id.ll_alarm_vibration);
        vibrationText = (TextView) findViewById(R.id.tv_7);
        vibrationToggle = (ToggleButton) findViewById(R.id.toggle_btn_alarm_vibration);
        saveButton = (Button) findViewById(R.id.btn_save);
        // Must come after the view lookups, because the guide is anchored on rangeLayout and reads
        // isFirst.
        showRangeGuide();
    }

    /**
     * Third guide step. Confirming clicks the save button for the user, so it runs the same save
     * path as a real tap, then closes the guide.
     */
    private void showSaveGuide() {
        saveGuideDialog = GuideDialogs.showAlarmSetGuide3(this, saveButton, new GuideConfirmListener() {
            @Override
            public void onConfirm() {
                saveButton.performClick();
                saveGuideDialog.dismiss();
            }
        });

    }


    /**
     * Second guide step, shown only on the first-run path. Confirming opens the range picker, and
     * both its cancel and its confirm lead on to showSaveGuide.
     */
    private void showRangeGuide() {
        if (isFirst) {
            rangeGuideDialog = GuideDialogs.showAlarmSetGuide2(this, rangeLayout, new GuideConfirmListener() {
                @Override
                public void onConfirm() {
                    showRangePicker();
                    rangeGuideDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void initData() {
    }

    @Override
    protected void preInit() {
        // The new presenter is not kept in this method; the presenter field is filled only through
        // setPresenter, which loadAlarmSet in onCreateFinished relies on.
        new AlarmSetPresenter(this);
    }

    @Override
    public void onCreateFinished() {
        super.onCreateFinished();
        // Listeners are attached here, after onContentReady has found every view.
        saveButton.setOnClickListener(this);
        alarmToggle.setOnToggleChanged(this);
        rangeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        bellLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        intervalLayout.setOnClickListener(this);
        /**加载内容*/
        presenter.loadAlarmSet();
        vibrationToggle.setOnToggleChanged(vibrationListener);
    }
    /**
     * Vibration is stored as 1 for on and 2 for off, the same coding as the alarm's open flag;
     * applyVibration reads it back when painting.
     */
    private ToggleButton.OnToggleChangedListener vibrationListener = new ToggleButton.OnToggleChangedListener() {
        @Override
        public void onToggleChanged(boolean on) {
            info.setVibration(on ? 1 : 2);
        }
    };

    @Override
    protected int getMenuResId() {
        return R.menu.alarm_set_right;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_temp_range:
                showRangePicker();
                break;
            case R.id.ll_high_duration:
                showDurationPicker();
                break;
            case R.id.ll_alarm_bell:
                // Passes the current ring id so the chooser can mark it; the result comes back in
                // onActivityResult under request code 96.
                Intent intent = new Intent(this, RingSelectActivity.class);
                intent.putExtra("ring_select_id_key", info.getAlarmRing());
                ActivityCompat.startActivityForResult(this, intent, 96, null);
                break;
            case R.id.ll_repeat_count:
                showRepeatPicker();
                break;
            case R.id.ll_interval:
                showIntervalPicker();
                break;
            case R.id.btn_save:
                //保存报警信息
                info.setDelayMinutes(0);
                // Delay minutes are reset to 0 on every save before the whole info bean is sent.
                presenter.saveAlarmSet(info);
                break;
        }
    }

    private DialogFragment intervalDialog;

    /**
     * Seeds the wheel with the stored interval. Confirming copies the chosen value into info and
     * shows it with the minute suffix.
     */
    private void showIntervalPicker() {
        final WheelBean wheel = new WheelBean();
        wheel.setValue(info.getIntervalTime());
        intervalDialog = PickerDialogs.createIntervalPicker(this, getSupportFragmentManager(), wheel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setIntervalTime(wheel.getValue());
                showInterval(wheel.getValue());
                intervalDialog.dismiss();
            }
        });
    }

    private DialogFragment durationDialog;

    private void showDurationPicker() {
        final WheelBean wheel = new WheelBean();
        wheel.setValue(info.getContinueTime());
        durationDialog = PickerDialogs.createHighDurationPicker(this, getSupportFragmentManager(), wheel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first wheel position is saved as "0" whatever its label says. showDuration
                // maps both "0" and the fixed label to the same text, so saved and displayed
                // values agree.
                info.setContinueTime(wheel.getPos() == 0 ? "0" : wheel.getValue());
                showDuration(wheel.getValue());
                durationDialog.dismiss();
            }
        });
    }

    private DialogFragment rangeDialog;

    private void showRangePicker() {
        final WheelBean wheel = new WheelBean();
        // An empty stored range leaves the wheel at its default value.
        if (!TextUtils.isEmpty(info.getAlarmRange())) {
            wheel.setValue(info.getAlarmRange());
        }
        // Unlike the other pickers, this one has a real cancel handler, so dismissing the range
        // picker on the first-run path still moves on to the save guide.
        rangeDialog = PickerDialogs.createTemperaturePicker(this, getSupportFragmentManager(), wheel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rangeDialog.dismiss();
                //检查是新手引导
                if (isFirst) {
                    showSaveGuide();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setAlarmRange(wheel.getValue());
                showRange(wheel.getValue());
                rangeDialog.dismiss();
                //检查是新手引导
                if (isFirst) {
                    showSaveGuide();
                }

            }
        });
    }

    private DialogFragment repeatDialog;
    private TextView repeatText;
    private LinearLayout repeatLayout;
    private TextView rangeText;
    private LinearLayout rangeLayout;
    private TextView durationText;
    private LinearLayout durationLayout;
    private TextView bellText;
    private LinearLayout bellLayout;
    private LinearLayout intervalLayout;
    private TextView intervalText;
    private TextView rangeLabel;
    private TextView durationLabel;
    private TextView bellLabel;
    private TextView repeatLabel;
    private TextView intervalLabel;
    private TextView detailsLabel;
    private AlertDialog saveGuideDialog;
    /**
     * The loaded settings that every row, toggle and save handler reads and writes; it is assigned
     * only in onInfoLoaded, so those handlers depend on the load having finished.
     */
    private AlarmSetInfoBean info;
    private void showRepeatPicker() {
        final WheelBean wheel = new WheelBean();
        // An empty repetition seeds the wheel with an empty string.
        wheel.setValue(!TextUtils.isEmpty(info.getRepetition()) ? info.getRepetition() : "");
        repeatDialog = PickerDialogs.createRepeatCountPicker(this, getSupportFragmentManager(), wheel, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setRepetition(wheel.getValue());
                // Integer.parseInt throws on a non-numeric value, so repeat wheel values must be
                // plain numbers; for example "3" is shown as 3 followed by the order suffix.
                showRepeat(Integer.parseInt(info.getRepetition()));
                repeatDialog.dismiss();
            }
        });
    }

    private ToggleButton alarmToggle;


    /**
     * Turning the alarm off makes the five rows unclickable, greys all texts and shows the
     * vibration toggle off and unclickable. Turning it on reverses this and restores vibration
     * from info.
     */
    @Override
    public void onToggleChanged(boolean on) {
        //控制设置项开关状态
        setClickableAll(on);
        setItemsEnabled(on);
        info.setOpen(on ? 1 : 2);
        applyVibration(on, info);
    }

    private AlarmSetContract.View2 presenter;

    /**
     * Both branches colour the same twelve views: the normal text colour when enabled and the hint
     * colour when disabled.
     */
    private void setItemsEnabled(boolean enabled) {
        if (enabled) {
            setLabelColor(rangeLabel, true);
            setLabelColor(durationLabel, true);
            setLabelColor(bellLabel, true);
            setLabelColor(repeatLabel, true);
            setLabelColor(intervalLabel, true);
            setLabelColor(detailsLabel, true);
            setLabelColor(rangeText, true);
            setLabelColor(durationText, true);
            setLabelColor(bellText, true);
            setLabelColor(repeatText, true);
            setLabelColor(intervalText, true);
            setLabelColor(vibrationText,true);
        } else {
            setLabelColor(rangeLabel, false);
            setLabelColor(durationLabel, false);
            setLabelColor(bellLabel, false);
            setLabelColor(repeatLabel, false);
            setLabelColor(intervalLabel, false);
            setLabelColor(detailsLabel, false);
            setLabelColor(rangeText, false);
            setLabelColor(durationText, false);
            setLabelColor(bellText, false);
            setLabelColor(repeatText, false);
            setLabelColor(intervalText, false);
            setLabelColor(vibrationText,false);
        }
    }

    private void setLabelColor(TextView textView, boolean enabled) {
        if (enabled) {
            textView.setTextColor(ResourceUtils.getColor(R.color.color_text_3));
        } else {
            textView.setTextColor(ResourceUtils.getColor(R.color.color_text_hint));
        }
    }

    /**
     * Any toolbar menu item opens the temperature reference, and the click is reported as handled.
     */
    @Override
    protected boolean onToolbarMenuItemClick(MenuItem item) {
        PickerDialogs.showTemperatureReference(this);
        return true;
    }

    @Override
    public void onFailure(String message) {
        SnackbarUtils.show(this, message);
    }

    /**
     * On the first-run path, local listeners are told the alarm step is done before the activity
     * is finished through ActivityStack.
     */
    @Override
    public void onSaveSuccess() {
        //保存成功
        SnackbarUtils.show(this, ResourceUtils.getString(R.string.string_commit_succeed_hint));
        if (isFirst) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("guide_alarm_set_action"));
        }
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * A null bean falls back to a fresh AlarmSetInfoBean, so after this call info is never null.
     */
    @Override
    public void onInfoLoaded(AlarmSetInfoBean bean) {
        //显示报警信息
        if (bean != null) {
            info = bean;
        } else {
            info = new AlarmSetInfoBean();
        }
        applyInfo(info);
    }

    /**
     * Only an open flag of exactly 1 counts as on; 2 or any other value renders the alarm off.
     * Empty range, duration, repetition and interval strings leave their texts as they are, while
     * the bell name is looked up every time.
     */
    private void applyInfo(AlarmSetInfoBean info) {
        setClickableAll(info.getOpen() == 1);
        if (info.getOpen() == 1) {
            alarmToggle.setToggleOn();
            setItemsEnabled(true);
            applyVibration(true, info);
        } else {
            setItemsEnabled(false);
            alarmToggle.setToggleOff();
            applyVibration(false, info);
        }
        if (!TextUtils.isEmpty(info.getAlarmRange())) {
            showRange(info.getAlarmRange());
        }
        if (!TextUtils.isEmpty(info.getContinueTime())) {
            showDuration(info.getContinueTime());
        }
        showBell(info.getAlarmRing());
        if (!TextUtils.isEmpty(info.getRepetition())) {
            showRepeat(Integer.parseInt(info.getRepetition()));
        }

        if (!TextUtils.isEmpty(info.getIntervalTime())) {
            showInterval(info.getIntervalTime());
        }
    }

    /**
     * With the alarm on, only a vibration value of 2 shows off, so any other value shows on. With
     * the alarm off, the toggle shows off whatever is stored. Clickability always follows the
     * alarm state.
     */
    private void applyVibration(boolean isAlarmOpen, AlarmSetInfoBean info) {
        if (isAlarmOpen){
            if (info.getVibration()==2){
                vibrationToggle.setToggleOff();
            }else {
                vibrationToggle.setToggleOn();
            }
        }else {
            vibrationToggle.setToggleOff();
        }
        vibrationToggle.setClickable(isAlarmOpen);

    }


    @Override
    public void setPresenter(AlarmSetContract.View2 presenter) {
        this.presenter = presenter;
    }

    /**
     * Appends the localized order suffix to the count; formatMinute below does the same with the
     * minute suffix.
     */
    private String formatOrder(int times) {
        return times + ResourceUtils.getString(R.string.string_order);
    }

    private String formatMinute(String minute) {
        return minute + ResourceUtils.getString(R.string.string_minute);
    }

    private void showRange(String s) {
        rangeText.setText(ResourceUtils.formatTempRange(s));
    }

    /**
     * Both the fixed label and "0" display the fixed label; any other value, such as "5", gets the
     * minute suffix.
     */
    private void showDuration(String s) {
        //赋值有立即,有正常
        String text;
        if (s.equals("立即") || s.equals("0")) {
            text = "立即";
        } else {
            text = formatMinute(s);
        }
        durationText.setText(text);
    }

    private void showBell(String bell) {
        String ringName = RingLookup.getRingName(bell);
        bellText.setText(ringName);
    }

    private void showRepeat(int times) {
        repeatText.setText(formatOrder(times));
    }

    private void showInterval(String minute) {
        intervalText.setText(formatMinute(minute));
    }

    /**
     * Covers only the five picker rows; the vibration toggle's clickability is set in
     * applyVibration.
     */
    private void setClickableAll(boolean clickable) {
        rangeLayout.setClickable(clickable);
        durationLayout.setClickable(clickable);
        bellLayout.setClickable(clickable);
        repeatLayout.setClickable(clickable);
        intervalLayout.setClickable(clickable);
    }


    /**
     * Handles only RESULT_OK for request 96. The chosen ring id goes into info for the next save,
     * and the returned name is shown as is rather than looked up again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 96://相应铃声修改界面
                    String ringId = data.getStringExtra("ring_id_key");
                    info.setAlarmRing(ringId);
                    String ringName = data.getStringExtra("ring_name_key");
                    bellText.setText(ringName);
                    break;
            }
        }
    }

}

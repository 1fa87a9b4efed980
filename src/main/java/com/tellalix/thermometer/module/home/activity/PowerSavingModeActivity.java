/*
 * Shows only the current temperature on a dimmed screen that stays on, and closes when the layout
 * root is tapped. It uses the same polling scheme as the home screen: a background HandlerThread
 * ticks every checkInterval ms while the volatile resumed flag is set. Each tick posts a provider
 * fetch to the main thread, and the result is formatted into the single TextView. onResume starts
 * the loop and applies the brightness and keep-screen-on settings, and onPause stops the loop and
 * clears keep-screen-on.
 */
package com.tellalix.thermometer.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.ParentBaseActivity;
import com.tellalix.thermometer.db.BleServiceContentProvider;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.util.ActivityStack;

import java.text.DecimalFormat;

public class PowerSavingModeActivity extends ParentBaseActivity {

    /**
     * Any exception, including one from a null bundle, is printed and swallowed, so the last shown
     * value stays on screen.
     */
    private Runnable fetchTemperatureTask = new Runnable() {
        @Override
        public void run() {
            try {
                Bundle bundle = getContentResolver().call(BleServiceContentProvider.CONTENT_URI, "", "", null);
                DeviceInfo tempResult = (DeviceInfo) bundle.getSerializable("CALL_KEY");
                showTemperature(tempResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int checkInterval = 1000;
    private HandlerThread messageThread;
    private Handler messageHandler;
    private TextView temperatureView;

    Handler uiHandler = new Handler();
    private DecimalFormat decimalFormat;

    private volatile boolean resumed;

    @Override
    protected void preInit() {

    }

    @Override
    protected void initViews() {
        temperatureView = (TextView) findViewById(R.id.tv_temp);
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.activity_power_saving_mode;
    }

    @Override
    public void onCreateFinished() {
        super.onCreateFinished();
        findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishActivity(PowerSavingModeActivity.this);
            }
        });
    }

    @Override
    public void initData() {
        // Creates messageHandler, which onResume needs before its first send.
        startCheckThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageThread.quit();
        uiHandler.removeCallbacks(fetchTemperatureTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        messageHandler.sendEmptyMessage(272);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // screenBrightness is a fraction of full backlight from 0 to 1, so 2/255 is about 0.008,
        // close to the lowest level. It is set on this window's attributes only.
        params.screenBrightness = 2.0f * (1.0f / 255.0f);
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Removes queued ticks so no further fetch is scheduled after leaving the screen.
        // Keep-screen-on is then dropped so the display may sleep.
        messageHandler.removeMessages(272);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startCheckThread() {
        messageThread = new HandlerThread("check-message-coming");
        messageThread.start();
        messageHandler = new Handler(messageThread.getLooper()) {

            @Override
            public void handleMessage(final Message msg) {
                requestTemperature();
                if (resumed) {
                    // Dropping a waiting message first keeps a single loop after a quick pause
                    // and resume.
                    messageHandler.removeMessages(272);
                    messageHandler.sendEmptyMessageDelayed(272, checkInterval);
                }
            }
        };
    }

    private void requestTemperature() {
        uiHandler.post(fetchTemperatureTask);
    }

    /**
     * With the pattern 00.00, a reading of 36.5 shows as 36.50 and 5.2 as 05.20. A zero reading,
     * or one that rounds to 00.00, shows as --.--, and a null DeviceInfo leaves the text
     * unchanged.
     */
    private void showTemperature(DeviceInfo info) {
        if (info != null) {
            if (decimalFormat == null) {
                // 00.00
                decimalFormat = new DecimalFormat("00.00");
            }
            String temperature = decimalFormat.format(info.temperature);
            if ("00.00".equals(temperature)) {
                temperature = "--.--";
            }
            temperatureView.setText(temperature);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PowerSavingModeActivity.class));
    }
}

/*
 * Drives a firmware update screen through three panels shown one after another: a request panel, a
 * start panel and a progress panel. The later two sit in ViewStubs that are inflated on first use,
 * so their views and button listeners exist only after the matching button is pressed. Every click
 * goes through onClick: confirming the request inflates the start panel and hides the request
 * panel, and confirming the start inflates the progress panel and hides the start panel. Either
 * cancel button finishes the activity through ActivityStack. initData writes into text views that
 * initViews looks up.
 */
package com.tellalix.thermometer.module.device.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalix.comm_library.utils.StatusBarTint;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.ParentBaseActivity;
import com.tellalix.thermometer.util.ActivityStack;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.view.AutoScaleTextView;

public class DeviceOtaActivity extends ParentBaseActivity implements View.OnClickListener {
    private RelativeLayout requestLayout;
    private TextView currentVersionText;
    private AutoScaleTextView newVersionText;
    private TextView otaInfoText;

    /**
     * A ViewStub can be inflated only once, so startLayout and otaUpdateLayout keep the inflated
     * roots and also act as the already-inflated flags.
     */
    private ViewStub placeStub;
    private ViewStub updateStub;

    private RelativeLayout startLayout; //开始升级部分的布局
    private LinearLayout otaUpdateLayout;

    private ProgressBar otaProgress;

    @Override
    protected void preInit() {

    }

    @Override
    protected void initViews() {
        new StatusBarTint.Builder(this).setMode(1)
                .setAlpha(0).setColor(ResourceUtils.getColor(R.color.colorAccent))
                .build();
        requestLayout = (RelativeLayout) findViewById(R.id.rl_request_ota);
        newVersionText = (AutoScaleTextView) findViewById(R.id.tv_new_version);
        currentVersionText = (TextView) findViewById(R.id.tv_current_version);
        otaInfoText = (TextView) findViewById(R.id.tv_ota_info);
        placeStub = (ViewStub) findViewById(R.id.view_stub_place);
        updateStub = (ViewStub) findViewById(R.id.view_stub_update);
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.activity_device_ota;
    }

    @Override
    public void initData() {
        showCurrentVersion("1.0");
        newVersionText.setText("V2.33");
        otaInfoText.setText("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
    }

    @Override
    public void onCreateFinished() {
        // Only the request panel's buttons are in the base layout, so they can be wired here; the
        // start panel's buttons are wired in showStartView after inflation.
        findViewById(R.id.btn_request_ota).setOnClickListener(this);
        findViewById(R.id.btn_cancel_request_ota).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_request_ota:
                showStartView();
                // The start panel is inflated before the request panel is hidden, so the screen
                // always has one panel visible.
                requestLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_request_ota:
                ActivityStack.getInstance().finishActivity(this);
                break;
            // These ids can only be clicked after showStartView has inflated the start panel and
            // registered this listener on its buttons.
            case R.id.btn_start_ota:
                showUpdatingView();
                // startLayout is non-null here because this button only exists inside the panel
                // that showStartView assigned to it.
                startLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel_start_ota:
                ActivityStack.getInstance().finishActivity(this);
                break;
        }
    }

    private void showUpdatingView() {
        // The null check keeps a second start click from inflating the stub again, which the stub
        // no longer allows once it has been replaced.
        if (otaUpdateLayout == null) {
            otaUpdateLayout = (LinearLayout) updateStub.inflate().findViewById(R.id.ll_ota_update);
            otaProgress = (ProgressBar) otaUpdateLayout.findViewById(R.id.pb_otaing);
            // Progress is set once here and is not changed anywhere else in this class.
            otaProgress.setProgress(10);
        }
    }

    private void showStartView() {
        if (startLayout == null) {
            startLayout = (RelativeLayout) placeStub.inflate().findViewById(R.id.rl_start_ota);
            startLayout.findViewById(R.id.btn_start_ota).setOnClickListener(this);
            startLayout.findViewById(R.id.btn_cancel_start_ota).setOnClickListener(this);
        }
    }

    private void showCurrentVersion(String version) {
        // A null or empty version leaves the text as the layout defines it; for "1.0" the value is
        // put into the current-version format string.
        if (!TextUtils.isEmpty(version)) {
            currentVersionText.setText(String.format(ResourceUtils.getString(R.string.string_current_version), version));
        }
    }
}

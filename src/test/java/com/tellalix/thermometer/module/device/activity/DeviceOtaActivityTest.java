/*
 * Drives DeviceOtaActivity through its two-step update screen by clicking buttons and checking
 * which panel is visible. open starts a fresh activity through AppHost. The request panel gives
 * way to the start panel, and that gives way to the progress panel. A cancel on either of the
 * first two finishes the activity.
 */
package com.tellalix.thermometer.module.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceOtaActivityTest {

    private static Activity open() {
        return AppHost.start(new Intent(AppHost.app(), DeviceOtaActivity.class));
    }

    @Test
    public void requestThenStartShowsEachStepInTurn() {
        Activity activity = open();
        // The expected text is built from the string_current_version format filled with 1.0, so it
        // follows that resource's wording.
        assertEquals(String.format(ResourceUtils.getString(R.string.string_current_version), "1.0"),
                ((TextView) activity.findViewById(R.id.tv_current_version)).getText().toString());
        assertEquals("V2.33", ((TextView) activity.findViewById(R.id.tv_new_version)).getText().toString());

        activity.findViewById(R.id.btn_request_ota).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_request_ota).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_start_ota).getVisibility());

        activity.findViewById(R.id.btn_start_ota).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_start_ota).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ota_update).getVisibility());
        // Starting sets the bar to 10 and keeps the screen open.
        assertEquals(10, ((ProgressBar) activity.findViewById(R.id.pb_otaing)).getProgress());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eitherCancelLeavesTheScreen() {
        Activity activity = open();
        activity.findViewById(R.id.btn_cancel_request_ota).performClick();
        assertTrue(activity.isFinishing());

        // A second activity is opened because the first is finishing; its start-panel cancel can
        // only be clicked after the request click reveals that panel.
        activity = open();
        activity.findViewById(R.id.btn_request_ota).performClick();
        activity.findViewById(R.id.btn_cancel_start_ota).performClick();
        assertTrue(activity.isFinishing());
    }
}

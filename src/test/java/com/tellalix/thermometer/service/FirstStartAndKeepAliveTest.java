/*
 * Signs in a fresh account for each test through AppHost, then drives FirstStartService and
 * TraceServiceImpl. The sync tests put a bound device, alarm settings or pending bind states on
 * the server and in preferences. They then run the service the app launch asks for and poll with
 * waitFor until preferences and server agree. The keep-alive test replaces RxJava's computation
 * scheduler with a TestScheduler, so advancing virtual time runs its periodic check at will.
 */
package com.tellalix.thermometer.service;

import static com.tellalix.thermometer.api.ServerCalls.value;
import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.UserDeviceInfoBean;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.store.AppCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The services that start with the app: the first-start sync and the keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartAndKeepAliveTest {

    private static final String MAC = "C0:FF:EE:00:00:0A";

    private final Application app = AppHost.app();
    private RegistLoginResultBean account;

    @Before
    public void setUp() {
        // A new phone number for each test keeps the accounts apart.
        account = AppHost.signIn(AppHost.newPhone());
    }

    private String boundMac() {
        // An empty string means no device is bound.
        return (String) SharedPrefsUtils.get(app, "bind_hibaby_mac_key", "");
    }

    private UserDeviceInfoBean serverDevice() {
        // The tests read null here as "no device bound on the server".
        return value(o -> ApiRequests.getDeviceInfo(account.uid, o));
    }

    /** Launches the app and runs the first-start service the splash asks for. */
    private FirstStartService launchAndSync() {
        AppHost.launch();
        Intent intent;
        // Takes started services off the queue until it finds FirstStartService; the condition
        // does the dequeuing, so the loop body is empty. If the launch never starts it, the queue
        // runs dry and the call on null fails the test.
        while (!FirstStartService.class.getName().equals((intent = shadowOf(app).getNextStartedService())
                .getComponent().getClassName())) {
        }
        return Robolectric.buildService(FirstStartService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void firstStartTakesTheBoundDeviceAndAlarmSettingsFromTheServer() {
        Map<String, Object> device = new HashMap<>();
        device.put("uid", account.uid);
        device.put("device_mac", MAC);
        value(o -> ApiRequests.bindDevice(device, null, o));
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("bid", account.bid);
        alarm.put("alarmRange", "38.5");
        alarm.put("continueTime", "3");
        alarm.put("shake", 2);
        value(o -> ApiRequests.uploadUserAlarm(alarm, null, o));
        // The local range 37.0 must give way to the server's 38.5. The local delay of 20 is not
        // uploaded and must survive the sync.
        AppCache.saveAlarmSetInfo(app, new AlarmSetInfoBean().setAlarmRange("37.0").setDelayMinutes(20));

        FirstStartService service = launchAndSync();
        waitFor(() -> MAC.equals(boundMac()) && "38.5".equals(AppCache.getAlarmSetInfo(app).getAlarmRange()));
        // With no bind or unbind pending, the sync is done and the service stops.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("3", AppCache.getAlarmSetInfo(app).getContinueTime());
        // The server's "shake" value of 2 must arrive as the vibration setting.
        assertEquals(2, AppCache.getAlarmSetInfo(app).getVibration());
        assertEquals(20, AppCache.getAlarmSetInfo(app).getDelayMinutes());
    }

    @Test
    public void aBindAndAnUnbindMadeOfflineAreSentAtTheNextStarts() {
        DeviceInfo found = new DeviceInfo();
        found.DeviceAddress = MAC;
        found.seriesNumber = "0123456789ABCDEF";
        found.hardVersion = "1.00";
        found.battery = 90;
        AppCache.saveTempDeviceInfo(app, found);
        // A state of 1 marks a bind made offline and waiting to be sent. The device saved just
        // above is what gets bound.
        SharedPrefsUtils.put(app, "save_device_state_key", 1);

        launchAndSync();
        // The pending bind is sent, and the state goes back to 0 once it is done.
        waitFor(() -> serverDevice() != null && (int) SharedPrefsUtils.get(app, "save_device_state_key", 1) == 0);
        assertEquals(MAC, serverDevice().getDeviceMac());
        assertEquals(MAC, boundMac());

        // A state of 2 marks an offline unbind waiting to be sent.
        SharedPrefsUtils.put(app, "save_device_state_key", 2);
        FirstStartService.start(app);
        // Runs the start that FirstStartService.start queued, as the second start command.
        Robolectric.buildService(FirstStartService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        waitFor(() -> serverDevice() == null && (int) SharedPrefsUtils.get(app, "save_device_state_key", 2) == 0);
        // Once the unbind is sent, the stored MAC is cleared to an empty string.
        assertEquals("", boundMac());
    }

    @Test
    public void keepAliveRestartsTheBleServiceForTheStoredMacUntilLogout() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs only when the test advances this clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            SharedPrefsUtils.put(app, "bind_hibaby_mac_key", MAC);
            // As a sign-in starts it.
            TraceServiceImpl.shouldStop = false;
            app.startService(new Intent(app, TraceServiceImpl.class));
            // Runs the queued start so the keep-alive's timer begins.
            Robolectric.buildService(TraceServiceImpl.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            // After one 3 s period, the keep-alive must start BleService with the stored MAC.
            assertEquals(MAC, shadowOf(app).getNextStartedService().getStringExtra("MAC_KEY"));

            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, BleService.class);
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            // Makes the ActivityManager list BleService as running.
            shadowOf(manager).setServices(Arrays.asList(running));
            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            // While BleService is listed as running, a further period starts nothing.
            assertNull(shadowOf(app).getNextStartedService());

            shadowOf(manager).setServices(Collections.emptyList());
            TraceServiceImpl.stopTrace();
            // After logout, 9 s (three periods) passes with BleService not running, and still
            // nothing is restarted.
            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            // Restores the real schedulers so later tests don't run on this clock.
            RxJavaHooks.reset();
        }
    }
}

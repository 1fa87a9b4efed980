/*
 * Exercises BleService under Robolectric with an enabled shadow Bluetooth adapter and 100 ms
 * media. Adverts injected through AppHost.advert reach the screen through
 * BleServiceContentProvider.call, and fever alarms ring through RingPlayer. Minute readings go to
 * the LitePal cache when offline and to the server when online, and scans report to
 * BlePresenterContentProvider's listener. Timed work is run once on demand by reflection (the
 * monitor field, reportTemperature, checkBluetooth) instead of waiting. The service keeps its
 * device and readings statically, so tearDown restarts it with no MAC and destroys it, letting
 * each test begin empty.
 */
package com.tellalix.thermometer.service;

import static com.tellalix.thermometer.api.ServerCalls.value;
import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.api.ServerCalls;
import com.tellalix.thermometer.db.BlePresenterContentProvider;
import com.tellalix.thermometer.db.BleServiceContentProvider;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.entity.other.SaveCacheDeviceInfo;
import com.tellalix.thermometer.ring.RingPlayer;
import com.tellalix.thermometer.server.ServerStandIn;
import com.tellalix.thermometer.store.AppCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    /**
     * The bound device. Adverts from neighbouring addresses must not reach the screen, but a
     * search must still report them.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * JUnit builds a new instance for each test, so this runs once per test and points ServerCalls
     * at the returned server object.
     */
    private final ServerStandIn server = ServerCalls.useStandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter =
            ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private ServiceController<BleService> controller;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // An enabled adapter lets the service scan. The logout test later checks that the
        // adapter's LE scan callbacks are gone.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed the service itself.
        if (controller != null) {
            // A start without a MAC forgets the device and its readings, which are kept statically.
            controller.withIntent(new Intent()).startCommand(0, 99).destroy();
        }
    }

    private BleService start(Intent intent) {
        // The first start uses startId 1. Later commands in the tests use 2 and 3, and tearDown
        // uses 99.
        controller = Robolectric.buildService(BleService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private BleService startBound() {
        return start(new Intent().putExtra("MAC_KEY", MAC));
    }

    /**
     * Formats millis as yyyyMMddHHmm read as a long. The digits run from year down to minute, so
     * comparing two values compares the instants to the minute.
     */
    private static long minute(long millis) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(millis)));
    }

    private void advert(String mac, float temperature) {
        AppHost.advert(mac, "hibaby-T1", temperature);
    }

    private DeviceInfo screenReading() {
        // An empty method name asks the provider for the current reading, which comes back as a
        // DeviceInfo under "CALL_KEY".
        Bundle bundle = app.getContentResolver().call(BleServiceContentProvider.CONTENT_URI, "", "", null);
        return (DeviceInfo) bundle.getSerializable("CALL_KEY");
    }

    private void recordMinute(BleService service) {
        // Runs the per-minute recording of the service's private monitor once, without waiting for
        // its timer.
        ReflectionHelpers.<BleService.TemperatureMonitor>getField(service, "monitor").recordTemperature();
    }

    @Test
    public void advertOfTheBoundDeviceReachesTheScreen() {
        startBound();
        // The foreign device sends a higher reading first. The screen must still show the later
        // 36.9 from MAC.
        advert("C0:FF:EE:00:00:02", 39.0f);
        advert(MAC, 36.9f);

        DeviceInfo reading = screenReading();
        assertEquals(36.9f, reading.temperature, 0.001f);
        // Battery, version and series number are not passed to advert here. The test expects the
        // values AppHost.advert supplies.
        assertEquals(90, reading.battery);
        assertEquals("1.00", reading.hardVersion);
        assertEquals("0123456789ABCDEF", reading.seriesNumber);
    }

    @Test
    public void feverAboveTheRangeForTheSetDurationRingsAndStartsTheAlarmAnimation() {
        // A duration of "0" is "immediately": one reading above the range is enough.
        AppCache.saveAlarmSetInfo(app, new AlarmSetInfoBean().setAlarmRange("38.0").setContinueTime("0"));
        // Collects the animation codes, 1 when the alarm starts and 2 when it stops.
        List<Integer> codes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra("code", 0));
            }
        }, new IntentFilter("update_animation_action"));
        BleService service = startBound();

        // 38.6 is above the 38.0 range, and a duration of "0" means this one reading is enough.
        advert(MAC, 38.6f);
        recordMinute(service);
        // Idling runs work posted to the main looper, so the ring can start before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RingPlayer.getInstance().isPlaying());
        assertEquals(1, (int) codes.get(0));

        // The provider's "stopRing" method must stop the ring and send code 2.
        app.getContentResolver().call(BleServiceContentProvider.CONTENT_URI, "stopRing", "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RingPlayer.getInstance().isPlaying());
        assertEquals(2, (int) codes.get(1));
    }

    @Test
    public void readingWhileOfflineLandsInTheCache() {
        // A null active network makes the device look offline, so the reading must be cached, not
        // uploaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the cache makes get(0) below this test's reading.
        DataSupport.deleteAll(SaveCacheDeviceInfo.class);
        BleService service = startBound();

        advert(MAC, 37.2f);
        // The lower bound is taken before recording and the upper bound after it. This way the
        // createTime passes even if a minute boundary is crossed in between.
        long before = minute(System.currentTimeMillis());
        recordMinute(service);

        SaveCacheDeviceInfo cached = DataSupport.findAll(SaveCacheDeviceInfo.class).get(0);
        assertEquals(37.2f, cached.getTemperature(), 0.001f);
        // The cached device field holds the series number, not the MAC.
        assertEquals("0123456789ABCDEF", cached.getDevice());
        long time = Long.parseLong(cached.getCreateTime());
        assertTrue(before <= time && time <= minute(System.currentTimeMillis()));
    }

    @Test
    public void readingWhileOnlineIsUploaded() {
        // "136" plus the low eight digits of nanoTime, zero-padded; a remainder of 4521 gives
        // "13600004521". This gives each run a fresh phone to register.
        String phone = String.format("136%08d", System.nanoTime() % 100000000);
        value(o -> ApiRequests.sendRegisterCode(phone, null, o));
        // The code comes from the server object, which issued it for this phone in the step above.
        RegistLoginResultBean user = value(o -> ApiRequests.basicRegister(phone, server.codeFor(phone),
                "secret1", null, null, o));
        Map<String, Object> baby = new HashMap<>();
        baby.put("uid", user.uid);
        RegistLoginResultBean added = value(o -> ApiRequests.addUserBaby(baby, null, o));
        // The UID preference and the cached baby bid are what the upload needs to file the reading
        // under this baby.
        SharedPrefsUtils.put(app, "UID", user.uid);
        UserBabyInfoBean babyInfo = new UserBabyInfoBean();
        babyInfo.setBid(added.bid);
        AppCache.saveBabyInfo(app, babyInfo);
        BleService service = startBound();

        advert(MAC, 37.8f);
        long now = System.currentTimeMillis();
        // Asks for history from one minute before to one minute after now, in the yyyyMMddHHmm
        // form.
        Supplier<List<ThermoHisListBean>> history = () -> value(o -> ApiRequests.getBabyTemperatures(
                minute(now - 60000), minute(now + 60000), null, o));
        // Each call is one pass of the poll's report, which runs every 3 seconds in the service.
        waitFor(() -> {
            ReflectionHelpers.callInstanceMethod(service, "reportTemperature");
            // waitFor keeps reporting and re-querying until the server returns the reading.
            return !history.get().isEmpty();
        });
        assertEquals(37.8f, history.get().get(0).getTemperature(), 0.001f);
    }

    @Test
    public void stickyRestartWithoutAnIntentMonitorsTheStoredDevice() {
        // A stored bound MAC is all the service has to go on when restarted without an intent.
        SharedPrefsUtils.put(app, "bind_hibaby_mac_key", MAC);
        controller = Robolectric.buildService(BleService.class).create();
        // Called directly with a null intent, as the system does for a sticky restart. The
        // controller's startCommand would always pass an intent.
        controller.get().onStartCommand(null, 0, 1);

        advert(MAC, 36.5f);
        assertEquals(36.5f, screenReading().temperature, 0.001f);
    }

    @Test
    public void deviceSearchKeepsTheBoundDeviceAndItsOnePlayer() {
        // A one-element array lets the lambda count the MediaPlayers created.
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        startBound();
        List<String> found = new ArrayList<>();
        BlePresenterContentProvider.setScanListener(info -> found.add(info.DeviceAddress));

        // SCAN_KEY 1001 starts a device search while the bound device is still monitored.
        controller.withIntent(new Intent().putExtra("SCAN_KEY", 1001)).startCommand(0, 2);
        advert("C0:FF:EE:00:00:03", 36.6f);
        advert(MAC, 36.7f);
        BlePresenterContentProvider.setScanListener(null);
        // The search reports both devices in advert order, including the bound one. The screen
        // still follows MAC, and only the one MediaPlayer made at start exists.
        assertEquals(Arrays.asList("C0:FF:EE:00:00:03", MAC), found);
        assertEquals(36.7f, screenReading().temperature, 0.001f);
        assertEquals(1, players[0]);
    }

    @Test
    public void stoppedSearchStaysStoppedAcrossPolls() {
        // Started with no MAC, so only the search is under test.
        BleService service = start(new Intent());
        List<String> found = new ArrayList<>();
        BlePresenterContentProvider.setScanListener(info -> found.add(info.DeviceAddress));

        controller.withIntent(new Intent().putExtra("SCAN_KEY", 1001)).startCommand(0, 2);
        advert("C0:FF:EE:00:00:03", 36.6f);
        // SCAN_KEY 1002 stops the search.
        controller.withIntent(new Intent().putExtra("SCAN_KEY", 1002)).startCommand(0, 3);
        // Runs the service's periodic Bluetooth check once. It must not bring the stopped scan
        // back, so the advert from :04 goes unreported.
        ReflectionHelpers.callInstanceMethod(service, "checkBluetooth");
        advert("C0:FF:EE:00:00:04", 36.6f);
        // The listener is static, so it is cleared before the assertion can fail and leave it set.
        BlePresenterContentProvider.setScanListener(null);
        assertEquals(Arrays.asList("C0:FF:EE:00:00:03"), found);
    }

    @Test
    public void swipingTheAppAwayStopsTheServiceSoTheKeepAliveCanStartItAgain() {
        BleService service = startBound();
        service.onTaskRemoved(new Intent());
        // Removing the task must make the service call stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Already destroyed here, so tearDown must skip it.
        controller = null;
    }

    @Test
    public void logoutStopsTheServiceAndItsScanWithoutStartingItAgain() {
        startBound();

        TraceServiceImpl.stopTrace();
        // Logout must stop BleService and start no service in its place.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(BleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        controller = null;
        // After destroy, the service must leave no LE scan callback on the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}

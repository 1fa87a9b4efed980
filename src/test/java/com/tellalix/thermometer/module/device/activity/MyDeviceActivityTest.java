/*
 * Tests how MyDeviceActivity searches for, binds and unbinds a thermometer, running BleService by
 * hand from the start requests the screen records. setUp turns on Bluetooth, BLE, location
 * permissions and GPS so that each test can switch one off. serveCommands builds BleService on its
 * first intent and replays every later one on it; tearDown sends a final command and destroys it.
 * Devices are announced with advert, and the list fills on other threads, so tests poll with
 * waitFor. save_device_state_key reads 1 after an offline or failed bind, 2 after a failed unbind
 * and 0 once settled; FirstStartService later sends what is pending.
 */
package com.tellalix.thermometer.module.device.activity;

import static com.tellalix.thermometer.api.ServerCalls.value;
import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.api.ServerCalls;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.UserDeviceInfoBean;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.service.FirstStartService;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {

    /**
     * The address the first thermometer advertises and the one that bound-device tests store.
     */
    private static final String MAC = "C0:FF:EE:00:01:01";

    private final Application app = AppHost.app();
    private final BluetoothAdapter adapter =
            ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    /**
     * Created by the first BleService intent that serveCommands sees and reused for the rest of
     * the test. It stays null when no command reached the service.
     */
    private ServiceController<BleService> service;

    @Before
    public void setUp() {
        AppHost.server();
        // BleService loops a tone; a long one keeps the looper's clock runs short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Every search prerequisite is switched on here. searchNeedsBluetoothPermissionAndLocation
        // turns them off one at a time.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Only a service that serveCommands built is torn down. Tests that sent no command skip
        // this.
        if (service != null) {
            service.withIntent(new Intent()).startCommand(0, 99).destroy();
        }
    }

    /** Runs the commands the screen sent to BleService, as the host would; gives the last one. */
    private Intent serveCommands() {
        // Drains the recorded queue of started services in order and skips intents for other
        // services, so it returns null when none went to BleService, as in the refused searches.
        Intent intent, last = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!BleService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(BleService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            last = intent;
        }
        return last;
    }

    private void advert(String mac, String name) {
        AppHost.advert(mac, name, 36.9f);
    }

    private MyDeviceActivity open() {
        return (MyDeviceActivity) AppHost.start(new Intent(app, MyDeviceActivity.class));
    }

    /** Taps search and lets two thermometers (the first advertising twice) and a band answer. */
    private RecyclerView search(MyDeviceActivity activity) {
        activity.findViewById(R.id.btn_top).performClick();
        // SCAN_KEY is 1001 on the command sent by the search tap. The tests see 1002 on the
        // command sent when a scan stops.
        assertEquals(1001, serveCommands().getIntExtra("SCAN_KEY", 0));
        advert(MAC, "hibaby-T1");
        // The repeated advert from the same address must not add a second row.
        advert(MAC, "hibaby-T1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv_device_list);
        // Each device reaches the list on its own io thread: T1 is listed before T2 is sent, so it stays first.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        advert("C0:FF:EE:00:01:02", "hibaby-T2");
        // The band's name is not listed, so the count settles at two: T1 and T2.
        advert("C0:FF:EE:00:01:03", "band");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /** A signed-in user whose device is bound on the server and on the phone. */
    private RegistLoginResultBean signedInWithABoundDevice() {
        RegistLoginResultBean user = AppHost.signIn(AppHost.newPhone());
        Map<String, Object> device = new HashMap<>();
        device.put("uid", user.uid);
        device.put("device_mac", MAC);
        // The device is bound on the server under the user's uid, and bind_hibaby_mac_key is
        // written, so both sides agree the device is bound before the screen opens.
        value(o -> ApiRequests.bindDevice(device, null, o));
        SharedPrefsUtils.put(app, "bind_hibaby_mac_key", MAC);
        return user;
    }

    private static void pickFirst(RecyclerView list) {
        // The list is not laid out on its own here, so it is measured and laid out at 480 by 800
        // to create the view holder for position 0 before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void searchListsEachThermometerOnceForTwelveSecondsAndPickingOneBindsIt() {
        RegistLoginResultBean user = AppHost.signIn(AppHost.newPhone());
        MyDeviceActivity activity = open();
        View top = activity.findViewById(R.id.btn_top);

        RecyclerView list = search(activity);
        // At 11900 ms the search button is still disabled, and 100 ms later it is enabled, which
        // pins the scan length at 12000 ms.
        AppHost.idle(11900);
        assertFalse(top.isEnabled());
        AppHost.idle(100);
        assertTrue(top.isEnabled());
        // The end of the scan sends a stop command, and the list keeps both entries.
        assertEquals(1002, serveCommands().getIntExtra("SCAN_KEY", 0));
        assertEquals(2, list.getAdapter().getItemCount());

        pickFirst(list);
        // The row shows the advertised name and the address joined by two dashes.
        assertEquals("hibaby-T1--" + MAC, ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText());
        assertEquals(MAC, SharedPrefsUtils.get(app, "bind_hibaby_mac_key", ""));
        assertEquals(MAC, serveCommands().getStringExtra("MAC_KEY"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rl_battery_level));
        // The info line is the string_device_info format filled with the serial and version
        // strings the test expects once the device connects.
        assertEquals(String.format(ResourceUtils.getString(R.string.string_device_info), "0123456789ABCDEF", "1.00"),
                text(activity, R.id.tv_device_info));
        View ring = activity.findViewById(R.id.pb_battery_level);
        // The ring's private progress field is read by reflection and polled until it reaches 90,
        // because the battery reading arrives on another thread.
        waitFor(() -> (int) ReflectionHelpers.getField(ring, "progress") == 90);
        // The server binding happens asynchronously, so getDeviceInfo is polled until it returns
        // the MAC.
        waitFor(() -> {
            UserDeviceInfoBean bound = value(o -> ApiRequests.getDeviceInfo(user.uid, o));
            return bound != null && MAC.equals(bound.getDeviceMac());
        });
        // 0 means nothing is left for the first-start sync.
        assertEquals(0, SharedPrefsUtils.get(app, "save_device_state_key", -1));
    }

    @Test
    public void deviceBoundOfflineOrOnAFailedCallIsKeptForTheFirstStartSync() {
        RegistLoginResultBean user = AppHost.signIn(AppHost.newPhone());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the bind run offline. The original info is kept so it can be
        // restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pickFirst(search(open()));
        // The picked device is kept in AppCache's temp info, and the state is set to 1.
        assertEquals(MAC, AppCache.getTempDeviceInfo(app).DeviceAddress);
        assertEquals(1, SharedPrefsUtils.get(app, "save_device_state_key", -1));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The stored MAC is cleared so the test can show that FirstStartService writes it back
        // from the kept device.
        SharedPrefsUtils.put(app, "bind_hibaby_mac_key", "");
        // FirstStartService is started by hand, as at app start. When the state returns to 0, the
        // server has the MAC and the temp info is gone.
        Robolectric.buildService(FirstStartService.class).create().startCommand(0, 1);
        waitFor(() -> (int) SharedPrefsUtils.get(app, "save_device_state_key", -1) == 0);
        assertEquals(MAC, SharedPrefsUtils.get(app, "bind_hibaby_mac_key", ""));
        assertEquals(MAC, ServerCalls.<UserDeviceInfoBean>value(o -> ApiRequests.getDeviceInfo(user.uid, o)).getDeviceMac());
        assertNull(AppCache.getTempDeviceInfo(app));

        // A uid the server does not know fails the call: the device is kept the same way.
        SharedPrefsUtils.put(app, "UID", "u-unknown");
        SharedPrefsUtils.put(app, "bind_hibaby_mac_key", "");
        pickFirst(search(open()));
        // This failure comes back from the server asynchronously, so the test waits for the temp
        // info before checking the state.
        waitFor(() -> AppCache.getTempDeviceInfo(app) != null);
        assertEquals(1, SharedPrefsUtils.get(app, "save_device_state_key", -1));
    }

    @Test
    public void searchNeedsBluetoothPermissionAndLocation() {
        // With Bluetooth off, the tap only shows a toast and sends no command to BleService.
        shadowOf(adapter).setEnabled(false);
        MyDeviceActivity activity = open();
        activity.findViewById(R.id.btn_top).performClick();
        assertEquals("蓝牙尚未可用，请确认蓝牙是否已经打开。", ShadowToast.getTextOfLatestToast());
        assertNull(serveCommands());

        shadowOf(adapter).setEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = open();
        activity.findViewById(R.id.btn_top).performClick();
        // Idling lets the permission-request fragment attach, and then its denial is delivered by
        // hand with request code 1.
        shadowOf(Looper.getMainLooper()).idle();
        // The user refuses.
        activity.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("打开定位权限才能使用扫描功能", ShadowToast.getTextOfLatestToast());
        assertNull(serveCommands());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but GPS off, the tap shows the string_ble_permissions_hint
        // dialog instead of scanning.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity = open();
        activity.findViewById(R.id.btn_top).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ResourceUtils.getString(R.string.string_ble_permissions_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(serveCommands());
        // Refusing leaves the screen.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effects are posted to the main looper, which is idled before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchAgainStartsAFreshListAndNoBindingLeaves() {
        MyDeviceActivity activity = open();
        RecyclerView list = search(activity);
        // Idling the full 12000 ms ends the first scan. serveCommands consumes its stop command,
        // so the next command read belongs to the new search.
        AppHost.idle(12000);
        serveCommands();

        activity.findViewById(R.id.btn_top).performClick();
        assertEquals(1001, serveCommands().getIntExtra("SCAN_KEY", 0));
        // The new search empties the earlier two rows before any advert arrives.
        assertEquals(0, list.getAdapter().getItemCount());
        advert(MAC, "hibaby-T1");
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // btn_bottom with nothing bound stops the scan, finishes the screen and leaves the stored
        // MAC empty.
        activity.findViewById(R.id.btn_bottom).performClick();
        assertEquals(1002, serveCommands().getIntExtra("SCAN_KEY", 0));
        assertTrue(activity.isFinishing());
        assertEquals("", SharedPrefsUtils.get(app, "bind_hibaby_mac_key", ""));
    }

    @Test
    public void unbindThatCannotReachTheServerIsSentByTheFirstStartSync() {
        RegistLoginResultBean user = signedInWithABoundDevice();
        // A uid the server does not know fails the call.
        SharedPrefsUtils.put(app, "UID", "u-unknown");
        open().findViewById(R.id.btn_top).performClick();
        // The unbind under an unknown uid fails on the server, so the state becomes 2 while the
        // screen has already unbound locally.
        assertEquals(2, SharedPrefsUtils.get(app, "save_device_state_key", -1));

        // With the real uid restored, FirstStartService sends the pending unbind. Afterwards the
        // MAC is empty and the server has no device.
        SharedPrefsUtils.put(app, "UID", user.uid);
        Robolectric.buildService(FirstStartService.class).create().startCommand(0, 1);
        waitFor(() -> (int) SharedPrefsUtils.get(app, "save_device_state_key", -1) == 0);
        assertEquals("", SharedPrefsUtils.get(app, "bind_hibaby_mac_key", null));
        assertNull(value(o -> ApiRequests.getDeviceInfo(user.uid, o)));
    }

    @Test
    public void unbindForgetsTheDeviceTellsTheServerAndLeavingTellsHomeToRefresh() {
        RegistLoginResultBean user = signedInWithABoundDevice();
        // Non-null temp info, a BleService connected to MAC and an advert together put the screen
        // in its bound state, where btn_top offers unbinding.
        AppCache.saveTempDeviceInfo(app, new DeviceInfo());
        BleService.start(app, MAC);
        serveCommands();
        advert(MAC, "hibaby-T1");

        MyDeviceActivity activity = open();
        assertEquals(String.format(ResourceUtils.getString(R.string.string_device_info), "0123456789ABCDEF", "1.00"),
                text(activity, R.id.tv_device_info));
        assertEquals(ResourceUtils.getString(R.string.string_unbound), text(activity, R.id.btn_top));

        activity.findViewById(R.id.btn_top).performClick();
        // Unbinding clears the stored MAC and the temp info at once, then restarts BleService with
        // neither MAC_KEY nor SCAN_KEY.
        assertEquals("", SharedPrefsUtils.get(app, "bind_hibaby_mac_key", null));
        assertNull(AppCache.getTempDeviceInfo(app));
        Intent restart = serveCommands();
        assertFalse(restart.hasExtra("MAC_KEY") || restart.hasExtra("SCAN_KEY"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rl_bound_search));
        assertEquals(ResourceUtils.getString(R.string.string_search_start), text(activity, R.id.btn_top));
        waitFor(() -> (int) SharedPrefsUtils.get(app, "save_device_state_key", -1) == 0);
        assertNull(value(o -> ApiRequests.getDeviceInfo(user.uid, o)));

        List<String> received = new ArrayList<>();
        // The receiver is registered after unbinding, so it only catches the broadcast sent on
        // leaving.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("update_device_action"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one update_device_action arrives once the posted work has run.
        assertEquals(Arrays.asList("update_device_action"), received);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstOpeningGuidesTheSearchAndTheBatteryAndSaysSoWhenLeaving() {
        // The first extra makes the screen open the binding guide dialog.
        MyDeviceActivity activity = (MyDeviceActivity) AppHost.start(
                new Intent(app, MyDeviceActivity.class).putExtra("first", true));
        View top = activity.findViewById(R.id.btn_top);
        Dialog guide = ShadowDialog.getLatestDialog();
        View hand = guide.findViewById(R.id.binding_guide_view);
        // The guide is drawn once into a bitmap of its own size before it is touched. The button's
        // on-screen rect supplies the touch point.
        hand.draw(new Canvas(Bitmap.createBitmap(hand.getWidth(), hand.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect button = new Rect();
        top.getGlobalVisibleRect(button);
        // A tap on the highlighted button confirms the guide and searches.
        hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
        assertFalse(guide.isShowing());
        assertEquals(1001, serveCommands().getIntExtra("SCAN_KEY", 0));
        advert(MAC, "hibaby-T1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv_device_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        pickFirst(list);
        // Binding on a first opening then shows the user guide dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.user_guide_view) != null);
        List<Boolean> first = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                first.add(intent.getBooleanExtra("first", false));
            }
        }, new IntentFilter("update_device_action"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast sent on leaving carries first set to true.
        assertEquals(Arrays.asList(true), first);
    }
}

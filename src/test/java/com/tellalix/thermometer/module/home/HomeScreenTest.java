/*
 * Robolectric tests of the home screen from launch: tab switching, the gauge's colour for each
 * advertised reading, the fever notification and ring, the statistics dialogs, the doctor page,
 * cached-reading uploads, the first-run guides, the update offer and the power-saving screen.
 * setUp enables the shadow Bluetooth adapter and signs in a new account before each test. tearDown
 * stops any BleService a test started, stops the ring singleton and drops the
 * LocalBroadcastManager singleton. Helpers read the shadow application's queues of started
 * services and activities, and tests that replace RxJava's IO scheduler reset it in a finally
 * block so that later tests get the normal scheduler.
 */
package com.tellalix.thermometer.module.home;

import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.api.ServerCalls;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.entity.other.SaveCacheDeviceInfo;
import com.tellalix.thermometer.module.CommonWebViewActivity;
import com.tellalix.thermometer.module.device.activity.MyDeviceActivity;
import com.tellalix.thermometer.module.epidemic.view.EpidemicFragment;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.module.home.controller.CacheUploader;
import com.tellalix.thermometer.module.home.fragment.HomeFragment;
import com.tellalix.thermometer.module.setting.activity.AlarmSetActivity;
import com.tellalix.thermometer.module.setting.fragment.SettingFragment;
import com.tellalix.thermometer.receivers.UpdateAlarmStateReceiver;
import com.tellalix.thermometer.ring.RingPlayer;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.service.UpdateService;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.widget.HomeTopView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import rx.schedulers.Schedulers;

/** The home screen's jobs, from the launcher, signed in, with the BLE adverts through the adapter. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The device bound in prefs and advertised by the tests.
     */
    private static final String MAC = "C0:FF:EE:00:00:09";

    /**
     * The adapter whose shadow setUp enables.
     */
    private final BluetoothAdapter adapter = ((BluetoothManager) AppHost.app()
            .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private ServiceController<BleService> ble;
    /**
     * The account signed in by setUp; its uid is used when readings are uploaded directly.
     */
    private RegistLoginResultBean account;

    @Before
    public void setUp() {
        // Long sounds: the shadow player restarts a looping sound that ends without moving the clock on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Enabled, so the app finds Bluetooth switched on during launch.
        shadowOf(adapter).setEnabled(true);
        account = AppHost.signIn(AppHost.newPhone());
    }

    @After
    public void tearDown() {
        if (ble != null) {
            // Tests that start the service set ble; a start without a MAC makes the service forget
            // the device before it is destroyed.
            ble.withIntent(new Intent()).startCommand(0, 99).destroy();
        }
        // RingPlayer is a singleton, so a ring left playing would carry over into the next test.
        RingPlayer.getInstance().stop();
        // The local broadcasts outlive a test: forget the screens this one left registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Launches the app with the device bound (mac may be "") and gives the home screen. */
    private HomeActivity launchHome(String mac) {
        // An empty mac stands for no bound device.
        SharedPrefsUtils.put(AppHost.app(), "bind_hibaby_mac_key", mac);
        return (HomeActivity) AppHost.launch();
    }

    /** The app's latest request to start a service of that type. */
    private static Intent startedService(Class<?> type) {
        Intent intent;
        // Each request taken from the queue is consumed, so earlier requests of other types are
        // dropped; a matching request has to be in the queue.
        while (!type.getName().equals((intent = shadowOf(AppHost.app()).getNextStartedService())
                .getComponent().getClassName())) {
        }
        return intent;
    }

    /** Runs the BLE service the app asked for. */
    private void runBleService() {
        // Built from the app's own start intent, so the service gets the extras that home passed.
        ble = Robolectric.buildService(BleService.class, startedService(BleService.class)).create().startCommand(0, 1);
    }

    private void advert(float temperature) {
        AppHost.advert(MAC, "hibaby-T1", temperature);
    }

    /**
     * The first fragment of that type, or null when the manager holds none.
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void tabsShowTheirFragmentAndReselectingKeepsIt() {
        HomeActivity home = launchHome(MAC);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.bottom_bar);
        assertTrue(fragment(home, HomeFragment.class).isVisible());

        // Child 0 of the bottom bar shows the epidemic fragment and hides home.
        bar.getChildAt(0).performClick();
        AppHost.idle(100);
        EpidemicFragment info = fragment(home, EpidemicFragment.class);
        assertTrue(info.isVisible());
        assertFalse(fragment(home, HomeFragment.class).isVisible());
        // Child 2 shows settings and hides the epidemic fragment.
        bar.getChildAt(2).performClick();
        AppHost.idle(100);
        assertTrue(fragment(home, SettingFragment.class).isVisible());
        assertFalse(info.isVisible());

        bar.getChildAt(0).performClick();
        // A second tap on the selected tab reselects it.
        bar.getChildAt(0).performClick();
        AppHost.idle(100);
        // Reselecting keeps the same instance visible, and the manager still holds just three
        // fragments.
        assertSame(info, fragment(home, EpidemicFragment.class));
        assertTrue(info.isVisible());
        assertEquals(3, home.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void advertOfTheBoundDeviceShowsOnTheGaugeInTheStateOfItsRange() {
        HomeActivity home = launchHome(MAC);
        runBleService();
        HomeTopView gauge = (HomeTopView) home.findViewById(R.id.home_top_view);
        float[] readings = {35.5f, 36.9f, 37.8f, 38.6f};
        // Green for a healthy reading, yellow for a low fever, red for a high one.
        String[] colours = {"#ffffff", "#b6ff91", "#fffc33", "#ff798b"};
        for (int i = 0; i < readings.length; i++) {
            advert(readings[i]);
            int colour = Color.parseColor(colours[i]);
            AppHost.idle(1000);
            // progressColor and empty are private fields of the gauge, read by reflection.
            waitFor(() -> ReflectionHelpers.<Integer>getField(gauge, "progressColor") == colour);
            // Only the first reading, 35.5, leaves the gauge's empty flag set.
            assertEquals(i == 0, ReflectionHelpers.getField(gauge, "empty"));
        }
    }

    @Test
    public void withoutABoundDeviceThePromptOpensMyDevice() {
        HomeActivity home = launchHome("");
        ViewSwitcher top = (ViewSwitcher) home.findViewById(R.id.vr_top);
        // Child 1 of the switcher is the no-device prompt.
        assertEquals(1, top.getDisplayedChild());
        home.findViewById(R.id.tv_top).performClick();
        nextScreen(MyDeviceActivity.class);
    }

    private static Intent nextScreen(Class<?> type) {
        // Takes the next started activity and checks its class, so each call uses up one entry.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Toolbar toolbar(HomeActivity home) {
        return fragment(home, HomeFragment.class).getToolbar();
    }

    /** Taps the toolbar's alarm icon. */
    private static void tapAlarmIcon(HomeActivity home) {
        // The toolbar belongs to the home fragment rather than to the activity.
        Toolbar toolbar = toolbar(home);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static String notificationText(int id) {
        Notification n = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        // Gives an empty string when the id has no notification, so the waits can compare text
        // without checking for null.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void feverIsRecordedInTheNotificationRingsAndAnimatesHomeUntilBack() {
        // A 38.0 alarm threshold with a continue time of 0.
        AppCache.saveAlarmSetInfo(AppHost.app(), new AlarmSetInfoBean().setAlarmRange("38.0").setContinueTime("0"));
        HomeActivity home = launchHome(MAC);
        runBleService();

        // 38.6 is above the 38.0 threshold.
        advert(38.6f);
        // The service's poll records the minute's reading, then finds the fever lasting long enough.
        waitFor(() -> notificationText(5).equals("当前温度:38.6 ℃") && toolbar(home).getNavigationIcon()
                instanceof AnimationDrawable);
        // Both the ring and the animated navigation icon are running.
        assertTrue(RingPlayer.getInstance().isPlaying());
        assertTrue(((AnimationDrawable) toolbar(home).getNavigationIcon()).isRunning());

        // Back stops the ring and puts back a plain navigation icon.
        home.onBackPressed();
        AppHost.idle(100);
        assertFalse(RingPlayer.getInstance().isPlaying());
        assertFalse(toolbar(home).getNavigationIcon() instanceof AnimationDrawable);
    }

    @Test
    public void statisticsCheckGivesTheFeverResultAndAfterAnAlarmTheDelayChoice() {
        // The current minute as a yyyyMMddHHmm number.
        long minute = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
        // A 38.9 reading uploaded under this account for the current minute.
        ServerCalls.value(o -> ApiRequests.uploadBabyTemperatures(account.uid,
                Arrays.asList(new SaveCacheDeviceInfo("D1", 38.9f, minute + "")), null, o));
        HomeActivity home = launchHome(MAC);

        tapAlarmIcon(home);
        // The wait needs both a dialog and its OK button, since the result arrives asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        // The result dialog mentions the 38.9 fever.
        assertTrue(((TextView) result.findViewById(R.id.tv_content)).getText().toString().contains("38.9"));
        result.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(100);
        // After OK no other dialog has opened.
        assertSame(result, ShadowDialog.getLatestDialog());

        // The alarm starting tells home, which checks again and then offers to put the alarm off.
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), UpdateAlarmStateReceiver.class).putExtra("code", 1));
        // A new dialog, not the first one, must appear with an OK button.
        waitFor(() -> ShadowDialog.getLatestDialog() != result && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // Its OK leads to the list dialog of delay choices.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppHost.idle(100);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, 3, 3);
        assertEquals(30, AppCache.getAlarmSetInfo(AppHost.app()).getDelayMinutes());
    }

    @Test
    public void statisticsCheckWithoutFeverSaysNormalAndAFailedLoadShowsTheError() {
        HomeActivity home = launchHome(MAC);
        tapAlarmIcon(home);
        // This account has no readings, so the check gives the normal toast.
        waitFor(() -> "温度正常".equals(ShadowToast.getTextOfLatestToast()));

        // A UID the server does not know makes the check fail, and the server's error message is
        // shown as a toast.
        SharedPrefsUtils.put(AppHost.app(), "UID", "u-unknown");
        tapAlarmIcon(home);
        waitFor(() -> "No such user, please sign in again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findADoctorOpensThePageTheServerNames() {
        HomeActivity home = launchHome(MAC);
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.gv_detail);
        // Menu position 4 is the doctor entry.
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The page address comes from the server, so the activity starts only after the reply.
        waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        // The web view gets the server's address and path in its html_key extra.
        assertEquals("http://" + AppHost.server().address() + "/page/doctor",
                nextScreen(CommonWebViewActivity.class).getStringExtra("html_key"));
    }

    private static List<SaveCacheDeviceInfo> cache() {
        // Every reading row cached in LitePal.
        return DataSupport.findAll(SaveCacheDeviceInfo.class);
    }

    @Test
    public void cachedReadingsAreSentWhenHomeResumesOnlineButNotWithoutAUid() throws Exception {
        // Starts from an empty cache so the counts below are exact.
        DataSupport.deleteAll(SaveCacheDeviceInfo.class);
        long minute = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
        // Cached at the current minute, which is also the query range below.
        new SaveCacheDeviceInfo("D1", 37.1f, minute + "").save();
        HomeActivity home = launchHome(MAC);
        // Resuming home online uploads the cache and then empties it.
        waitFor(() -> cache().isEmpty());
        // The server now has the cached 37.1.
        List<ThermoHisListBean> history = ServerCalls.value(o -> ApiRequests.getBabyTemperatures(minute, minute, null, o));
        assertEquals(37.1f, history.get(0).getTemperature(), 0.001f);

        // A reading cached while an upload is on its way stays for the next upload.
        TestScheduler io = new TestScheduler();
        // IO work queues on the test scheduler until triggerActions, so the 37.4 row is saved
        // while the upload is still on its way.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            new SaveCacheDeviceInfo("D1", 37.3f, minute + "").save();
            new CacheUploader().uploadCachedDevices(home);
            new SaveCacheDeviceInfo("D1", 37.4f, minute + "").save();
            // Two rounds of triggering and idling, so that follow-on work on the IO scheduler also
            // runs.
            for (int step = 0; step < 2; step++) {
                io.triggerActions();
                AppHost.idle(100);
            }
        } finally {
            // Reset in finally, so a failure here cannot leave the test scheduler for later tests.
            RxJavaHooks.reset();
        }
        waitFor(() -> cache().size() == 1);
        // Only the reading saved during the upload is left.
        assertEquals(37.4f, cache().get(0).getTemperature(), 0.001f);
        DataSupport.deleteAll(SaveCacheDeviceInfo.class);

        // An empty UID means no one is signed in.
        SharedPrefsUtils.put(AppHost.app(), "UID", "");
        new SaveCacheDeviceInfo("D1", 37.2f, minute + "").save();
        MockWebServer server = AppHost.server().server;
        // Drains the requests already recorded, so only those made by the new launch are checked.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) {
        }
        AppHost.start(new Intent(AppHost.app(), HomeActivity.class));
        AppHost.idle(1000);
        // Reads requests until none arrives within 100 ms, and none of them may be an upload.
        for (RecordedRequest r; (r = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            assertNotEquals("/temperature/upload", r.getPath());
        }
        // The row cached without a UID stays in the cache.
        assertEquals(1, cache().size());
    }

    /** Taps the middle of target through the dialog on top, as a finger would. */
    private static void tapThroughLatestDialog(View target) {
        Rect r = new Rect();
        // The target's visible rectangle on screen, whose centre is tapped.
        target.getGlobalVisibleRect(r);
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A guide finds its hole when it is drawn.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down event and then an up event at the same point make one tap.
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r.exactCenterX(), r.exactCenterY(), 0));
        }
        AppHost.idle(100);
    }

    @Test
    public void firstLoadGuidesToBindingThenAfterTheFirstBindingToTheAlarms() {
        HomeActivity home = launchHome("");
        // The binding guide shows on the first launch with no device.
        Dialog bindingGuide = ShadowDialog.getLatestDialog();
        tapThroughLatestDialog(home.findViewById(R.id.tv_top));
        assertFalse(bindingGuide.isShowing());
        // My device is opened with first set to true.
        assertTrue(nextScreen(MyDeviceActivity.class).getBooleanExtra("first", false));

        // My device, left after the first binding, tells home.
        SharedPrefsUtils.put(AppHost.app(), "bind_hibaby_mac_key", MAC);
        // The update broadcast with first set to true brings the alarm guide.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("update_device_action").putExtra("first", true));
        AppHost.idle(100);
        // Child 0 now shows the bound device.
        assertEquals(0, ((ViewSwitcher) home.findViewById(R.id.vr_top)).getDisplayedChild());
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.gv_detail);
        // The guide is tapped through on the text of menu item 3.
        tapThroughLatestDialog(menu.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_item));
        assertTrue(nextScreen(AlarmSetActivity.class).getBooleanExtra("first", false));

        // The alarm settings, saved the first time, tell home, whose guide leads to the alarm icon's check.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("guide_alarm_set_action"));
        AppHost.idle(100);
        // Toolbar child 1 is tapped through the last guide, which gives the statistics check's
        // toast.
        tapThroughLatestDialog(toolbar(home).getChildAt(1));
        waitFor(() -> "温度正常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhichDownloadsWithItsProgress() {
        // The update is downloaded only when external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // IO work runs immediately, so the version check is done by the time launch returns.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // A server version above 1.0 makes the offer show; it is set back to 1.0 in finally.
        AppHost.server().apkVersion = "1.0.1";
        try {
            launchHome(MAC);
        } finally {
            RxJavaHooks.reset();
            AppHost.server().apkVersion = "1.0";
        }
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer starts UpdateService, which the test then runs.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        Robolectric.buildService(UpdateService.class, startedService(UpdateService.class)).create().startCommand(0, 1);
        // The download shows its progress in notification 0.
        assertNotNull(shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0));

        // The offer is replaced by another dialog once the download ends.
        waitFor(() -> ShadowDialog.getLatestDialog() != offer);
        // In the app's own files, out of other apps' reach.
        File apk = new File(AppHost.app().getFilesDir(), "uply/UpdateFile/" + AppHost.app()
                .getString(R.string.string_apk_name) + "1.0.1.apk");
        // The file's size equals the length of the body the test server serves.
        assertEquals("stand-in apk".length(), apk.length());
    }

    @Test
    public void anEqualVersionOffersNothing() {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            launchHome(MAC);
        } finally {
            RxJavaHooks.reset();
        }
        // With the versions equal, no dialog is ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void powerSavingScreenShowsTheLiveTemperatureAndClosesOnATap() {
        HomeActivity home = launchHome(MAC);
        runBleService();
        ((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        AppHost.idle(100);
        fragment(home, SettingFragment.class).getView().findViewById(R.id.btn_power_saving_mode).performClick();
        // AppHost.follow returns the power-saving screen that the button started.
        Activity screen = AppHost.follow(home);

        advert(36.9f);
        AppHost.idle(1000);
        // The reading is shown with two decimals.
        waitFor(() -> "36.90".equals(((TextView) screen.findViewById(R.id.tv_temp)).getText().toString()));
        // A tap anywhere on the root finishes the screen.
        screen.findViewById(R.id.ll_root).performClick();
        assertTrue(screen.isFinishing());
    }
}

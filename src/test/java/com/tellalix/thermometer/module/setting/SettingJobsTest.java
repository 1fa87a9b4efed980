/*
 * Drives the settings tab of HomeActivity for a newly registered, signed-in phone in each test.
 * Results are checked on the server, read back through ApiRequests or its recorded feedback, and
 * in AppCache. The helpers share state: settings() opens home once and selects the third
 * bottom-bar tab, tap() clicks an item there and follows to the screen it starts, and pick() works
 * the bottom picker dialogs by fragment tag. Asynchronous replies are awaited with waitFor, and
 * toasts and dialogs are read through Robolectric's shadows.
 */
package com.tellalix.thermometer.module.setting;

import static com.tellalix.thermometer.api.ServerCalls.value;
import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jzxiang.pickerview.wheel.WheelView;
import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.entity.other.SaveCacheDeviceInfo;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.module.home.activity.PowerSavingModeActivity;
import com.tellalix.thermometer.module.setting.activity.AccountInfoActivity;
import com.tellalix.thermometer.server.ServerStandIn;
import com.tellalix.thermometer.service.BleService;
import com.tellalix.thermometer.service.TraceServiceImpl;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.websocket.WebSocketCallback;
import com.tellalix.thermometer.websocket.WebSocketHelper;
import com.tellalix.thermometer.websocket.WebSocketManager;
import com.tellalix.thermometer.widget.BottomBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings tab's jobs, signed in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private final Application app = AppHost.app();
    /**
     * JUnit makes a new instance for each test, so every test gets its own server handle, phone
     * number and null home.
     */
    private final ServerStandIn server = AppHost.server();
    private final String phone = AppHost.newPhone();
    private RegistLoginResultBean account;
    /**
     * Stays null until settings() first opens the home screen, then is reused for the rest of the
     * test.
     */
    private Activity home;

    @Before
    public void signIn() {
        // Runs before each test, so each one starts signed in with the account it checks against.
        account = AppHost.signIn(phone);
    }

    private static void idle() {
        // Runs the main looper's queued work, such as fragment commits and dialog shows posted by
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen, on its settings tab. */
    private Activity settings() {
        // Opens home only once per test, so tap and later lookups act on the same tab and the same
        // activity.
        if (home == null) {
            home = AppHost.start(new Intent(app, HomeActivity.class));
            ((BottomBar) home.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
            idle();
        }
        return home;
    }

    /** Taps an item of the settings tab; gives the screen it opens. */
    private Activity tap(int item) {
        settings().findViewById(item).performClick();
        idle();
        // The screen is the next activity home started, read after idle so the click's work has
        // run.
        return AppHost.follow(home);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Turns the wheels of the bottom picker the screen shows to these items and taps sure. */
    private static void pick(Activity screen, String tag, int... items) {
        // Idles first so the picker's fragment commit has run and findFragmentByTag can find it.
        idle();
        DialogFragment picker = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(tag);
        View root = picker.getDialog().findViewById(R.id.tv_sure).getRootView();
        // Items are handed out in this order to whichever wheels the dialog has: a date picker
        // given 123, 4, 9 sets year, month and day, and a weight picker given 7, 25 sets the
        // integer and decimal wheels.
        int[] wheels = {R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_integer, R.id.wheel_decimal};
        int turned = 0;
        for (int wheel : wheels) {
            if (root.findViewById(wheel) != null && turned < items.length) {
                ((WheelView) root.findViewById(wheel)).setCurrentItem(items[turned++]);
            }
        }
        // No known wheel was found, so this is a single-list picker whose wheel is the first child
        // of fl_content, and it gets items[0].
        if (turned == 0) {
            ((WheelView) ((ViewGroup) root.findViewById(R.id.fl_content)).getChildAt(0)).setCurrentItem(items[0]);
        }
        root.findViewById(R.id.tv_sure).performClick();
        idle();
    }

    @Test
    public void babyInfoEditedWithThePickersIsSavedOnTheServerAndCached() {
        Activity screen = tap(R.id.btn_baby_msg);
        screen.findViewById(R.id.ll_sex).performClick();
        // Sex item 1, which the server later reports as gender 2.
        pick(screen, "BottomDialog", 1);
        screen.findViewById(R.id.ll_birth_date).performClick();
        // Year item 123 with month item 4 and day item 9 is saved as 20230510, so the year list
        // starts at 1900 and month and day are counted from 1.
        pick(screen, "year_month_day", 2023 - 1900, 4, 9);
        screen.findViewById(R.id.ll_height).performClick();
        // Height item 55 is saved as stature 75.
        pick(screen, "BottomDialog", 55);
        screen.findViewById(R.id.ll_weight).performClick();
        // Weight wheels 7 and 25 are saved as 7.25.
        pick(screen, "BottomDialog", 7, 25);
        ((EditText) screen.findViewById(R.id.ed_name)).setText("Pea");
        screen.findViewById(R.id.btn_save).performClick();
        // Saving calls the server; the screen finishes only once the reply arrives.
        waitFor(screen::isFinishing);

        // Reads the baby back from the server by the account's bid, so the check covers what was
        // stored and not just the form.
        UserBabyInfoBean saved = value(o -> ApiRequests.getUserBabyByBid(account.bid, null, o));
        assertEquals("2 20230510 75 7.25 Pea", saved.getGender() + " " + saved.getBirthday() + " "
                + saved.getStature() + " " + saved.getWeight() + " " + saved.getNickname());
        UserBabyInfoBean cached = AppCache.getBabyInfo(app);
        assertEquals("20230510 Pea", cached.getBirthday() + " " + cached.getNickname());
        assertEquals(app.getString(R.string.string_commit_succeed_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledBirthdayPickerKeepsTheBirthdayAndAnEmptyNicknameIsRefused() {
        Activity screen = tap(R.id.btn_baby_msg);
        // Each opening seeds the picker from the stored birthday, which a cancel leaves as it was.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.ll_birth_date).performClick();
            idle();
            DialogFragment picker = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                    .findFragmentByTag("year_month_day");
            picker.getDialog().findViewById(R.id.tv_cancel).performClick();
            idle();
        }
        ((EditText) screen.findViewById(R.id.ed_name)).setText("");
        screen.findViewById(R.id.btn_save).performClick();
        // The empty nickname is refused locally with a toast and the screen stays open.
        assertEquals(app.getString(R.string.string_baby_nickname_empty_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.ed_name)).setText("Bean");
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(screen::isFinishing);
        UserBabyInfoBean saved = value(o -> ApiRequests.getUserBabyByBid(account.bid, null, o));
        // 20240101 is the birthday the signed-in account starts with, kept through both cancels
        // and the save.
        assertEquals("20240101", saved.getBirthday());
    }

    @Test
    public void alarmSettingsAreSavedOnTheServerAndCachedAndGreyedWhileOff() {
        Activity screen = tap(R.id.btn_alarm_set);
        int[] items = {R.id.ll_temp_range, R.id.ll_high_duration, R.id.ll_alarm_bell, R.id.ll_repeat_count, R.id.ll_interval};
        View alarm = screen.findViewById(R.id.toggle_btn_alarm_msg);
        // The first click turns the alarm off: every item stops taking clicks and the labels turn
        // the hint colour. The second click turns it back on.
        alarm.performClick();
        for (int item : items) {
            assertFalse(screen.findViewById(item).isClickable());
        }
        assertEquals(app.getColor(R.color.color_text_hint), ((TextView) screen.findViewById(R.id.tv_1)).getCurrentTextColor());
        alarm.performClick();
        for (int item : items) {
            assertTrue(screen.findViewById(item).isClickable());
        }
        screen.findViewById(R.id.ll_temp_range).performClick();
        // Temperature range item 10 is saved as 38.0.
        pick(screen, "BottomDialog", 10);
        screen.findViewById(R.id.ll_high_duration).performClick();
        // High-duration item 6 is saved as 10.
        pick(screen, "BottomDialog", 6);
        screen.findViewById(R.id.ll_repeat_count).performClick();
        // Repeat item 2 is saved as 3.
        pick(screen, "BottomDialog", 2);
        screen.findViewById(R.id.ll_interval).performClick();
        // Interval item 7 is saved as 10.
        pick(screen, "BottomDialog", 7);
        // Flipping vibration gives the saved vibration value 2.
        screen.findViewById(R.id.toggle_btn_alarm_vibration).performClick();

        screen.findViewById(R.id.ll_alarm_bell).performClick();
        // The request is peeked before follow consumes it, because receiveResult needs the same
        // intent later.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity rings = AppHost.follow(screen);
        RecyclerView list = (RecyclerView) rings.findViewById(R.id.recycle_view);
        // Robolectric lays nothing out on its own, so the list is measured and laid out to create
        // the rows clicked below.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(2).performClick();
        // The adapter's private soundPool is read by reflection; the shadow records a play only
        // after the resource is reported loaded.
        SoundPool preview = ReflectionHelpers.getField(list.getAdapter(), "soundPool");
        shadowOf(preview).notifyResourceLoaded(R.raw.ring_bell, true);
        assertTrue(shadowOf(preview).wasResourcePlayed(R.raw.ring_bell));
        // Back returns the chosen ring as a result, which the shadow does not deliver by itself,
        // so receiveResult hands it to the alarm screen.
        rings.onBackPressed();
        shadowOf(screen).receiveResult(request, shadowOf(rings).getResultCode(), shadowOf(rings).getResultIntent());
        assertEquals("Bell", text(screen, R.id.tv_alarm_bell));

        screen.findViewById(R.id.btn_save).performClick();
        waitFor(screen::isFinishing);
        AlarmSetInfoBean saved = value(o -> ApiRequests.getUserAlarm(account.bid, null, o));
        // The fields in describe's order: open 1, range 38.0, duration 10, ring 3 from the third
        // row, repetition 3, interval 10, vibration 2.
        String expected = "1 38.0 10 3 3 10 2";
        assertEquals(expected, describe(saved));
        // The cache must match the server after the same save.
        assertEquals(expected, describe(AppCache.getAlarmSetInfo(app)));
    }

    private static String describe(AlarmSetInfoBean a) {
        return a.getOpen() + " " + a.getAlarmRange() + " " + a.getContinueTime() + " " + a.getAlarmRing() + " "
                + a.getRepetition() + " " + a.getIntervalTime() + " " + a.getVibration();
    }

    @Test
    public void alarmMenuShowsTheTemperatureReference() {
        Activity screen = tap(R.id.btn_alarm_set);
        ((Toolbar) screen.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.menu_temp_reference, 0);
        idle();
        // The close button only identifies the dialog; a null means some other dialog or none was
        // shown.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_close));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void passwordChangeShowsThePhoneSignsOutToLoginAndTheNewPasswordWorks() {
        Activity screen = tap(R.id.btn_accounts_info);
        assertEquals(phone, text(screen, R.id.tv_phone));
        screen.findViewById(R.id.btn_reset_pwd).performClick();
        // Gives the reset form one second of looper time before typing into it.
        AppHost.idle(1000);
        type(screen, R.id.ed_old_pwd, "secret1");
        type(screen, R.id.ed_new_pwd, "secret2");
        screen.findViewById(R.id.btn_sure).performClick();
        waitFor(screen::isFinishing);

        // An empty uid and no cached account mean the change signed the user out.
        assertEquals("", ResourceUtils.getUid());
        assertNull(AppCache.getAccountInfo(app));
        Activity login = AppHost.follow(screen);
        assertEquals(AccountActivity.class, login.getClass());
        type(login, R.id.ed_input_account, phone);
        type(login, R.id.ed_input_pwd, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        // Signing in with the new password brings back the same uid, proving the server stored it.
        waitFor(() -> account.uid.equals(ResourceUtils.getUid()));
    }

    @Test
    public void eachEmptyShortOrEqualPasswordShowsItsHint() {
        // Started directly, since no server reply is expected for any of the refused cases.
        Activity screen = AppHost.start(new Intent(app, AccountInfoActivity.class));
        screen.findViewById(R.id.btn_reset_pwd).performClick();
        AppHost.idle(1000);
        // Each case is old password, new password and the name of the hint it should raise, in
        // order: empty old, short old, empty new, short new, and new equal to old.
        String[][] cases = {{"", "secret2", "string_old_pwd_empty_hint"}, {"abc", "secret2", "string_old_pwd_length_hint"},
                {"secret1", "", "string_new_pwd_empty_hint"}, {"secret1", "abc", "string_new_pwd_length_hint"},
                {"secret1", "secret1", "string_old_new_pwd_hint"}};
        for (String[] c : cases) {
            type(screen, R.id.ed_old_pwd, c[0]);
            type(screen, R.id.ed_new_pwd, c[1]);
            screen.findViewById(R.id.btn_sure).performClick();
            // Resolves the hint's name to its id at run time; the name doubles as the failure
            // message.
            int hint = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(c[2], app.getString(hint), ShadowToast.getTextOfLatestToast());
        }
        idle();
        // None of the cases reached the server, so the screen is still open and the account still
        // signed in.
        assertFalse(screen.isFinishing());
        assertEquals(account.uid, ResourceUtils.getUid());
    }

    private static String page(Activity screen) {
        // page() joins the last URL loaded by the WebView, the first child of ll_content, with the
        // toolbar title.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.ll_content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl() + " " + text(screen, R.id.toolbar_title_tv);
    }

    @Test
    public void helpUserAgreementAndDisclaimerOpenTheirAssetPages() throws Exception {
        Activity help = tap(R.id.btn_help);
        assertEquals("file:///android_asset/usehelp.html " + app.getString(R.string.string_help), page(help));
        Activity about = tap(R.id.btn_about);
        about.findViewById(R.id.tv_user_agreement).performClick();
        AppHost.idle(1000);
        assertEquals("file:///android_asset/user_agreement.html " + app.getString(R.string.string_user_agreement),
                page(about));
        // Back leaves the agreement page and returns to about before the disclaimer is opened.
        about.onBackPressed();
        AppHost.idle(1000);
        about.findViewById(R.id.tv_disclaimer).performClick();
        AppHost.idle(1000);
        assertEquals("file:///android_asset/disclaimer.html " + app.getString(R.string.string_disclaimer), page(about));
        for (String asset : new String[]{"usehelp.html", "user_agreement.html", "disclaimer.html"}) {
            // open throws if the asset is missing, which fails the test, so this proves all three
            // pages ship with the app.
            app.getAssets().open(asset).close();
        }
    }

    @Test
    public void feedbackIsStoredByTheServerAndTheScreenClosesButEmptyContentIsRefused() {
        Activity screen = tap(R.id.btn_feedback);
        // A phone number without content is refused with the content hint.
        type(screen, R.id.ed_phone, "13800000000");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.string_feedback_content_empty_hint), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.ed_content, "The alarm is loud");
        type(screen, R.id.ed_qq, "12345");
        // Counts stored feedback first so the new entry is found at index before.
        int before = server.feedback().size();
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> {
            // Idles inside the poll so main-thread callbacks from the server reply can run and
            // finish the screen.
            AppHost.idle(50);
            return screen.isFinishing();
        });
        JsonObject sent = server.feedback().get(before);
        assertEquals("The alarm is loud 13800000000 12345 " + account.uid, sent.get("content").getAsString() + " "
                + sent.get("mobile_number").getAsString() + " " + sent.get("qq_number").getAsString() + " "
                + sent.get("uid").getAsString());
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when there is no dialog or no message view, so waitFor can keep
        // polling instead of failing.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOffersANewerOneElseSaysItIsTheNewest() throws Exception {
        Activity about = tap(R.id.btn_about);
        // The installed version 1.0 fills the string_apk_joint format.
        assertEquals(app.getString(R.string.string_apk_joint, "1.0"), text(about, R.id.tv_app_update));
        try {
            // A newer server version makes the check offer an update; finally restores 1.0 so the
            // second check, and later tests, see no newer one.
            server.apkVersion = "1.0.1";
            about.findViewById(R.id.ll_app_update).performClick();
            waitFor(() -> latestMessage().equals("Version 1.0.1 of the app."));
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            server.apkVersion = "1.0";
        }
        // The check drops a tap that comes within a second (wall clock) of the one before.
        Thread.sleep(1100);
        about.findViewById(R.id.ll_app_update).performClick();
        // With equal versions the check only shows the newest-version toast.
        waitFor(() -> app.getString(R.string.string_apk_hint).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cacheShowsItsSizeAndClearingItSaysSoAndShowsZero() throws Exception {
        File file = new File(app.getCacheDir(), "pictures.bin");
        // 3072 zero bytes are 3072 / 1024 = 3 KB, shown with two decimals as 3.00KB; after
        // clearing the label reads 0KB.
        Files.write(file.toPath(), new byte[3072]);
        TextView size = settings().findViewById(R.id.textview_cache_show);
        waitFor(() -> "3.00KB".equals(size.getText().toString()));
        home.findViewById(R.id.ll_clean_cache).performClick();
        waitFor(() -> "0KB".equals(size.getText().toString()));
        assertEquals(app.getString(R.string.string_clean_succeed), ShadowToast.getTextOfLatestToast());
        // Clearing deleted the file itself, not just the label.
        assertFalse(file.exists());
    }

    @Test
    public void autoStartAndWhiteListButtonsShowTheirPrompts() {
        // Sets a manufacturer and registers its auto-start screen so the auto-run button is shown
        // and its intent resolves.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        Intent battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + app.getPackageName()));
        ResolveInfo settingsScreen = new ResolveInfo();
        settingsScreen.activityInfo = new ActivityInfo();
        settingsScreen.activityInfo.packageName = "com.android.settings";
        settingsScreen.activityInfo.name = "RequestIgnoreBatteryOptimizations";
        // Makes the battery-optimization request resolve to a settings activity so the white-list
        // button is shown.
        packages.addResolveInfoForIntent(battery, settingsScreen);

        for (int button : new int[]{R.id.btn_auto_run, R.id.btn_white_list_matters}) {
            View view = settings().findViewById(button);
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            idle();
            // Each prompt is recognised by the fixed opening of its message.
            assertTrue(latestMessage().startsWith("为了温度检测的持续运行"));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void powerSavingOpensItsScreenAndBluetoothRestartRestartsTheServiceForTheBoundDevice() {
        assertEquals(PowerSavingModeActivity.class, tap(R.id.btn_power_saving_mode).getClass());
        // The bound device's MAC is stored under the key the restart reads, and it must come back
        // as the MAC_KEY extra.
        SharedPrefsUtils.put(app, "bind_hibaby_mac_key", "C0:FF:EE:00:00:01");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth starts enabled and must still be enabled after the restart.
        shadowOf(adapter).setEnabled(true);
        // A copy, because the shadow's started-service list keeps growing after the click.
        List<Intent> before = new ArrayList<>(shadowOf(app).getAllStartedServices());
        settings().findViewById(R.id.btn_debug).performClick();

        assertEquals(BleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(adapter.isEnabled());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent restart = started.get(started.size() - 1);
        // Exactly one new service start, the last one, is the restart.
        assertEquals(before.size() + 1, started.size());
        assertEquals("C0:FF:EE:00:00:01", restart.getStringExtra("MAC_KEY"));
    }

    @Test
    public void logoutClearsTheAccountTheCacheRowsAndTheSocketAndOpensLogin() {
        // Empty callbacks: the test only needs an open shared connection for logout to close.
        WebSocketHelper.connect(new WebSocketCallback() {
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            }

            public void onMessageText(WebSocket webSocket, String text) {
            }

            public void onMessageBytes(WebSocket webSocket, ByteString bytes) {
            }
        });
        // Waits until a send succeeds, so the false after logout proves the socket was closed.
        waitFor(() -> WebSocketManager.getInstance().sendMessage("{}"));
        // Reset first so that true at the end proves logout set it.
        TraceServiceImpl.shouldStop = false;

        settings();
        // A cached device row that logout must delete; it is saved after home opens.
        new SaveCacheDeviceInfo("0123456789ABCDEF", 37.2f, "202401011200").save();
        Activity login = tap(R.id.btn_exit);
        assertEquals(AccountActivity.class, login.getClass());
        assertEquals("", ResourceUtils.getUid());
        assertNull(AppCache.getAccountInfo(app));
        assertNull(AppCache.getBabyInfo(app));
        assertTrue(DataSupport.findAll(SaveCacheDeviceInfo.class).isEmpty());
        assertFalse(WebSocketManager.getInstance().sendMessage("{}"));
        assertTrue(TraceServiceImpl.shouldStop);
        // Logout stops BleService and finishes home before opening login.
        assertEquals(BleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // A fresh launch also lands on login, so nothing cached still counts as signed in.
        assertEquals(AccountActivity.class, AppHost.launch().getClass());
    }
}

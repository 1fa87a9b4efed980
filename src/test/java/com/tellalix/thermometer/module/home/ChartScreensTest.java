/*
 * Robolectric tests that drive the home menu's chart screens through AppHost: the live chart is
 * fed by adverts to a running BleService, while the history list, history chart and help screen
 * are fed by readings uploaded to the test server for a new account. Each test signs in or binds
 * the device through shared prefs before opening its screen, and only the tests that start
 * BleService set the ble field that tearDown uses to stop it. The helpers turn a chart's first
 * data set and its limit lines into lists or strings, so the assertions can compare plain values
 * rather than chart objects.
 */
package com.tellalix.thermometer.module.home;

import static com.tellalix.thermometer.api.ServerCalls.value;
import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.jzxiang.pickerview.wheel.WheelView;
import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.module.home.activity.ConstantChartActivity;
import com.tellalix.thermometer.module.home.activity.HelpFillActivity;
import com.tellalix.thermometer.module.home.activity.ThermoHelpActivity;
import com.tellalix.thermometer.module.home.activity.ThermoHisChartActivity;
import com.tellalix.thermometer.service.BleService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The home menu's chart screens: the live chart, the history list and chart, and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {

    /**
     * The device the tests bind in shared prefs, pass to BleService in its start intent and
     * advertise as.
     */
    private static final String MAC = "C0:FF:EE:00:00:10";
    /**
     * Milliseconds in a minute and in an hour, used to place each reading a set number of minutes
     * before hour.
     */
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE;

    private final Application app = AppHost.app();
    /** The start of the current hour: readings go at minutes before it. */
    private final long hour = System.currentTimeMillis() / HOUR * HOUR;
    /**
     * Set only by the tests that start the service; while it stays null, tearDown has nothing to
     * stop.
     */
    private ServiceController<BleService> ble;

    @After
    public void tearDown() {
        if (ble != null) {
            // A start without a MAC forgets the device and its readings, which are kept statically.
            ble.withIntent(new Intent()).startCommand(0, 99).destroy();
        }
    }

    // ---- live chart

    @Test
    public void liveChartAddsEachSecondsReadingWithTheFirstAndLastLabels() {
        // BleService loops its player: an hour-long sound keeps it from looping under the test clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
        // Signing in first stores a UID, so fromHome keeps this account rather than making a new
        // one.
        AppHost.signIn(AppHost.newPhone());
        // The screens read the bound device from this key, and the service gets the same device
        // through the MAC_KEY extra below.
        SharedPrefsUtils.put(app, "bind_hibaby_mac_key", MAC);
        ble = Robolectric.buildService(BleService.class, new Intent().putExtra("MAC_KEY", MAC)).create().startCommand(0, 1);
        // The first advert should give the chart exactly one entry, and that is what the wait
        // checks.
        advert(36.5f);
        Activity screen = fromHome(1);
        LineChart chart = (LineChart) screen.findViewById(R.id.chart_constant);
        waitFor(() -> entries(chart).size() == 1);
        // The live text shows two decimals and the degree sign, so 36.5 reads as 36.50.
        assertEquals("36.50℃", text(screen, R.id.tv_constant_thermo));
        // The window holds 181 readings; once full, the oldest one shown gets the left label.
        for (int n = 2; n <= 181; n++) {
            // Each reading is 36.5 + n/100, so n = 2 gives 36.52 and n = 181 gives 38.31, and no
            // two readings in the window share a value.
            advert(36.5f + n / 100f);
            // A final copy of n, which the lambda below needs.
            int count = n;
            waitFor(() -> {
                // Each poll idles for 250 ms before checking, which gives the screen's timed work
                // a chance to run between checks.
                AppHost.idle(250);
                // At least rather than exactly, so that an extra entry added between polls does
                // not stall the wait.
                return entries(chart).size() >= count;
            });
        }
        // After 181 adverts the window should be exactly full, with the oldest entry at index 0
        // and the newest at index 180.
        List<Entry> window = entries(chart);
        assertEquals(181, window.size());
        // The labels are formatted the same way as the live text, so a reading of 38.31 becomes
        // 38.31℃.
        String oldest = String.format("%.2f℃", window.get(0).getY());
        String newest = String.format("%.2f℃", window.get(180).getY());
        // This check keeps the two label assertions from passing by comparing the same value.
        assertNotEquals(oldest, newest);
        assertEquals(newest, text(screen, R.id.tv_constant_thermo));
        // The left axis's first limit line carries the oldest reading's label, and the right
        // axis's first limit line carries the newest.
        LimitLine first = chart.getAxisLeft().getLimitLines().get(0);
        LimitLine last = chart.getAxisRight().getLimitLines().get(0);
        assertEquals(oldest, first.getLabel());
        assertEquals(newest, last.getLabel());
        // Both edge labels are expected in the app's black colour resource.
        int black = ContextCompat.getColor(app, R.color.black);
        assertEquals(black, first.getTextColor());
        assertEquals(black, last.getTextColor());
    }

    @Test
    public void liveChartSaysWhenNoDeviceIsBoundOrItIsOffline() {
        // No bind key has been stored yet in this test, so the screen has no device to look for.
        Activity unbound = AppHost.start(new Intent(app, ConstantChartActivity.class));
        // Two seconds of idling pass before the device state is read.
        AppHost.idle(2000);
        assertEquals("未绑定设备", text(unbound, R.id.tv_device_state));
        assertEquals("--℃", text(unbound, R.id.tv_constant_thermo));

        // The device is now bound, but no service is running, so no reading can arrive.
        SharedPrefsUtils.put(app, "bind_hibaby_mac_key", MAC);
        Activity offline = AppHost.start(new Intent(app, ConstantChartActivity.class));
        waitFor(() -> "设备不在线".equals(text(offline, R.id.tv_device_state)));
        assertEquals("--℃", text(offline, R.id.tv_constant_thermo));
        // While offline the chart has no data, so entries returns an empty list.
        assertTrue(entries((LineChart) offline.findViewById(R.id.chart_constant)).isEmpty());

        // A reading coming back clears the offline text.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
        // The service starts after the offline screen is already open.
        ble = Robolectric.buildService(BleService.class, new Intent().putExtra("MAC_KEY", MAC)).create().startCommand(0, 1);
        advert(36.9f);
        waitFor(() -> {
            AppHost.idle(250);
            // The state text is polled until it is empty, idling 250 ms per poll.
            return "".equals(text(offline, R.id.tv_device_state));
        });
        // The reading that cleared the offline state is shown with two decimals.
        assertEquals("36.90℃", text(offline, R.id.tv_constant_thermo));
    }

    // ---- history list and chart

    @Test
    public void historyListMarksFeverAndOpensTheChartWhoseFilterLoadsARange() {
        // Readings of 36.6 at 270 minutes, 37.0 at 150 minutes and 38.9 at 30 minutes before the
        // hour, all under a new account.
        readings(36.6f, 270, 37.0f, 150, 38.9f, 30);
        // Menu position 2 opens the history list.
        Activity list = fromHome(2);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_thermo_his);
        // Waits until the third row has been bound, since rows appear only after the list has
        // loaded.
        waitFor(() -> {
            AppHost.idle(20);
            return rows.findViewHolderForAdapterPosition(2) != null;
        });
        // The rows are newest first: i = 0 is 30 minutes before the hour, i = 1 is 150 and i = 2
        // is 270, which matches 30 + 120 * i.
        String[] temperatures = {"38.90 ℃", "37.00 ℃", "36.60 ℃"};
        // Only the two readings at 37.0 and above show the abnormal mark.
        int[] marks = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(new SimpleDateFormat("yyyy-MM-dd    HH:mm").format(new Date(hour - (30 + 120 * i) * MINUTE)),
                    text(row, R.id.tv_time));
            assertEquals(temperatures[i], text(row, R.id.tv_thermo));
            assertEquals(marks[i], row.findViewById(R.id.iv_unnormal).getVisibility());
        }

        // The list's menu item opens the history chart, which AppHost.follow then returns.
        list.findViewById(R.id.menu_his_chart).performClick();
        Activity screen = AppHost.follow(list);
        LineChart chart = (LineChart) screen.findViewById(R.id.chart1);
        // ys sorts by x, so the values come out oldest first.
        assertEquals("[36.6, 37.0, 38.9]", ys(chart));
        // The sorted right-axis lines: 27, 30, 33, 37.5 and 38.5 stay in both assertions, while
        // the last one follows the highest reading shown.
        assertEquals("[27.0, 30.0, 33.0, 37.5, 38.5, 38.9]", limits(chart));
        // One right-axis label names the highest reading, 38.9.
        assertTrue(labels(chart).contains("最高体温 38.9 ℃"));

        screen.findViewById(R.id.tv_chart_filter).performClick();
        // A range from 6 hours to 2 hours before the hour takes in the readings at 270 and 150
        // minutes and leaves out the one at 30.
        pick(R.id.btn_start_time, hour - 6 * HOUR);
        pick(R.id.btn_end_time, hour - 2 * HOUR);
        popup(R.id.btn_sure).performClick();
        waitFor(() -> entries(chart).size() == 2);
        assertEquals("[36.6, 37.0]", ys(chart));
        // With 38.9 filtered out, the line that follows the highest reading moves to 37.0.
        assertEquals("[27.0, 30.0, 33.0, 37.0, 37.5, 38.5]", limits(chart));
    }

    @Test
    public void chartFilterRefusesAMissingTimeOrAStartAfterTheEnd() {
        // Opened directly, with no readings uploaded for this test.
        Activity screen = AppHost.start(new Intent(app, ThermoHisChartActivity.class));
        screen.findViewById(R.id.tv_chart_filter).performClick();
        // Confirming with no start time picked gives the first refusal toast.
        popup(R.id.btn_sure).performClick();
        assertEquals("开始时间没有选择", ShadowToast.getTextOfLatestToast());
        pick(R.id.btn_start_time, hour - 2 * HOUR);
        // Once picked, the start button shows that hour in this date-and-hour pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH时").format(new Date(hour - 2 * HOUR)),
                ((TextView) popup(R.id.btn_start_time)).getText().toString());
        popup(R.id.btn_sure).performClick();
        assertEquals("结束时间没有选择", ShadowToast.getTextOfLatestToast());
        // An end of 3 hours before the hour is earlier than the start of 2 hours before, so
        // confirming gives the ordering refusal.
        pick(R.id.btn_end_time, hour - 3 * HOUR);
        popup(R.id.btn_sure).performClick();
        assertEquals("开始时间应该小于结束时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickerOpenWhenTheScreenIsRecreatedCloses() {
        // Called only for its effect; the returned value is not used.
        AppHost.server();
        // setup runs the create, start and resume steps.
        ActivityController<ThermoHisChartActivity> controller = Robolectric.buildActivity(ThermoHisChartActivity.class).setup();
        controller.get().findViewById(R.id.tv_chart_filter).performClick();
        // Opening the start picker and idling the main looper puts the picker's dialog fragment on
        // screen.
        popup(R.id.btn_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one, and the fragment manager tries to
        // restore the fragments it held.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's fragment tag must be gone from the new activity's fragment manager.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("YEAR_MONTH_DAY_HOURS"));
    }

    // ---- help screen

    @Test
    public void helpScreenDrawsTheDayAndSumsItUpWithTheFeverBadge() {
        // 35.0 out of the last 24 hours, 36.8, then 75 minutes at 38.9.
        List<Object> rows = new ArrayList<>(Arrays.asList(35.0f, 24 * 60 + 30, 36.8f, 150));
        // Minutes 90 down to 16 give 75 readings of 38.9, one minute apart.
        for (int minute = 90; minute > 15; minute--) {
            rows.addAll(Arrays.asList(38.9f, minute));
        }
        // The pairs are flattened into temperature, minutes, temperature, minutes, and so on, for
        // readings.
        readings(rows.toArray());
        // Menu position 5 opens the help screen.
        Activity help = fromHome(5);
        LineChart chart = (LineChart) help.findViewById(R.id.chart_help);
        // The state badge's text is what marks the day's data as loaded.
        waitFor(() -> text(help, R.id.tv_thermo_state).equals("高烧"));
        // 75 fever readings plus the 36.8 at 150 minutes; the 35.0 from more than a day ago is not
        // drawn.
        assertEquals(76, entries(chart).size());
        // A minute apart, each reading keeps its own place on the time axis.
        assertEquals(76, entries(chart).stream().map(Entry::getX).distinct().count());
        // The sorted right-axis lines include both 36.0 and 38.9 beside the fixed lines.
        assertEquals("[27.0, 30.0, 33.0, 36.0, 37.5, 38.5, 38.9]", limits(chart));
        // The summary string resource is filled with the lowest value, the highest value and a
        // duration text.
        assertEquals(help.getString(R.string.string_help_heigh_low, "36.8℃", "38.9℃", "高烧持续1小时15分钟"),
                text(help, R.id.tv_thermo_hig_low));
        // The badge background is checked by the drawable resource it was created from.
        assertEquals(R.drawable.icon_heigh_thermo,
                shadowOf(help.findViewById(R.id.tv_thermo_state).getBackground()).getCreatedFromResId());
    }

    @Test
    public void notesEditedInHelpFillComeBackIntoTheirFields() {
        // Opened directly, with both note fields starting empty.
        Activity help = AppHost.start(new Intent(app, ThermoHelpActivity.class));
        // The empty shown text means that the editor opens blank for an empty field.
        fill(help, R.id.tv_feture, "", "Cough at night");
        fill(help, R.id.tv_use_medicine, "", "Ibuprofen 5 ml");
        // The field's note is what the editor opens with.
        fill(help, R.id.tv_feture, "Cough at night", "Cough and a runny nose");
        // The second edit replaced the first note, and the other field kept its own.
        assertEquals("Cough and a runny nose", text(help, R.id.tv_feture));
        assertEquals("Ibuprofen 5 ml", text(help, R.id.tv_use_medicine));
    }

    @Test
    public void sharingToQqCapturesTheScreenAndEachSdkReportsItsOutcome() {
        Activity help = AppHost.start(new Intent(app, ThermoHelpActivity.class));
        // With that share unavailable, the screen still captures itself to a file before the
        // toast.
        help.findViewById(R.id.tv_share_qq).performClick();
        assertEquals("QQ分享不可用，未分享", ShadowToast.getTextOfLatestToast());
        // Uses the external cache when there is one, and otherwise the internal cache.
        File cache = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        // Exactly one share_ file must exist after the single tap.
        assertEquals(1, cache.listFiles((dir, name) -> name.startsWith("share_")).length);
        // These two buttons share one install check, so both give the same toast.
        for (int id : new int[]{R.id.tv_share_wechat, R.id.tv_share_group}) {
            // The count check proves that each tap shows a new toast rather than leaving an
            // earlier toast as the latest.
            int shown = ShadowToast.shownToastCount();
            help.findViewById(id).performClick();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        }
        help.findViewById(R.id.tv_share_microblog).performClick();
        assertEquals("请先安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** Signs in, launches the app to the home screen and opens the menu entry. */
    private Activity fromHome(int position) {
        // Signs in only when no UID is stored, so a test that has already signed in or uploaded
        // readings keeps its account.
        if (((String) SharedPrefsUtils.get(app, "UID", "")).isEmpty()) {
            AppHost.signIn(AppHost.newPhone());
        }
        Activity home = AppHost.launch();
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.gv_detail);
        // Positions count in the home menu's adapter order.
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // AppHost.follow gives the screen that the click started.
        return AppHost.follow(home);
    }

    /** Readings for a new account: temperature, then how many minutes before this hour. */
    private void readings(Object... temperatureAndMinutes) {
        // Each call signs in a fresh account, so readings from earlier calls never mix into the
        // history.
        String uid = AppHost.signIn(AppHost.newPhone()).uid;
        List<Map<String, Object>> rows = new ArrayList<>();
        // Arguments go in pairs, so an odd count would fail on the i + 1 index.
        for (int i = 0; i < temperatureAndMinutes.length; i += 2) {
            Map<String, Object> row = new HashMap<>();
            row.put("device", MAC);
            row.put("temperature", temperatureAndMinutes[i]);
            // The second value of each pair must be an Integer; for example, 30 gives hour - 30 *
            // MINUTE.
            long time = hour - (Integer) temperatureAndMinutes[i + 1] * MINUTE;
            // The server receives the time to the minute, in yyyyMMddHHmm form.
            row.put("createTime", new SimpleDateFormat("yyyyMMddHHmm").format(new Date(time)));
            rows.add(row);
        }
        // value blocks until the upload's callback returns.
        value(o -> ApiRequests.uploadBabyTemperatures(uid, rows, null, o));
    }

    private void advert(float temperature) {
        AppHost.advert(MAC, "hibaby-T1", temperature);
    }

    /**
     * The filter is a popup window, so its buttons are looked up in the latest popup's content
     * view.
     */
    private static View popup(int id) {
        return shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Opens the filter's picker from the button and picks the moment's hour. */
    private static void pick(int button, long millis) {
        popup(button).performClick();
        // Idling lets the picker dialog show before ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int[] wheels = {R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour};
        // MONTH gets + 1 because Calendar counts months from 0.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY)};
        // The picker opens at 2016-01-01 00:00, one item a unit.
        int[] opens = {2016, 1, 1, 0};
        for (int i = 0; i < wheels.length; i++) {
            WheelView wheel = (WheelView) picker.findViewById(wheels[i]);
            // Each wheel moves by the target minus its opening value; for example, an hour of 14
            // moves the hour wheel 14 items on.
            wheel.setCurrentItem(wheel.getCurrentItem() + values[i] - opens[i]);
        }
        // Confirming and idling apply the picked time to the filter's button.
        picker.findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens HelpFill from the field, checks what it shows, saves the note and returns its result. */
    private static void fill(Activity help, int field, String shown, String note) {
        help.findViewById(field).performClick();
        // The field's click starts HelpFill for a result, and the shadow records that request.
        ShadowActivity.IntentForResult request = shadowOf(help).getNextStartedActivityForResult();
        // The editor is built from the same intent, so it gets whatever the field passed in.
        Activity editor = Robolectric.buildActivity(HelpFillActivity.class, request.intent).setup().get();
        TextView content = (TextView) editor.findViewById(R.id.et_content);
        assertEquals(shown, content.getText().toString());
        content.setText(note);
        editor.findViewById(R.id.btn_save).performClick();
        // Saving must finish the editor.
        assertTrue(editor.isFinishing());
        // The editor's result code and intent are handed back to the help screen, which puts the
        // note into its field.
        shadowOf(help).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Only the first data set is read, and an empty list comes back while the chart has no data,
     * so waits can poll before anything loads.
     */
    private static List<Entry> entries(LineChart chart) {
        List<Entry> all = new ArrayList<>();
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            all.addAll(chart.getData().getDataSetByIndex(0).getValues());
        }
        return all;
    }

    /** The line's readings in time order. */
    private static String ys(LineChart chart) {
        List<Entry> sorted = entries(chart);
        // Sorting by x puts the readings in time order, whatever order they were added in.
        sorted.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        List<Float> ys = new ArrayList<>();
        sorted.forEach(e -> ys.add(e.getY()));
        return ys.toString();
    }

    private static String limits(LineChart chart) {
        List<Float> values = new ArrayList<>();
        // Only the right axis is read, and the values are sorted ascending so the order the lines
        // were added does not matter.
        chart.getAxisRight().getLimitLines().forEach(l -> values.add(l.getLimit()));
        values.sort(null);
        return values.toString();
    }

    private static List<String> labels(LineChart chart) {
        List<String> labels = new ArrayList<>();
        // The labels keep the order the lines were added; the test only checks whether the list
        // contains a label.
        chart.getAxisRight().getLimitLines().forEach(l -> labels.add(l.getLabel()));
        return labels;
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so views outside the content area are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

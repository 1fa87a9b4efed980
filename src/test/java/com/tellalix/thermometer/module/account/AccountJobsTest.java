/*
 * Drives the registration, login, password reset and first baby entry screens through their views,
 * against the shared server that AppHost points the app at. Each test checks the toasts, the
 * cached data, the server's own records and the screen the app asks to start next. The type and
 * click helpers advance the main looper's clock. The await helper mixes real waiting for io
 * threads with clock advances. Each test uses a fresh phone number, so accounts on the shared
 * server never collide.
 */
package com.tellalix.thermometer.module.account;

import static com.tellalix.thermometer.api.ServerCalls.value;
import static com.tellalix.thermometer.api.ServerCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.AppHost;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.api.ServerCalls;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.account.view.BabyInfoEditActivity;
import com.tellalix.thermometer.module.home.activity.HomeActivity;
import com.tellalix.thermometer.server.ServerStandIn;
import com.tellalix.thermometer.service.TraceServiceImpl;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.ResourceUtils;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs as a user runs them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit builds a new instance for each test, so this runs first in every test and points the
     * app at the server before any screen starts.
     */
    private final ServerStandIn server = AppHost.server();
    private final String phone = AppHost.newPhone();
    /**
     * Set by openLogin or a direct start; view, type and click all look up their views in it.
     */
    private Activity screen;

    private View view(int id) {
        return screen.findViewById(id);
    }

    /** Types the text key by key. */
    private void type(int id, String text) {
        EditText edit = (EditText) view(id);
        // Clearing first makes a retype replace the text. Appending one character at a time fires
        // text watchers for each key, as the phone formatting checked in the first test needs.
        edit.setText("");
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    /** Clicks and lets screen changes and their animations finish. */
    private void click(int id) {
        view(id).performClick();
        // One second of looper time is enough for screen switches and their animations to finish
        // before the next assertion.
        AppHost.idle(1000);
    }

    private static String text(int resId) {
        return ResourceUtils.getString(resId);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a result from the io threads, the main looper's clock running meanwhile. */
    private static void await(BooleanSupplier condition) {
        // Each poll also moves the clock 50 ms, so the main-thread posts that follow io results,
        // and any delayed posts, get to run.
        waitFor(() -> {
            AppHost.idle(50);
            return condition.getAsBoolean();
        });
    }

    /** The class name of the screen the app asked to start next, null for none. */
    private static String nextScreen() {
        // This takes the intent off the queue, so each call returns the next started screen; it
        // expects an explicit component.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** An account on the stand-in with password "secret1", not signed in on the phone. */
    private RegistLoginResultBean registerOnServer() {
        value(o -> ApiRequests.sendRegisterCode(phone, null, o));
        // The code is read from the server after sending it, as a user would read it from the SMS.
        return value(o -> ApiRequests.basicRegister(phone, server.codeFor(phone), "secret1", "", null, o));
    }

    private void openLogin() {
        screen = AppHost.start(new Intent(AppHost.app(), AccountActivity.class));
    }

    private void login(String password) {
        type(R.id.ed_input_account, phone);
        type(R.id.ed_input_pwd, password);
        click(R.id.btn_login);
    }

    @Test
    public void registerWithTheCodeOpensTheBabyEntry() {
        openLogin();
        click(R.id.btn_regist);
        type(R.id.et_cellphone, phone);
        // The field groups the digits 3, 4, 4: 13812345678 shows as "138 1234 5678".
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
                ((TextView) view(R.id.et_cellphone)).getText().toString());

        Button captcha = (Button) view(R.id.btn_captcha);
        captcha.performClick();
        // The send goes through the io threads, so the test waits for the button to disable; the
        // 60 s countdown then runs to its end on the looper clock.
        waitFor(() -> !captcha.isEnabled());
        assertEquals("60s", captcha.getText().toString());
        AppHost.idle(60000);
        assertTrue(captcha.isEnabled());
        assertEquals(text(R.string.string_resend_captcha), captcha.getText().toString());

        type(R.id.ed_captcha, server.codeFor(phone));
        type(R.id.ed_pwd, "secret1");
        click(R.id.btn_sure);
        // A non-empty UID is the sign that the registration result has been stored.
        waitFor(() -> !ResourceUtils.getUid().isEmpty());
        assertEquals(text(R.string.string_registered_successfully), toast());
        assertTrue(screen.isFinishing());
        assertEquals(BabyInfoEditActivity.class.getName(), nextScreen());
        // The stored UID must be the same one the server gives back when signing in with the new
        // password.
        assertEquals(ResourceUtils.getUid(), ServerCalls.<RegistLoginResultBean>value(o ->
                ApiRequests.localLogin(phone, "secret1", null, null, o)).uid);
    }

    @Test
    public void registerShowsEachFieldsHintAndSendsNothing() {
        openLogin();
        click(R.id.btn_regist);
        // This count is taken before the invalid attempts; the check after them proves that none
        // of the failures reached the server.
        int requests = server.server.getRequestCount();
        click(R.id.btn_captcha);
        assertEquals(text(R.string.string_phone_not_hint), toast());
        // Seven digits is too short, so the format hint shows.
        type(R.id.et_cellphone, "1234567");
        click(R.id.btn_captcha);
        assertEquals(text(R.string.string_phone_format_hint), toast());
        type(R.id.et_cellphone, phone);
        type(R.id.ed_pwd, "secret1");
        click(R.id.btn_sure);
        assertEquals(text(R.string.string_captcha_not_hint), toast());
        type(R.id.ed_captcha, "123456");
        type(R.id.ed_pwd, "");
        click(R.id.btn_sure);
        assertEquals(text(R.string.string_password_not_hint), toast());
        type(R.id.ed_pwd, "12345");
        click(R.id.btn_sure);
        assertEquals(text(R.string.string_password_length_hint), toast());

        assertEquals(requests, server.server.getRequestCount());

        value(o -> ApiRequests.sendRegisterCode(phone, null, o));
        // Adding 1 modulo 1000000 and padding to six digits always gives a different six-digit
        // code, e.g. 999999 becomes 000000.
        type(R.id.ed_captcha, String.format("%06d", (Integer.parseInt(server.codeFor(phone)) + 1) % 1000000));
        type(R.id.ed_pwd, "secret1");
        click(R.id.btn_sure);
        await(() -> "Wrong verification code".equals(toast()));
        assertNull(nextScreen());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginCachesTheServersDataStartsKeepAliveAndOpensHome() {
        RegistLoginResultBean account = AppHost.signIn(phone);
        value(o -> ApiRequests.bindDevice(map("uid", account.uid, "bid", account.bid, "battery", 80,
                "device_mac", "C0:FF:EE:00:00:01"), null, o));
        value(o -> ApiRequests.uploadUserAlarm(map("bid", account.bid, "open", 1, "shake", 2,
                "alarmRange", "38.5", "alarmRing", "2", "continueTime", "10", "repetition", "3",
                "intervalTime", "5"), null, o));
        // The device and alarm now exist only on the server; wiping local storage makes the login
        // fetch all of it again.
        SharedPrefsUtils.clearAll(AppHost.app());
        ResourceUtils.getPrefs(AppHost.app()).clear().apply();

        openLogin();
        login("secret1");
        // The cached alarm settings show that the login's fetches have arrived; the extra 100 ms
        // lets the toast and start requests follow.
        waitFor(() -> AppCache.getAlarmSetInfo(AppHost.app()) != null);
        AppHost.idle(100);
        assertEquals(text(R.string.string_login_succeed), toast());
        assertEquals(account.uid, ResourceUtils.getUid());
        assertEquals("C0:FF:EE:00:00:01", ResourceUtils.getDeviceMac());
        assertEquals("Bean", AppCache.getBabyInfo(AppHost.app()).getNickname());
        assertEquals(account.bid, ResourceUtils.getBid());
        assertEquals("38.5", AppCache.getAlarmSetInfo(AppHost.app()).getAlarmRange());
        // Login also starts the keep-alive service, which is checked before the screen.
        assertEquals(TraceServiceImpl.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginOfAnAccountWithoutBabyOpensTheBabyEntry() {
        registerOnServer();
        openLogin();
        login("secret1");
        // Peeking leaves the intent queued, so nextScreen can still read it.
        await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        assertEquals(BabyInfoEditActivity.class.getName(), nextScreen());
    }

    @Test
    public void loginShowsEachHintOrTheServersMessageAndStays() {
        registerOnServer();
        openLogin();
        type(R.id.ed_input_account, "");
        click(R.id.btn_login);
        assertEquals(text(R.string.string_phone_not_hint), toast());
        // This is an 11-digit number the app still rejects with the format hint.
        type(R.id.ed_input_account, "23800000000");
        click(R.id.btn_login);
        assertEquals(text(R.string.string_phone_format_hint), toast());
        login("");
        assertEquals(text(R.string.string_password_not_hint), toast());
        login("12345");
        assertEquals(text(R.string.string_password_length_hint), toast());
        // Wrong passwords pass the local checks and reach the server, whose message shows as the
        // toast.
        login("secret2");
        await(() -> "Wrong password".equals(toast()));

        assertNull(nextScreen());
        assertFalse(screen.isFinishing());
        // A failed login stores no UID.
        assertEquals("", ResourceUtils.getUid());
    }

    @Test
    public void forgottenPasswordIsSetWithTheCodeAndLogsIn() {
        registerOnServer();
        openLogin();
        click(R.id.tv_forget_pwd);
        Button sure = (Button) view(R.id.btn_sure);
        // Confirm stays disabled until a code has been typed.
        assertFalse(sure.isEnabled());
        type(R.id.et_cellphone, phone);
        click(R.id.btn_captcha);
        await(() -> server.codeFor(phone) != null);
        type(R.id.ed_captcha, server.codeFor(phone));
        // A short idle lets the text watcher enable confirm.
        AppHost.idle(10);
        assertTrue(sure.isEnabled());
        click(R.id.btn_sure);
        ViewSwitcher switcher = (ViewSwitcher) screen.findViewById(R.id.vs_root);
        // After the code is accepted, the switcher shows child 0, the page for the new password.
        await(() -> switcher.getDisplayedChild() == 0);

        type(R.id.ed_old_pwd, "secret9");
        type(R.id.ed_new_pwd, "secret8");
        click(R.id.btn_sure);
        // The values in ed_old_pwd and ed_new_pwd must match; secret9 against secret8 gives the
        // comparison hint.
        assertEquals(text(R.string.string_pwd_comparison_hint), toast());
        type(R.id.ed_new_pwd, "secret9");
        click(R.id.btn_sure);
        await(() -> text(R.string.string_find_pwd_succeed_hint).equals(toast()));

        // After the reset, the old password is refused and the new one logs in; the account has no
        // baby yet, so login leads to the baby entry.
        login("secret1");
        await(() -> "Wrong password".equals(toast()));
        login("secret9");
        await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        assertEquals(BabyInfoEditActivity.class.getName(), nextScreen());
    }

    @Test
    public void firstBabyEntrySavesSexBirthdayAndNickname() {
        // Storing only the UID lets the baby entry work for an account that is registered but not
        // signed in.
        SharedPrefsUtils.put(AppHost.app(), "UID", registerOnServer().uid);
        screen = AppHost.start(new Intent(AppHost.app(), BabyInfoEditActivity.class));
        click(R.id.tv_boy);
        click(R.id.btn_sure);
        // No request may reach the server while the nickname or birthday is missing.
        int requests = server.server.getRequestCount();
        click(R.id.btn_sure);
        assertEquals(text(R.string.string_baby_nickname_empty_hint), toast());
        type(R.id.ed_nickname, "Pea");
        click(R.id.btn_sure);
        assertEquals(text(R.string.string_baby_birthday_empty_hint), toast());
        assertEquals(requests, server.server.getRequestCount());

        click(R.id.ll_birthday);
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("year_month_day");
        WheelView years = (WheelView) picker.getDialog().findViewById(R.id.wheel_year);
        // Moving the year wheel back one item selects last year, so the birthday must start with
        // the current year minus one.
        years.setCurrentItem(years.getCurrentItem() - 1);
        picker.getDialog().findViewById(R.id.tv_sure).performClick();
        AppHost.idle(100);
        String birthday = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        assertTrue(((TextView) view(R.id.tv_birthday)).getText().toString().startsWith(birthday + "-"));
        click(R.id.btn_sure);
        await(() -> AppCache.getBabyInfo(AppHost.app()) != null);

        UserBabyInfoBean cached = AppCache.getBabyInfo(AppHost.app());
        assertEquals("Pea", cached.getNickname());
        // Gender 1 is what choosing tv_boy stores.
        assertEquals(1, cached.getGender());
        assertTrue(cached.getBirthday().startsWith(birthday));
        // Reading the baby back by its bid confirms that the server holds the same values as the
        // cache.
        UserBabyInfoBean saved = value(o -> ApiRequests.getUserBabyByBid(cached.getBid(), null, o));
        assertEquals("Pea", saved.getNickname());
        assertEquals(cached.getBirthday(), saved.getBirthday());
        assertEquals(1, saved.getGender());
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }
}

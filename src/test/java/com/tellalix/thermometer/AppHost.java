package com.tellalix.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.api.ApiRequests;
import com.tellalix.thermometer.api.ServerCalls;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.store.AppCache;
import com.tellalix.thermometer.util.HexUtils;
import com.tellalix.thermometer.server.ServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For tests and the start: does the host's part under Robolectric. It points the app at the server
 * stand-in, launches the manifest's launcher activity with the real Application, and brings up
 * each screen the app starts.
 */
public class AppHost {

    public static ServerStandIn server() {
        return ServerCalls.useStandIn();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        // Eleven digits, 138 and the last eight of nanoTime: 123456789012 gives 13856789012.
        return String.format("138%08d", System.nanoTime() % 100000000);
    }

    /**
     * Registers an account on the stand-in with password "secret1" and a baby, and stores them as
     * the app does after signing in (UID, cached account and baby); gives the registered ids.
     */
    public static RegistLoginResultBean signIn(String phone) {
        ServerStandIn server = server();
        // basicRegister needs the code the server issued for this request, read back with codeFor.
        ServerCalls.value(o -> ApiRequests.sendRegisterCode(phone, null, o));
        RegistLoginResultBean account = ServerCalls.value(o -> ApiRequests.basicRegister(phone,
                server.codeFor(phone), "secret1", "", null, o));
        Map<String, Object> baby = new HashMap<>();
        baby.put("uid", account.uid);
        baby.put("gender", 1);
        baby.put("birthday", "20240101");
        baby.put("nick_name", "Bean");
        RegistLoginResultBean added = ServerCalls.value(o -> ApiRequests.addUserBaby(baby, null, o));
        // The baby id comes from addUserBaby and is copied in, so callers get uid and bid
        // together.
        account.bid = added.bid;
        SharedPrefsUtils.put(app(), "UID", account.uid);
        AppCache.saveAccountInfo(app(), new com.tellalix.thermometer.entity.other.UserInfo()
                .setPhone(phone).setPwd("secret1"));
        UserBabyInfoBean cached = new UserBabyInfoBean();
        cached.setBid(added.bid);
        cached.setNickname("Bean");
        cached.setBirthday("20240101");
        cached.setGender(1);
        AppCache.saveBabyInfo(app(), cached);
        return account;
    }

    /**
     * A BLE advert as a thermometer sends it (battery 90, the temperature, serial 0123456789ABCDEF,
     * version 1.00), through the scan callbacks registered with Robolectric's Bluetooth adapter.
     */
    public static void advert(String mac, String name, float temperature) {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The temperature goes in as four hex digits of hundredths: 36.5 gives 3650, "0E42".
        byte[] record = HexUtils.hexToBytes("02010612FFFE5A00" + String.format("%04X", Math.round(temperature * 100))
                + "000123456789ABCDEF000064");
        // BleService's poll restarts its scan meanwhile: read the scanners again until a read is whole.
        ArrayList<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<>();
        ServerCalls.waitFor(() -> {
            try {
                callbacks.clear();
                callbacks.addAll(shadowOf(adapter).getLeScanCallbacks());
                // A read caught mid-change can hold null slots and is retried. An empty list
                // passes, and then no callback runs.
                return !callbacks.contains(null);
            } catch (ConcurrentModificationException e) {
                return false;
            }
        });
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** Runs the main looper's clock forward, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the launcher activity, lets the splash run and gives the screen it leads to. */
    public static Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = start(launcher);
        // 3500 ms of looper time must cover the splash's wait. If it has not asked for the next
        // screen by then, follow returns the splash itself.
        idle(3500);
        return follow(splash);
    }

    /**
     * Brings up the app's own screens that the app has asked to start, in turn, and gives the last
     * one; system screens (settings, Bluetooth requests) are left to the host.
     */
    public static Activity follow(Activity current) {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so skipped intents are gone for
        // good.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            // Only explicit intents, or ones an installed activity resolves, are started; the rest
            // are dropped.
            if (next.getComponent() != null || app().getPackageManager().resolveActivity(next, 0) != null) {
                current = start(next);
            }
        }
        return current;
    }

    /**
     * Builds, starts and shows the activity an intent names, as the host would, with the app
     * pointed at the stand-in (the websocket takes the address once, when first made).
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        // Done before the activity is built, since the websocket takes the address when first
        // made.
        server();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            // The intent must be explicit or resolve; otherwise info is null and this throws.
            name = info.activityInfo.name;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the work that the lifecycle calls in setup() posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into a PNG under target/; needs @GraphicsMode(NATIVE). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // target/ must exist; FileOutputStream does not create directories.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Runs as a sticky foreground service that watches BLE advertisements for a bound thermometer,
 * decodes readings from them, and reports them over a WebSocket. Two static caches hold the newest
 * advertised reading and the newest server-pushed reading, and latestInfo picks whichever is newer
 * and under a minute old. A poll thread started in onCreate wakes every three seconds. Each pass
 * keeps Bluetooth scanning, uploads a fresh reading or an offline report, and lets
 * TemperatureMonitor keep one sample per minute and ring after enough consecutive hot samples.
 * Start commands set the bound MAC and switch between bound-only and scan-all scanning.
 */
package com.tellalix.thermometer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tellalix.comm_library.utils.DateUtils;
import com.tellalix.comm_library.utils.LogUtils;
import com.tellalix.comm_library.utils.SharedPrefsUtils;
import com.tellalix.thermometer.R;
import com.tellalix.thermometer.db.BleMacContentProvider;
import com.tellalix.thermometer.db.BlePresenterContentProvider;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.other.DeviceInfo;
import com.tellalix.thermometer.entity.other.SaveCacheDeviceInfo;
import com.tellalix.thermometer.ring.RingPlayer;
import com.tellalix.thermometer.util.HexUtils;
import com.tellalix.thermometer.util.ResourceUtils;
import com.tellalix.thermometer.websocket.WebSocketCallback;
import com.tellalix.thermometer.websocket.WebSocketHelper;
import com.inuker.bluetooth.library.BluetoothClient;

import java.util.Vector;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 0. 发出系统通知
 * 1. 打开蓝牙
 * 2. 定时扫描体温
 * 3. 判断是否需要发通知，上报体温
 */
public class BleService extends Service {

    /**
     * These are static, so the caches outlive a service instance and are shared with the static
     * socket callback. Each holds at most two entries, with the newest last.
     */
    private static Vector<DeviceInfo> scanList = new Vector<>();
    private static Vector<DeviceInfo> socketList = new Vector<>();

    /**
     * Holds the time of the last server-pushed reading. reportOffline sends only once this is over
     * 60 s old, and 0 means no reading has arrived.
     */
    private static long lastRecordTime = 0L;

    /**
     * Turns server pushes into readings. The JSON must carry the string fields bbt, version,
     * battery and device plus a long time. If any is missing, getString or getLong throws and the
     * catch drops the message.
     */
    private static final WebSocketCallback socketListener = new WebSocketCallback() {
        @Override
        public void onMessageText(WebSocket webSocket, String text) {
            LogUtils.error("Socket onMessage", text);
            try {
                JSONObject json = new JSONObject(text);
                String bbt = json.getString("bbt");
                long time = json.getLong("time");
                String version = json.getString("version");
                String battery = json.getString("battery");
                String device = json.getString("device");
                if (!TextUtils.isEmpty(bbt)
                        && !TextUtils.isEmpty(version)
                        && !TextUtils.isEmpty(battery)
                        && !TextUtils.isEmpty(device)) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // Non-numeric battery or bbt text makes parseInt or parseFloat throw, and the
                    // catch below swallows that too.
                    deviceInfo.battery = Integer.parseInt(battery);
                    deviceInfo.temperature = Float.parseFloat(bbt);
                    deviceInfo.hardVersion = version;
                    deviceInfo.seriesNumber = device;
                    // The time is kept as decimal text, so latestInfo reads it back through
                    // DateUtils.parse the same way as scan times.
                    deviceInfo.updateTime = Long.toString(time);
                    addSocketInfo(deviceInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageBytes(WebSocket webSocket, ByteString bytes) {
            LogUtils.error("Socket onMessage bytes", bytes.toString());
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtils.error("Socket onFailure", t.toString());
        }
    };


    /**
     * Drives the service loop. running is volatile because stopThread sets it from another thread,
     * which the loop must see to exit.
     */
    private class PollThread extends Thread {
        volatile boolean running = true;

        @Override
        public void run() {
            // The looper is prepared but never looped, so the thread ends once running turns false.
            Looper.prepare();

            while (running) {
                try {
                    checkBluetooth();
                    reportTemperature();
                    monitor.recordTemperature();

                    sleep(3000L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Stops any ringing alarm and asks the loop to end. The thread finishes after its current
         * pass and sleep, not at once.
         */
        public void stopThread() {
            RingPlayer.getInstance().stop();
            running = false;
        }
    }

    /**
     * measures temperature and send to remote server
     */
    public static void start(Context context, String mac) {
        Intent intent = new Intent(context, BleService.class);
        // A null or empty MAC adds no extra. onStartCommand then treats the start as an unbind and
        // clears both caches and the alarm history.
        if (mac != null && mac.length() > 0) {
            intent.putExtra("MAC_KEY", mac);
        }
        context.startService(intent);
    }

    BluetoothClient bluetoothClient;
    private BluetoothAdapter bluetoothAdapter;
    private String macAddress;

    private boolean running = true;

    private PollThread pollThread;

    private MediaPlayer player;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * While this is true, checkBluetooth does not reissue the scan.
     */
    boolean connecting = false;
    /**
     * When true, every matching device is decoded and forwarded to the presenter provider. When
     * false, only the bound MAC is decoded.
     */
    private boolean scanAll = false;
    private boolean ready = true;
    private boolean pending = false;

    /**
     * Counts how many more sendHeartbeat calls must pass before another reconnect is allowed.
     */
    private int heartbeatCountdown = 0;

    @Override
    public void onCreate() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        bluetoothClient = new BluetoothClient(getApplicationContext());

        // The countdown is still 0 here, so a false result makes sendHeartbeat open the WebSocket
        // before the first poll.
        sendHeartbeat(false);

        pollThread = new PollThread();
        pollThread.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void stop() {
        // Uses the application context from ResourceUtils, so callers need no Context of their
        // own.
        Context c = ResourceUtils.getContext();
        Intent intent = new Intent(c, BleService.class);
        c.stopService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent, so it takes the stored MAC; a scan command keeps the
        // bound MAC. Any other start without one clears the MAC and wipes both caches and the alarm
        // history.
        if (intent == null) {
            intent = new Intent().putExtra("MAC_KEY", (String) SharedPrefsUtils.get(this, "bind_hibaby_mac_key", ""));
        }
        if (!intent.hasExtra("SCAN_KEY")) {
            macAddress = intent.getStringExtra("MAC_KEY");
        }
        if (macAddress == null || macAddress.length() <= 0) {
            scanList.removeAllElements();
            socketList.removeAllElements();

            monitor.clearHistory();
        } else {
            // Starts LE scanning in bound-only mode. A scan command handled below can switch it to
            // scan-all straight after.
            setScanAll(false);
        }
        ready = true;

        // Starts without SCAN_KEY read 0 and change neither mode.
        int code = intent.getIntExtra("SCAN_KEY", 0);
        if (code == 1001) {
            setScanAll(true);
        } else if (code == 1002) {
            stopScanning();
        }

        // The looping player is made by the first start command only.
        if (player == null) {
            playSound();
        }

        startForegroundMode();
        // START_STICKY makes the system restart the service with a null intent, which the top of
        // this method handles.
        return START_STICKY;
    }

    private void playSound() {
        // The looping sound plays until onDestroy or onTaskRemoved stops and releases the player.
        player = MediaPlayer.create(this, R.raw.not);
        player.setLooping(true);
        player.start();
    }

    private void startForegroundMode() {
        startForegroundNotification();
    }

    private void startForegroundNotification() {
        // The builder and manager are kept so updateNotification can re-post under the same id 5,
        // which replaces this notification instead of adding another.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("当前温度:")
                .setOngoing(true)
                .setContentTitle(ResourceUtils.getString(R.string.app_name));
        notificationManager = (NotificationManager) BleService.this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(5, notification);
    }

    public static void startScan(Context context) {
        Intent intent = new Intent(context, BleService.class);
        // onStartCommand maps 1001 to scan-all mode, and stopScan sends 1002 to stop scanning.
        intent.putExtra("SCAN_KEY", 1001);
        context.startService(intent);
    }

    public static void stopScan(Context context) {
        Intent intent = new Intent(context, BleService.class);
        intent.putExtra("SCAN_KEY", 1002);
        context.startService(intent);
    }

    private void updateNotification(float temp) {
        // For a temperature of 36.5 the text becomes "当前温度:36.5 ℃". This relies on the builder and
        // manager that startForegroundNotification sets.
        notificationBuilder.setContentText("当前温度:" + temp + " ℃");
        notificationManager.notify(5, notificationBuilder.build());
    }

    /**
     * Returns the newer of the two cached readings, but only if it is at most 60 s old. Equal
     * times, two empty caches, or a stale newer reading give null. For example, a scan 10 s old
     * beats a socket reading 30 s old. A scan 90 s old with no socket reading gives null.
     */
    public static DeviceInfo latestInfo() {
        DeviceInfo scan = lastScanInfo();
        DeviceInfo socket = lastSocketInfo();
        long scanTime = 0L;
        long socketTime = 0L;

        if (scan != null) {
            scanTime = DateUtils.parse(scan.updateTime).getTime();
        }
        if (socket != null) {
            socketTime = DateUtils.parse(socket.updateTime).getTime();
        }

        long now = System.currentTimeMillis();
        if (scanTime > socketTime && now - scanTime <= 60000L) {
            return scan;
        } else if (scanTime < socketTime && now - socketTime <= 60000L) {
            return socket;
        }

        return null;
    }

    private static DeviceInfo lastScanInfo() {
        if (scanList.size() > 0) {
            return scanList.lastElement();
        }
        return null;
    }

    private static void addScanInfo(DeviceInfo value) {
        // Trims to one entry before adding, so the cache holds at most the previous reading and
        // the new one.
        while (scanList.size() > 1) {
            scanList.removeElementAt(0);
        }
        scanList.addElement(value);
    }

    private static DeviceInfo lastSocketInfo() {
        if (socketList.size() > 0) {
            return socketList.lastElement();
        }
        return null;
    }

    private static void addSocketInfo(DeviceInfo value) {
        // Keeps the same two-entry limit as the scan cache.
        while (socketList.size() > 1) {
            socketList.removeElementAt(0);
        }

        // Marks that the server sent a reading, which holds off offline reports for the next 60 s.
        lastRecordTime = System.currentTimeMillis();

        socketList.addElement(value);
    }

    @Override
    public void onDestroy() {
        if (pollThread != null) {
            pollThread.stopThread();
        }

        stopScanning();
        macAddress = null;
        bluetoothAdapter = null;

        if (player != null) {
            player.stop();
            player.release();
        }

        // Passing false takes the service out of the foreground but leaves the last notification
        // posted.
        stopForeground(false);
    }

    /**
     * 扫描回调
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            BleService.this.handleLeScan(device, rssi, scanRecord);
        }
    };

    private void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        LogUtils.error("tag scanRecord" + " doWhenDeviceFound", device.getName() + "  " + device.getAddress());
        // Only named devices whose name contains the filter text are handled. Others are logged
        // and ignored.
        if (device.getName() != null && device.getName().indexOf("hibaby") >= 0) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.DeviceName = device.getName();
            deviceInfo.DeviceAddress = device.getAddress();
            deviceInfo.DeviceRssi = String.valueOf(rssi);

            //解析广播数据
            if (scanRecord != null && scanRecord.length > 0) {
                // In bound-only mode, devices other than the bound MAC are not decoded and keep
                // only name, address and RSSI.
                if (scanAll) {
                    parseScanRecord(deviceInfo, scanRecord);
                } else {
                    if (macAddress != null && macAddress.equals(deviceInfo.DeviceAddress)) {
                        parseScanRecord(deviceInfo, scanRecord);
                    }
                }
            }

            // Scan-all results go to the presenter provider. Only the bound device's reading
            // enters the scan cache used for uploads and alarms.
            if (scanAll) {
                sendToProvider(deviceInfo);
            }
            if (macAddress != null && macAddress.equals(deviceInfo.DeviceAddress)) {
                addScanInfo(deviceInfo);
            }
        }
    }

    /**
     * Decodes the payload that follows a marker in the hex dump of the scan record. Offsets count
     * hex characters, two per byte, from the start of the marker. Battery sits at +6..+8,
     * temperature at +10..+14, serial at +16..+32 and hardware version at +34..+38.
     */
    private void parseScanRecord(DeviceInfo deviceInfo, byte[] scanRecord) {
        String records = HexUtils.bytesToHex(scanRecord).toUpperCase();

        // The raw hex is stored even when no payload is found.
        deviceInfo.scanRecord = records;

        if (records == null || records.length() <= 0) {
            return;
        }

        int markerIndex = records.indexOf("12FFFE");
        // A missing marker, or a record shorter than marker + 38 characters, leaves every decoded
        // field unset, updateTime included.
        if (markerIndex == -1 || records.length() < markerIndex + 38) {
            return;
        }

        // 电量
        byte battery = 0;
        // The first of the two hex characters is shifted into the high nibble, so "5A" gives 0x50
        // | 0x0A = 90.
        String voltage = records.substring(markerIndex + 6, markerIndex + 8);
        for (int i = 0, j = voltage.length(); i < j; i++) {
            int k = HexUtils.hexCharToInt(voltage.charAt(i));
            if (i % 2 == 0) {
                k <<= 4;
            }
            battery |= k;
        }

        // 体温
        String temp = records.substring(markerIndex + 10, markerIndex + 14);
        // The four hex characters form a two-byte integer in hundredths of a degree, so a value of
        // 3675 becomes 36.75.
        float temperature = HexUtils.bytesToInt(HexUtils.hexToBytes(temp)) * 1.0f / 100;

        // 设备号
        String pid = records.substring(markerIndex + 16, markerIndex + 32);

        // 硬件版本
        String versionHex = records.substring(markerIndex + 34, markerIndex + 38);
        // Uses the same hundredths scaling: 150 becomes 1.50, which is stored below as text with
        // two decimals.
        float hardwareVersion = HexUtils.bytesToInt(HexUtils.hexToBytes(versionHex)) * 1.0f / 100;

        //保存电量
        deviceInfo.battery = battery;
        //保存温度
        deviceInfo.temperature = temperature;

        deviceInfo.hardVersion = String.format("%.2f", hardwareVersion);
        deviceInfo.seriesNumber = pid;

        // The stamp is the phone's time at decoding, and latestInfo and reportTemperature measure
        // the reading's age against it.
        deviceInfo.updateTime = DateUtils.getNowTimestamp();

        LogUtils.error("tag scanRecord", String.format("t=%.2f, b=%d, v=%.2f", temperature, battery, hardwareVersion));
    }

    /**
     * A failing provider call is printed and dropped, so scanning continues.
     */
    private void sendToProvider(DeviceInfo deviceInfo) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("SCAN_CALL_KEY", deviceInfo);
            getContentResolver().call(BlePresenterContentProvider.CONTENT_URI, "SCAN_CALL_KEY", "", bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tears down the same way as onDestroy when the app task is swiped away, and stops, so that the
     * keep-alive service starts monitoring again.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if (pollThread != null) {
            pollThread.stopThread();
        }

        macAddress = null;
        bluetoothAdapter = null;

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        stopForeground(false);
        stopSelf();
    }

    private void handleLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        onDeviceFound(device, rssi, scanRecord);
    }

    /**
     * Stops both the platform LE scan and the library search, and leaves scan-all mode.
     */
    private void stopScanning() {
        try {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
            }
            if (bluetoothClient != null) {
                bluetoothClient.stopSearch();
            }
            scanAll = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the mode and restarts the LE scan with the shared callback. While the adapter is off
     * only the mode changes, and a later poll restarts scanning.
     */
    private void setScanAll(boolean state) {
        scanAll = state;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    /**
     * Each poll re-enables Bluetooth only while a MAC is bound. It then reissues the scan in the
     * current mode unless connecting is set.
     */
    private void checkBluetooth() {
        if (bluetoothAdapter != null
                && macAddress != null
                && macAddress.length() > 0
                && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        if (bluetoothClient != null && !connecting) {
            setScanAll(scanAll);
        }
    }

    /**
     * The monitor is created with the service instance, and onStartCommand clears its history on
     * an unbind.
     */
    private TemperatureMonitor monitor = new TemperatureMonitor();

    /**
     * Uploads the cached scan reading if it is at most 60 s old. Otherwise, or with no reading, it
     * tries an offline report, which reportOffline gates further.
     */
    private void reportTemperature() {
        DeviceInfo info = lastScanInfo();
        if (info != null) {
            if (System.currentTimeMillis() - DateUtils.parse(info.updateTime).getTime() <= 60000L) {
                LogUtils.error("最新采集数据: ", String.format("t=%s, T=%.2f°C", info.updateTime, info.temperature));
                uploadTemperature(info);
            } else {
                LogUtils.error("设备中断，最后采集数据: ", String.format("t=%s, T=%.2f°C", info.updateTime, info.temperature));
                reportOffline();
            }
        } else {
            reportOffline();
        }
    }

    /**
     * Does nothing unless a bid is bound. It sends
     * {"methodType":"1","data":{bid,device,bbt,battery,version}}, with bbt and battery as text.
     * The send result goes to sendHeartbeat, so a failed send can trigger a reconnect.
     */
    private void uploadTemperature(DeviceInfo info) {
        String bid = getBindId();
        if (!TextUtils.isEmpty(bid)) {//已绑定账户
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject json = new JSONObject();
                json.put("bid", bid);
                json.put("device", info.seriesNumber);
                json.put("bbt", Float.toString(info.temperature));
                json.put("battery", Integer.toString(info.battery));
                json.put("version", info.hardVersion);

                jsonObject.put("methodType", "1");
                jsonObject.put("data", json);
            } catch (JSONException e) {
            }
            String msg = jsonObject.toString();
            LogUtils.error("上传: ", msg);

            boolean ok = WebSocketHelper.sendMessage(msg);
            sendHeartbeat(ok);
        }
    }

    /**
     * Sends {"methodType":"2","data":{"bid":...}} only when a bid is bound and no server reading
     * came in for 60 s. While lastRecordTime is still 0, the time test passes at once.
     */
    private void reportOffline() {
        String bid = getBindId();
        if (!TextUtils.isEmpty(bid)
                && System.currentTimeMillis() - lastRecordTime > 60000L) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject json = new JSONObject();
                json.put("bid", bid);

                jsonObject.put("methodType", "2");
                jsonObject.put("data", json);
            } catch (JSONException e) {
            }
            String msg = jsonObject.toString();
            boolean ok = WebSocketHelper.sendMessage(msg);
            sendHeartbeat(ok);
        }
    }

    /**
     * Reconnects on a failed send once the countdown is spent. Trace: a failure connects and sets
     * the countdown to 5. The next five calls count it down to 0 whatever their result. After that
     * a failed call reconnects again and a successful one does nothing.
     */
    private void sendHeartbeat(boolean ok) {
        if (!ok && heartbeatCountdown <= 0) {
            heartbeatCountdown = 5;
            WebSocketHelper.connect(socketListener);
        } else if (heartbeatCountdown > 0) {
            heartbeatCountdown--;
        }
    }

    private String getBindId() {
        Bundle bundle = null;
        try {
            bundle = getContentResolver().call(BleMacContentProvider.CONTENT_URI, "bid_key", "", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns "" when no bid is stored and null when the call failed. Callers treat both as
        // unbound through TextUtils.isEmpty.
        return bundle != null ? bundle.getString("bid_key", "") : null;
    }

    /**
     * 记录温度并检测是否需要响铃
     */
    public class TemperatureMonitor {
        /**
         * Holds samples at least a minute apart, newest last. The list is trimmed to 60 before
         * each add, so it holds at most 61. It is emptied after an alarm and during a delay
         * window.
         */
        private Vector<DeviceInfo> recentTemps = new Vector<>();

        private final int maxHistory = 60;

        /**
         * These defaults are replaced from the alarm settings on each notifyAlarm pass that gets
         * past the delay check.
         */
        private float alarmTemperature = 37.0f;
        private float alarmCount = 10f;

        public void clearHistory() {
            recentTemps.removeAllElements();
        }

        /**
         * Keeps a new sample when the last kept one is at least a minute old, both by the clock
         * and relative to the latest reading. With no latest reading, latestTime is 0 and the
         * second test fails, so latest is non-null inside the branch. For example, with the last
         * kept sample at t, a reading at t+45 s is skipped and one at t+65 s is kept.
         */
        public void recordTemperature() {
            DeviceInfo latest = latestInfo();
            DeviceInfo lastKept = null;
            if (recentTemps.size() > 0) {
                lastKept = recentTemps.lastElement();
            }

            long latestTime = 0L;
            long lastKeptTime = 0L;
            if (latest != null) {
                latestTime = DateUtils.parse(latest.updateTime).getTime();
            }
            if (lastKept != null) {
                lastKeptTime = DateUtils.parse(lastKept.updateTime).getTime();
            }

            if (System.currentTimeMillis() - lastKeptTime >= 60000L
                    && latestTime - lastKeptTime >= 60000L) {

                DeviceInfo deviceInfo = new DeviceInfo();

                deviceInfo.temperature = latest.temperature;
                // The stamp comes from the phone's clock at minute precision with "00" appended,
                // not from the reading's own time.
                deviceInfo.updateTime = DateUtils.getNowTimestampMinutes() + "00";
                deviceInfo.seriesNumber = latest.seriesNumber;

                // notifyAlarm runs last, so it sees the sample just added.
                updateNotification(deviceInfo.temperature);

                saveCache(deviceInfo);

                addRecentTemp(deviceInfo);

                notifyAlarm();
            }
        }

        private void saveCache(DeviceInfo deviceInfo) {
            Context c = ResourceUtils.getContext();
            //没有网络保存数据到本地
            if (!ResourceUtils.isNetworkAvailable(c)) {
                SaveCacheDeviceInfo tempData = new SaveCacheDeviceInfo(
                        deviceInfo.seriesNumber,
                        deviceInfo.temperature,
                        deviceInfo.updateTime);
                try {
                    boolean result = tempData.save();
                    LogUtils.error("saveCache", "无网数据保存状态: " + result + " 日期:" + tempData.getCreateTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        private void addRecentTemp(DeviceInfo deviceInfo) {
            // Trims from the oldest end so the newest samples stay for the run count.
            while (recentTemps.size() > maxHistory) {
                recentTemps.removeElementAt(0);
            }
            recentTemps.addElement(deviceInfo);
        }

        private void notifyAlarm() {
            Bundle bundle = null;
            AlarmSetInfoBean ringInfo = null;
            try {
                bundle = getContentResolver().call(BlePresenterContentProvider.CONTENT_URI, "RING_CALL_KEY", "", null);
                ringInfo = (AlarmSetInfoBean) bundle.getSerializable("RING_CALL_KEY");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (bundle == null || ringInfo == null || ringInfo.getOpen() == 2) {//未设置,未开启
                return;
            }

            // While the delay window lasts the history is cleared, so hot samples from before or
            // during it never count. For example, 10 delay minutes set at time T allow no alarm
            // until T + 600000 ms.
            long delayTime = ringInfo.getDelayMinutes() * 60 * 1000;
            long delaySetTime = ringInfo.getDelayMinutesSettingTime();

            if (System.currentTimeMillis() < delayTime + delaySetTime) {
                recentTemps.removeAllElements();
                return;
            }

            //闹钟温度
            alarmTemperature = Float.parseFloat(ringInfo.getAlarmRange());
            //闹铃次数
            alarmCount = Integer.parseInt(ringInfo.getContinueTime()) + 1;
            // Counts the unbroken run of samples at or above the threshold, newest first, and
            // needs continueTime + 1 of them. With threshold 37.0 and continueTime "2", 3 are
            // needed. A history of 36.9, 37.2, 37.4, 37.1 rings, while 37.2, 36.9, 37.4 stops at
            // 36.9 with a count of 1.
            int index = recentTemps.size() - 1;
            int hotCount = 0;
            while (index >= 0) {
                if (recentTemps.elementAt(index).temperature >= alarmTemperature) {
                    hotCount++;
                    if (hotCount >= alarmCount) {
                        LogUtils.error("doScanTemperatureForNotification", " start");

                        //获取首页Activity存活状态
                        boolean alive = true;
                        try {
                            String key = "ACTIVITY_ALIVE_CALL_KEY";
                            Bundle result = getContentResolver().call(BlePresenterContentProvider.CONTENT_URI, key, "", null);
                            // If the provider call fails, alive stays true and only the foreground
                            // check decides.
                            alive = result.getBoolean(key, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //若Activity未存活，或应用未处于前台，重启首页
                        if (!alive || !ResourceUtils.isAppForeground()) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.HomeActivity");
                                // A service context can start an activity only with
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //铃声播放
                        if (!RingPlayer.getInstance().isPlaying()) {
                            // The ring starts only when not already playing, and
                            // PollThread.stopThread stops it.
                            RingPlayer.getInstance().start(BleService.this, ringInfo);
                        }
                        // Clearing the history means the next alarm needs a fresh run of hot
                        // samples.
                        recentTemps.removeAllElements();

                        LogUtils.error("doScanTemperatureForNotification", " stop");
                        break;
                    }
                    index--;
                } else {
                    break;
                }
            }
        }
    }
}

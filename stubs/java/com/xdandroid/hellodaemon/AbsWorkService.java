// Stand-in for HelloDaemon's com.xdandroid.hellodaemon.AbsWorkService: a Service that drives the
// work hooks a subclass overrides and keeps an alarm that restarts it while its work runs.
// Written for this app from its caller (service/TraceServiceImpl); not the library's code.
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public abstract class AbsWorkService extends Service {

    /** How often the alarm starts the service again while the work should go on. */
    static final long WAKE_UP_INTERVAL = 5 * 60 * 1000L;

    private static Context appContext;
    private static Class<? extends AbsWorkService> serviceClass;

    /** True when the work is finished and the service need not run any more. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    /** True while the work runs; null when unknown. */
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    /** Called when the system or the user removes the service's task or destroys it. */
    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        serviceClass = getClass();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, flags, startId);
        return START_STICKY;
    }

    void onStart(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            return;
        }
        if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
        }
        scheduleWakeUp();
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // HelloDaemon starts the service again here; this stub only reports the kill and leaves
        // the restart to the alarm.
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }

    private void scheduleWakeUp() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm is the only restart here; HelloDaemon also uses a watchdog service and
        // JobScheduler.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + WAKE_UP_INTERVAL, WAKE_UP_INTERVAL, wakeUpIntent(this, getClass()));
    }

    /** Cancels the alarm that restarts the service; called once the work is stopped for good. */
    public static void cancelJobAlarmSub() {
        if (appContext == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(wakeUpIntent(appContext, serviceClass));
    }

    private static PendingIntent wakeUpIntent(Context context, Class<? extends AbsWorkService> cls) {
        return PendingIntent.getService(context, 0, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

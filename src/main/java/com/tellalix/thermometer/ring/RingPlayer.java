package com.tellalix.thermometer.ring;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.receivers.UpdateAlarmStateReceiver;

/**
 * The fever alarm: plays the chosen ring as many times as the settings repeat it, the set interval
 * (minutes) apart, vibrating with each play unless vibration is off (2). It is playing from start
 * until the last play ends or stop is called, and tells the home screen through
 * UpdateAlarmStateReceiver: code 1 when it starts, 2 when it stops.
 */
public class RingPlayer {

    /** How long each play vibrates at most, and how long a silent ring's play lasts. */
    private static final long PLAY_MILLIS = 3000L;

    private static final RingPlayer INSTANCE = new RingPlayer();

    // The sounds are made and ended on the main thread, where their completion is reported.
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;
    private MediaPlayer player;
    private boolean playing;
    private int resId;
    private int playsLeft;
    private long intervalMillis;
    private boolean vibrate;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    private final Runnable playedTask = new Runnable() {
        @Override
        public void run() {
            played();
        }
    };

    public static RingPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, AlarmSetInfoBean info) {
        // Stops any running alarm first, which sends code 2 before this start sends code 1.
        stop();
        this.context = context.getApplicationContext();
        resId = RingLookup.getRingResId(info.getAlarmRing());
        // At least one play even when repetition is empty or 0; a non-number throws
        // NumberFormatException.
        playsLeft = Math.max(1, toInt(info.getRepetition()));
        // Minutes to milliseconds: an interval of 5 waits 300000 ms between plays.
        intervalMillis = toInt(info.getIntervalTime()) * 60 * 1000L;
        vibrate = info.getVibration() != 2;
        playing = true;
        // The first play is posted rather than run, so it happens on the main thread.
        handler.post(playTask);
        sendState(1);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void stop() {
        handler.removeCallbacks(playTask);
        handler.removeCallbacks(playedTask);
        release();
        if (playing) {
            playing = false;
            sendState(2);
        }
    }

    private synchronized void play() {
        // Covers a play that was already running when stop removed the callbacks.
        if (!playing) {
            return;
        }
        // Counted down before playing, so a repetition of 3 gives three plays and two waits.
        playsLeft--;
        if (vibrate) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(PLAY_MILLIS);
        }
        player = resId == -1 ? null : MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    played();
                }
            });
            player.start();
        } else {
            // With no sound to complete (silent ring, or create gave null), the play ends after
            // PLAY_MILLIS.
            handler.postDelayed(playedTask, PLAY_MILLIS);
        }
    }

    private synchronized void played() {
        release();
        // With plays left, wait the interval and play again; after the last, stop sends code 2.
        if (playsLeft > 0) {
            handler.postDelayed(playTask, intervalMillis);
        } else {
            stop();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (vibrate && context != null) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
    }

    private void sendState(int code) {
        context.sendBroadcast(new Intent(context, UpdateAlarmStateReceiver.class).putExtra("code", code));
    }

    private static int toInt(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }
}

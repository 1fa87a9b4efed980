/*
 * Checks RingPlayer and RingLookup under Robolectric. The first test plays an alarm ring on the
 * shadow main looper, with every MediaPlayer reporting 500 ms. It counts the players created and
 * collects the "code" extra of each local "update_animation_action" broadcast. The second test
 * checks which codes fall back to the ring named by "1".
 */
package com.tellalix.thermometer.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RingPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chosenRingPlaysTheSetTimesTheIntervalApartThenStops() {
        // Each play lasts 500 ms, far shorter than the minute-scale gaps below, so the count of
        // created players shows how many plays have started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> plays = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> plays.add(shadow));
        List<Integer> codes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra("code", 0));
            }
        }, new IntentFilter("update_animation_action"));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        RingPlayer ring = RingPlayer.getInstance();

        // With repetition "2" and interval "3", the test expects one play within 120 s of looper
        // time, a second by 181 s, and silence one second later.
        ring.start(app, new AlarmSetInfoBean().setAlarmRing("2").setRepetition("2").setIntervalTime("3"));
        looper.idle();
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The idle itself adds no play, so nothing new starts within the first two minutes.
        looper.idleFor(Duration.ofMinutes(2));
        assertEquals(1, plays.size());
        assertTrue(ring.isPlaying());
        // 120 + 61 = 181 s: by now the second play has been created, using the raw resource for
        // ring "2".
        looper.idleFor(Duration.ofSeconds(61));
        assertEquals(2, plays.size());
        assertEquals(R.raw.ring_beep, plays.get(1).getSourceResId());
        // At 182 s the 500 ms second play is over and no repetition is left, so the player reports
        // it is not playing.
        looper.idleFor(Duration.ofSeconds(1));
        assertFalse(ring.isPlaying());
        // One broadcast goes out when the ring starts (code 1) and one when it stops (code 2), in
        // that order.
        assertEquals(Arrays.asList(1, 2), codes);
    }

    @Test
    public void emptyOrUnknownCodeNamesTheDefaultRing() {
        // A null code, an empty code and the unknown "99" all give the name of ring "1".
        assertEquals(RingLookup.getRingName("1"), RingLookup.getRingName(null));
        assertEquals(RingLookup.getRingName("1"), RingLookup.getRingName(""));
        assertEquals(RingLookup.getRingName("1"), RingLookup.getRingName("99"));
    }
}

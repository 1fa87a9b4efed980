/*
 * Checks that Countdown disables the button and shows the remaining seconds, then restores the
 * button's text and enabled state and calls its finish listener. The looper clock drives it.
 */
package com.tellalix.thermometer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    @Test
    public void captchaButtonCountsDownThenComesBack() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        boolean[] finished = {false};
        // The test expects the text to start at "60s" and the finish to fall between 30 s and 61 s
        // of looper time.
        Countdown countdown = new Countdown(button, "Send code", 60, 1);
        // A one-element array lets the listener flag completion.
        countdown.setOnFinishListener(() -> finished[0] = true);
        countdown.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        assertEquals("60s", button.getText().toString());

        // Halfway through, the button is still disabled and the listener has not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(button.isEnabled());
        assertFalse(finished[0]);

        // 30 + 31 = 61 s, past the 60-second count, so the button is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled());
        assertEquals("Send code", button.getText().toString());
        assertTrue(finished[0]);
    }
}

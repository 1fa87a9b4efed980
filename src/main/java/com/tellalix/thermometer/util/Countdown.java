package com.tellalix.thermometer.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Captcha button countdown: start() disables the button and shows the seconds left on it; at the
 * end the button gets its text back, is enabled again and the listener is told.
 */
public class Countdown {

    public interface OnFinishListener {
        void onCountdownFinished();
    }

    private final Button button;
    private final String text;
    private final int totalSeconds;
    private final int stepSeconds;
    private OnFinishListener listener;

    /**
     * @param text         the button text restored at the end
     * @param totalSeconds length of the countdown
     * @param stepSeconds  seconds between two updates of the button
     */
    public Countdown(Button button, String text, int totalSeconds, int stepSeconds) {
        this.button = button;
        this.text = text;
        this.totalSeconds = totalSeconds;
        this.stepSeconds = stepSeconds;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        button.setEnabled(false);
        // Both lengths become milliseconds; with 60 and 1 the button updates about once a second
        // for a minute.
        new CountDownTimer(totalSeconds * 1000L, stepSeconds * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the button never shows 0s: 59001 ms left shows "60s" and 1 ms shows
                // "1s".
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // onFinish runs on the looper thread that called start, so the button can be
                // touched here.
                button.setText(text);
                button.setEnabled(true);
                if (listener != null) {
                    listener.onCountdownFinished();
                }
            }
        }.start();
    }
}

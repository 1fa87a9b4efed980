/*
 * Gives StateLayout a new 300ms alpha animation on each call: transparent to opaque for the view
 * that appears, and the reverse for the one that leaves.
 */
package com.tellalix.thermometer.view.state_layout;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades the appearing state view in and the leaving one out.
 */
public class DefaultViewSwitchAnimProvider implements StateLayout.ViewSwitchAnimProvider {

    /**
     * In milliseconds, the unit setDuration takes.
     */
    private static final int DURATION = 300;

    @Override
    public Animation showAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }

    @Override
    public Animation hideAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        return animation;
    }
}

package com.tellalix.thermometer.widget.guide_view;

/**
 * Told when the user taps inside a guide's highlighted hole.
 */
public interface GuideConfirmListener {
    /**
     * Called after the guide has hidden itself, and only for a tap that ends inside the hole.
     */
    void onConfirm();
}

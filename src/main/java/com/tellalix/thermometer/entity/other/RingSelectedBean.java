/*
 * Couples a raw resource id, a ring id string and a display name with a selected flag. All setters
 * return this for chaining.
 */
package com.tellalix.thermometer.entity.other;

/**
 * 提醒铃声的选择信息
 */
public class RingSelectedBean {
    private int rawId;
    private String ringId;
    private String name;
    /**
     * Starts false. Nothing here clears the flag on other instances, so keeping a single selection
     * across a list is the caller's job.
     */
    private boolean isSelected;

    public int getRawId() {
        return rawId;
    }

    public RingSelectedBean setRawId(int rawId) {
        this.rawId = rawId;
        return this;
    }

    public String getRingId() {
        return ringId;
    }

    public RingSelectedBean setRingId(String ringId) {
        this.ringId = ringId;
        return this;
    }

    public String getName() {
        return name;
    }

    public RingSelectedBean setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public RingSelectedBean setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }
}

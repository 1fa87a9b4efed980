/*
 * Pairs an int position with a string value, set through the two-argument constructor or through
 * chained setters.
 */
package com.tellalix.thermometer.entity.other;

/**
 * 滚轮选项对象
 */
public class WheelBean {
    /**
     * With the empty constructor, pos stays 0 and value stays null until set.
     */
    private int pos;
    private String value;

    public WheelBean() {

    }

    public WheelBean(int pos, String value) {
        this.pos = pos;
        this.value = value;
    }

    public int getPos() {
        return pos;
    }

    public WheelBean setPos(int pos) {
        this.pos = pos;
        return this;
    }

    public String getValue() {
        return value;
    }

    public WheelBean setValue(String value) {
        this.value = value;
        return this;
    }
}

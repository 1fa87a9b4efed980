/*
 * Pairs a drawable resource id with a display name; setters return this for chaining.
 */
package com.tellalix.thermometer.entity.other;

import android.support.annotation.DrawableRes;

/**
 * 测量方式实体
 */
public class HomeMethodBean {
    /**
     * 方式图标
     */
    @DrawableRes
    private int icon;
    private String name;

    /**
     * Returns 0 until setIcon is called, and Android treats 0 as no resource.
     */
    public int getIcon() {
        return icon;
    }

    public HomeMethodBean setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public String getName() {
        return name;
    }

    public HomeMethodBean setName(String name) {
        this.name = name;
        return this;
    }
}

/*
 * Row type for LitePal's local database, storing a device string, a temperature and a creation
 * time. Both the three-argument constructor and setCreateTime pass the time through format. Any
 * time set through them is therefore stored as its first 12 characters or as an empty string.
 */
package com.tellalix.thermometer.entity.other;

import android.text.TextUtils;

import org.litepal.crud.DataSupport;

/**
 * 缓存在本地数据库中的体温
 */
public class SaveCacheDeviceInfo extends DataSupport {
    private String device;
    private float temperature;
    private String createTime;

    /**
     * LitePal uses this no-argument constructor when loading rows; it leaves createTime null
     * rather than empty.
     */
    public SaveCacheDeviceInfo() {
    }

    public SaveCacheDeviceInfo(String device, float temperature, String createTime) {
        this.device = device;
        this.temperature = temperature;
        this.createTime = format(createTime);
    }

    public String getDevice() {
        return device;
    }

    public SaveCacheDeviceInfo setDevice(String device) {
        this.device = device;
        return this;
    }

    public float getTemperature() {
        return temperature;
    }

    public SaveCacheDeviceInfo setTemperature(float temperature) {
        this.temperature = temperature;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public SaveCacheDeviceInfo setCreateTime(String createTime) {
        this.createTime = format(createTime);
        return this;
    }

    /**
     * 格式化创建时间：截取前12位，不足12位时返回空串
     * @return String
     */
    private String format(String createTime) {
        // Example: "abcdefghijklmn" yields "abcdefghijkl", exactly 12 characters come back
        // unchanged, and an 11-character input or null yields "".
        if (!TextUtils.isEmpty(createTime) && createTime.length() >= 12) {
            return createTime.substring(0, 12);
        }
        return "";
    }
}

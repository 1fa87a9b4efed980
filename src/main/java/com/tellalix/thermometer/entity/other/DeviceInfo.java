/*
 * A serializable public-field holder for device name, address, RSSI, versions, battery,
 * temperature and update time, with no checks.
 */
package com.tellalix.thermometer.entity.other;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String DeviceName;
    public String DeviceAddress;
    public String DeviceRssi;
    public String hardVersion; //硬件版本
    public String seriesNumber; //序列号
    public String scanRecord;
    public int battery; // 电量
    public float temperature; // 体温
    public String updateTime;

    @Override
    public String toString() {
        // Prints only name, address, RSSI and scan record; versions, battery, temperature and
        // update time are left out.
        return "DeviceInfo{" +
                "DeviceName='" + DeviceName + '\'' +
                ", DeviceAddress='" + DeviceAddress + '\'' +
                ", DeviceRssi='" + DeviceRssi + '\'' +
                ", scanRecord='" + scanRecord + '\'' +
                '}';
    }
}

/*
 * Maps a device's IMEI, name and MAC between snake_case JSON keys and camel-case fields through
 * Gson annotations. Setters return this for chaining.
 */
package com.tellalix.thermometer.entity.net;

import com.google.gson.annotations.SerializedName;

public class UserDeviceInfoBean {

    /**
     * The annotation fixes the JSON key, so renaming the field does not change the wire format.
     */
    @SerializedName("device_imei")
    private String deviceImei;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("device_mac")
    private String deviceMac;

    public String getDeviceImei() {
        return deviceImei;
    }

    public UserDeviceInfoBean setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public UserDeviceInfoBean setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public UserDeviceInfoBean setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }
}

/*
 * Holds one temperature reading with its bid and device strings. It is built either empty and then
 * filled by chained setters, or all at once through the three-argument constructor.
 */
package com.tellalix.thermometer.entity.other;

public class RealTimeBbtBean {
    private String bid;
    private String device;
    private float temp;

    /**
     * Leaves bid and device null and temp at 0.0 until they are set.
     */
    public RealTimeBbtBean() {

    }

    public RealTimeBbtBean(String bid, String device, float temp) {
        this.bid = bid;
        this.device = device;
        this.temp = temp;
    }

    public String getBid() {
        return bid;
    }

    public RealTimeBbtBean setBid(String bid) {
        this.bid = bid;
        return this;
    }

    public String getDevice() {
        return device;
    }

    public RealTimeBbtBean setDevice(String device) {
        this.device = device;
        return this;
    }

    public float getTemp() {
        return temp;
    }

    public RealTimeBbtBean setTemp(float temp) {
        this.temp = temp;
        return this;
    }

    @Override
    public String toString() {
        // temp is joined as a float, so 36.5f prints as 36.5 and is not quoted like the strings.
        return "RealTimeBbtBean{" +
                "bid='" + bid + '\'' +
                ", device='" + device + '\'' +
                ", temp=" + temp +
                '}';
    }
}

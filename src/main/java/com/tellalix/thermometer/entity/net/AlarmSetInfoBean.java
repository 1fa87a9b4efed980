/*
 * Holds alarm settings in a serializable bean. Gson maps each field by its own name, except
 * vibration, which uses the JSON key "shake". Setters return this, so calls can chain.
 * setDelayMinutes also stores the current clock time, so a delay and the moment it was set always
 * change together. Fields absent from the source keep the defaults shown here.
 */
package com.tellalix.thermometer.entity.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlarmSetInfoBean implements Serializable {
    /**
     * A fixed id keeps Java serialization from rejecting stored instances after the class changes
     * compatibly.
     */
    private static final long serialVersionUID = -5044664994647691502L;
    /**
     * 定时提醒开关
     */
    private int open = 1;
    /**
     * 报警体温范围值
     */
    private String alarmRange = "37.0";
    /**
     * 报警铃声
     */
    private String alarmRing = "1";
    /**
     * 重复次数
     */
    private String repetition = "1";
    /**
     * 持续时间
     */
    private String continueTime = "5";
    /**
     * 间隔时间
     */
    private String intervalTime = "3";
    /**
     * 推迟多少分钟
     */
    private int delayMinutes = 0;
    /**
     * 延迟设置时的时间
     */
    private long delayMinutesSettingTime = 0;
    /**
     * 是否震动
     */
    @SerializedName("shake")
    private int vibration = 1;

    public int getOpen() {
        return open;
    }

    public AlarmSetInfoBean setOpen(int open) {
        this.open = open;
        return this;
    }

    public String getIntervalTime() {
        return intervalTime;
    }

    public AlarmSetInfoBean setIntervalTime(String intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    public String getAlarmRange() {
        return alarmRange;
    }

    public AlarmSetInfoBean setAlarmRange(String alarmRange) {
        this.alarmRange = alarmRange;
        return this;
    }

    public String getAlarmRing() {
        return alarmRing;
    }

    public AlarmSetInfoBean setAlarmRing(String alarmRing) {
        this.alarmRing = alarmRing;
        return this;
    }

    public String getRepetition() {
        return repetition;
    }

    public AlarmSetInfoBean setRepetition(String repetition) {
        this.repetition = repetition;
        return this;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public AlarmSetInfoBean setContinueTime(String continueTime) {
        this.continueTime = continueTime;
        return this;
    }

    public int getDelayMinutes() {
        return delayMinutes;
    }

    public AlarmSetInfoBean setDelayMinutes(int delayMinutes) {
        this.delayMinutes = delayMinutes;
        // This is epoch milliseconds at the moment of the call. Passing 0 still refreshes the
        // timestamp.
        this.delayMinutesSettingTime = System.currentTimeMillis();
        return this;
    }

    public long getDelayMinutesSettingTime() {
        return delayMinutesSettingTime;
    }

    public int getVibration() {
        return vibration;
    }

    public AlarmSetInfoBean setVibration(int vibration) {
        this.vibration = vibration;
        return this;
    }

    @Override
    public String toString() {
        // vibration is left out, so two beans that differ only in vibration print the same.
        return "AlarmSetInfoBean{" +
                "open=" + open +
                ", alarmRange='" + alarmRange + '\'' +
                ", alarmRing='" + alarmRing + '\'' +
                ", repetition=" + repetition +
                ", continueTime='" + continueTime + '\'' +
                ", intervalTime='" + intervalTime + '\'' +
                ", delayMinutes=" + delayMinutes +
                ", delayMinutesSettingTime=" + delayMinutesSettingTime +
                '}';
    }
}

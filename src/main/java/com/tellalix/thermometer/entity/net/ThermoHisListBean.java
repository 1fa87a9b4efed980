/*
 * Pairs a creation time in a long with a temperature in a float, and makes the pair Parcelable so
 * it can pass through an Android Parcel. writeToParcel writes the long and then the float. The
 * Parcel constructor reads them back in the same order, which matters because a Parcel stores
 * values without names.
 */
package com.tellalix.thermometer.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

public class ThermoHisListBean implements Parcelable{

    private long create_time;
    private float temperature;

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reading constructor; adding or swapping a field on one side
        // only corrupts every value read after it.
        dest.writeLong(this.create_time);
        dest.writeFloat(this.temperature);
    }

    public ThermoHisListBean() {
    }

    protected ThermoHisListBean(Parcel in) {
        this.create_time = in.readLong();
        this.temperature = in.readFloat();
    }

    /**
     * Android looks this field up by name to rebuild instances; newArray only allocates an empty
     * typed array.
     */
    public static final Creator<ThermoHisListBean> CREATOR = new Creator<ThermoHisListBean>() {
        @Override
        public ThermoHisListBean createFromParcel(Parcel source) {
            return new ThermoHisListBean(source);
        }

        @Override
        public ThermoHisListBean[] newArray(int size) {
            return new ThermoHisListBean[size];
        }
    };
}

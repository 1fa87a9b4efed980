/*
 * A Gson-mapped record of the account's baby, read from the server and cached as JSON by AppCache.
 * Apart from nick_name, each JSON key is the field's own name, so renaming a field stops both
 * server replies and already cached data from filling it. A gender missing from the JSON stays 0.
 * ResourceUtils.getBid turns a null bid into "".
 */
package com.tellalix.thermometer.entity.net;

import com.google.gson.annotations.SerializedName;

/**
 * The baby of the account; birthday is yyyyMMdd, gender 1 is a boy and 2 a girl, stature in cm
 * and weight in kg.
 */
public class UserBabyInfoBean {

    private String bid;
    @SerializedName("nick_name")
    private String nickname;
    private String birthday;
    private int gender;
    private String stature;
    private String weight;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}

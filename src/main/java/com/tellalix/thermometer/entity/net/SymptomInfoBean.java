/*
 * Carries one item made of id, title, brief, version number and view URL. Gson maps the keys
 * version_no and view_url onto the camel-case fields. id, title and brief keep their own names.
 * Setters return this, so an instance can be built in one chained expression.
 */
package com.tellalix.thermometer.entity.net;

import com.google.gson.annotations.SerializedName;

public class SymptomInfoBean {
    private int id;
    private String title;
    private String brief;
    /**
     * Without this annotation Gson would look for the key versionNo and leave the field at 0.
     */
    @SerializedName("version_no")
    private int versionNo;
    @SerializedName("view_url")
    private String viewUrl;

    public int getId() {
        return id;
    }

    public SymptomInfoBean setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SymptomInfoBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getBrief() {
        return brief;
    }

    public SymptomInfoBean setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public SymptomInfoBean setVersionNo(int versionNo) {
        this.versionNo = versionNo;
        return this;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public SymptomInfoBean setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
        return this;
    }
}

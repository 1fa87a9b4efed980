package com.tellalix.thermometer.entity.net;

/**
 * One article of the info tab; create_time starts with yyyyMMdd.
 */
public class EpidemicInforBean {

    private String title;
    /**
     * Only the first 8 characters are a date; ResourceUtils.formatDate shows them as yyyy-MM-dd.
     */
    private String create_time;
    private String view_url;

    public String getTitle() {
        return title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getView_url() {
        return view_url;
    }
}

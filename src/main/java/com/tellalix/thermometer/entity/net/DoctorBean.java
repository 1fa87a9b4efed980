/*
 * Holds one URL string, which is null until set; the setter returns this for chaining.
 */
package com.tellalix.thermometer.entity.net;

public class DoctorBean {

    private String doctor_url;

    public String getDoctor_url() {
        return doctor_url;
    }

    public DoctorBean setDoctor_url(String doctor_url) {
        this.doctor_url = doctor_url;
        return this;
    }
}

/*
 * Two public string fields, uid and bid, both null until assigned.
 */
package com.tellalix.thermometer.entity.net;

public class RegistLoginResultBean {

    public String uid;
    public String bid;
}

/*
 * A serializable public-field holder of version name, notes and URL, defaulting to "0" and empty
 * strings.
 */
package com.tellalix.thermometer.entity.net;

import java.io.Serializable;

public class ApkUpdateInfo implements Serializable {

    public String version_name = "0";
    public String version_info = "";
    public String version_url = "";
}

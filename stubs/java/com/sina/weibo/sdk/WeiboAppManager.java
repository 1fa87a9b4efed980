// Stand-in for the Weibo SDK's com.sina.weibo.sdk.WeiboAppManager: tells whether a Weibo client is
// installed. None is reachable here, so there is no client's info. Written for this app from its
// caller (ThermoHelpActivity); not the SDK's code.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.WbAppInfo;

public class WeiboAppManager {

    private static WeiboAppManager instance;

    public static synchronized WeiboAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboAppManager();
        }
        return instance;
    }

    /** The installed Weibo client, or null when there is none. */
    public WbAppInfo getWbAppInfo() {
        // Always null here, even when a Weibo client is installed, which the SDK would report.
        return null;
    }
}

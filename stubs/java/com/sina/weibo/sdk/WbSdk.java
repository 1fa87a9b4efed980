// Stand-in for the Weibo SDK's com.sina.weibo.sdk.WbSdk: keeps the app's registration. Written for
// this app from its caller (ThermoHelpActivity); not the SDK's code.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}

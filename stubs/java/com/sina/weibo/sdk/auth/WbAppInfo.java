// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.WbAppInfo, an installed Weibo client.
// Written for this app from its caller (ThermoHelpActivity); not the SDK's code.
package com.sina.weibo.sdk.auth;

public class WbAppInfo {

    /** True when the client can take a share; no client here can. */
    public boolean isLegal() {
        return false;
    }
}

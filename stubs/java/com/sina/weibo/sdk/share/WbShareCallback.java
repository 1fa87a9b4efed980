// Stand-in for the Weibo SDK's com.sina.weibo.sdk.share.WbShareCallback, the result of a share.
// Written for this app from its caller (ThermoHelpActivity); not the SDK's code.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}

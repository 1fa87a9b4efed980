// Stand-in for the QQ SDK's com.tencent.tauth.Tencent. No QQ client is reachable here, so a share
// reports through the listener's onError that nothing was shared. Written for this app from its
// caller (ThermoHelpActivity); not the SDK's code.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Fails at once and synchronously, opening no QQ client as the SDK does.
        listener.onError(new UiError(-1, "QQ分享不可用，未分享", "app " + appId));
    }

    /** Results of the QQ client's screens; none come back here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

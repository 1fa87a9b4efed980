// Stand-in for the Weibo SDK's com.sina.weibo.sdk.share.WbShareHandler. The result of a share
// comes back, as from a Weibo client, in a new intent to the sharing activity, which hands it to
// doResultIntent. No client is reachable here, so the result is always that nothing was shared
// (onWbShareFail). Written for this app from its caller (ThermoHelpActivity); not the SDK's code.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    static final String RESULT_KEY = "_weibo_resp_errcode";
    static final int RESULT_OK = 0, RESULT_CANCEL = 1, RESULT_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // Ignores the message and clientOnly and opens no Weibo client, unlike the SDK; failure
        // comes back at once.
        Intent result = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(RESULT_KEY, RESULT_FAIL);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(RESULT_KEY)) {
            return;
        }
        switch (intent.getIntExtra(RESULT_KEY, RESULT_FAIL)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}

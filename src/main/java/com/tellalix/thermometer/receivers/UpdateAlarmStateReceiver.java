/*
 * Forwards each received broadcast to in-process listeners as a local "update_animation_action"
 * broadcast, copying its integer "code" extra and using 2 when the extra is absent.
 */
package com.tellalix.thermometer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 闹铃更新状态指示器
 */
public class UpdateAlarmStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent stateIntent = new Intent("update_animation_action");
        stateIntent.putExtra("code", intent.getIntExtra("code", 2));
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);
    }
}

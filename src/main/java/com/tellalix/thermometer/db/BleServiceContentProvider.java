package com.tellalix.thermometer.db;

import android.net.Uri;
import android.os.Bundle;

import com.tellalix.thermometer.ring.RingPlayer;
import com.tellalix.thermometer.service.BleService;

/**
 * The screens' window on BleService: "" answers the latest reading under "CALL_KEY" (null when
 * there is none fresh), "stopRing" stops the alarm ring.
 */
public class BleServiceContentProvider extends CallProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.tellalix.thermometer.bleservice");

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        if ("stopRing".equals(method)) {
            RingPlayer.getInstance().stop();
        } else {
            // Every method other than stopRing, the empty one included, answers with the latest
            // reading.
            bundle.putSerializable("CALL_KEY", BleService.latestInfo());
        }
        return bundle;
    }
}

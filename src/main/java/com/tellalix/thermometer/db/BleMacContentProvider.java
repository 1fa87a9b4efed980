package com.tellalix.thermometer.db;

import android.net.Uri;
import android.os.Bundle;

import com.tellalix.thermometer.util.ResourceUtils;

/**
 * Answers "bid_key" with the signed-in user's baby id ("" when there is none) for BleService's
 * uploads.
 */
public class BleMacContentProvider extends CallProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.tellalix.thermometer.blemac");

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        // Any other method gets an empty bundle, so the caller reads null for bid_key.
        if ("bid_key".equals(method)) {
            bundle.putString("bid_key", ResourceUtils.getBid());
        }
        return bundle;
    }
}

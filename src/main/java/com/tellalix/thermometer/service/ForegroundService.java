/*
 * Declares an empty service with no start logic. Any bind attempt throws
 * UnsupportedOperationException.
 */
package com.tellalix.thermometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundService extends Service {
    public ForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}

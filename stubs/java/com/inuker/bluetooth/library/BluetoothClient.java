// Stand-in for BluetoothKit's com.inuker.bluetooth.library.BluetoothClient. The app scans through
// Android's BluetoothAdapter itself and only creates the client and stops its search, so this
// plain stand-in has no search of its own to stop. Written for this app from its caller
// (service/BleService); not the library's code.
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothClient {

    public BluetoothClient(Context context) {
    }

    public void stopSearch() {
    }
}

package com.tellalix.thermometer.module.device;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.other.DeviceInfo;

public interface DeviceContract {
    interface DeviceView extends Action {
        void showDeviceInfo(DeviceInfo deviceInfo);

        void showEmpty();
    }

    interface DevicePresenter extends ResultCallback<DeviceView> {
        /**
         * The index is passed straight to the presenter, which answers through showDeviceInfo, or
         * showEmpty when there are no devices.
         */
        void loadDevices(int index);
    }
}

package com.tellalix.thermometer.module.device;

import com.tellalix.thermometer.Action;
import com.tellalix.thermometer.ResultCallback;
import com.tellalix.thermometer.entity.other.DeviceInfo;

public interface DeviceContract {
    interface DeviceView extends Action {
        void bindDevice(DeviceInfo deviceInfo);

        void unbindDevice();
    }

    interface DevicePresenter extends ResultCallback<DeviceView> {
        /**
         * Told by bindDevice / unbindDevice of the new bind state: 0 once the server confirms a
         * bind, 1 when a device has been unbound.
         */
        void onBindStateChanged(int state);
    }
}

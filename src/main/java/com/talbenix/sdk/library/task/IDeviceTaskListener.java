package com.talbenix.sdk.library.task;

import com.talbenix.sdk.library.model.DeviceInfo;

/**
 * Callback used by DeviceInfoTask to hand over the DeviceInfo collected in its background phase.
 */
public interface IDeviceTaskListener {

    void onDeviceInfoLoaded(DeviceInfo info);
}

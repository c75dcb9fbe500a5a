/* Stands in for the ttpic camera base's device identity: a plain stand-in over android.os.Build. */
package com.tencent.ttpic.camerabase;

import android.os.Build;

public class DeviceInstance {
    private static final DeviceInstance INSTANCE = new DeviceInstance();

    public static DeviceInstance getInstance() {
        return INSTANCE;
    }

    /** Maker and model joined by '_', spaces as '_', for example "HUAWEI_Nexus_6P". */
    public String getDeviceTypeName() {
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
    }
}

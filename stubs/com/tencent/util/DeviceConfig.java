/* Stands in for the ttpic render engine's device settings (com.tencent.util): a plain stand-in. */
package com.tencent.util;

public class DeviceConfig {
    private static final DeviceConfig INSTANCE = new DeviceConfig();
    private volatile boolean lowEndGpu;

    public static DeviceConfig getInstance() {
        return INSTANCE;
    }

    /** The GPU is checked until it has been flagged as low end. */
    public boolean needsGpuCheck() {
        return !lowEndGpu;
    }

    public void setLowEndGpu(boolean lowEndGpu) {
        this.lowEndGpu = lowEndGpu;
    }
}

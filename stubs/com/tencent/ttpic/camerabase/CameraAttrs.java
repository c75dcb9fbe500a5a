// Stands in for the ttpic camera base's per-device camera attributes
// (com.tencent.ttpic.camerabase.CameraAttrs): a plain stand-in with the defaults of a device
// that needs no workaround.
package com.tencent.ttpic.camerabase;

import android.content.Context;

public class CameraAttrs {
    /** When set, the attributes come from a local debug XML and no online update is awaited. */
    public static boolean PARSE_XML_DEBUG_MODE = false;

    private static final CameraAttrs sInstance = new CameraAttrs();

    public boolean enablePerformanceMonitor = false;
    private String signature;

    public static CameraAttrs getInstance() {
        return sInstance;
    }

    public void init(Context context, String signature) {
        this.signature = signature;
    }
}

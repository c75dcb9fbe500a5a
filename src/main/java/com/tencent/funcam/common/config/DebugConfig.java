package com.tencent.funcam.common.config;

/**
 * Debug switches; off in a release.
 */
public class DebugConfig {
    /** Shows the debug overlays such as FaceShapeTestView. */
    public static boolean showDebugInfo = false;
}

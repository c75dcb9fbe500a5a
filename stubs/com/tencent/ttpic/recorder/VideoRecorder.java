/* Stands in for the ttpic engine's video recorder: a plain stand-in. */
package com.tencent.ttpic.recorder;

public class VideoRecorder {
}

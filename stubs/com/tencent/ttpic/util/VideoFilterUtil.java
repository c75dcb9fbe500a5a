/* Stands in for the ttpic render engine's filter factory: a plain stand-in. */
package com.tencent.ttpic.util;

import com.tencent.ttpic.filter.VideoFilter;
import com.tencent.ttpic.model.VideoMaterial;

public class VideoFilterUtil {

    public static VideoFilter createFilter(VideoMaterial material) {
        return new VideoFilter(material);
    }

    public static boolean isValidFilter(VideoFilter filter) {
        return filter != null;
    }
}

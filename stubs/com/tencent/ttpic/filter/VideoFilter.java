/* Stands in for the ttpic render engine's video (material) filter: a plain stand-in. */
package com.tencent.ttpic.filter;

import com.tencent.ttpic.model.VideoMaterial;

public class VideoFilter {
    private final VideoMaterial material;

    public VideoFilter(VideoMaterial material) {
        this.material = material;
    }
}

// Stands in for the ttpic push library's PushIntents (the pages a push message or a link opens).
// Plain stand-in: it holds the page names and nothing else.
package com.tencent.ttpic.push;

public class PushIntents {

    /** The pages a link can name as its host, e.g. "TTPTCAMERA" in funcam://TTPTCAMERA. */
    public enum PageType {
        TTPTFRONTPAGE,
        TTPTCAMERA,
        TTPTCOSFUN,
        TTPTBANNERSOCIAL,
        TTPTBEAUTIFY,
        TTPTFACE,
        TTPTMATERIALS,
        TTPTCOS,
        TTPTPLAYSTICKER,
        TTPTMARKETING,
        TTPTFULLMARKETING,
        TTPTBUCKLE
    }
}

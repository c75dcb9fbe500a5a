package com.tencent.funcam.util;

import android.util.SparseIntArray;

import com.tencent.funcam.common.view.UserGuidePageView;

import java.util.HashSet;
import java.util.List;

/**
 * What a guide banner shows.
 */
public class GuideBannerConfig {

    public static class Banner {
        /** One page layout a page. */
        public int[] layouts;
        /** For each page (or null): view id to the drawable or string id it shows. */
        public List<SparseIntArray> resourceMappings;
        /** For each page (or null): images laid over the page's layout_content. */
        public List<HashSet<UserGuidePageView.ImageSpec>> overlaySpecs;
    }
}

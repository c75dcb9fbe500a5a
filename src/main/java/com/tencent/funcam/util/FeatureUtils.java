package com.tencent.funcam.util;

import com.tencent.huquw.R;

/**
 * Feature switches set in the app's resources.
 */
public class FeatureUtils {

    /**
     * Whether guide pages show their description text.
     */
    public static boolean isDescriptionVisible() {
        return AppContext.getContext().getResources().getBoolean(R.bool.feature_description_visible);
    }
}

// Stands in for the ttpic engine's start-up (com.tencent.ttpic.TtpicInitializer): a plain
// stand-in; the engine has no native libraries to load here.
package com.tencent.ttpic;

import android.content.Context;

public class TtpicInitializer {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}

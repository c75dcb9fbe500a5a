/* Stands in for the ttpic engine's context holder: a plain stand-in that answers the running application. */
package com.tencent.ttpic.util;

import android.content.Context;

public class GlobalContext {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

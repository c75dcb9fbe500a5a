package com.tencent.funcam.camerasdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.funcam.util.AppContext;

/**
 * The stores the camera settings are saved in, one private SharedPreferences file per name.
 */
public class PreferenceStore {

    public static SharedPreferences getPreferences(String name) {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

/*
 * Keeps the Mi push app id and app key in two static fields shared within the process, and
 * persists them through Rijndael.encrypt into the xg.otherpush.xml preferences on a TaskExecutor
 * thread. The getters return the cached field and fall back to decrypting the stored copy only
 * while the field is empty, caching what they read. registerPush pulls both values through those
 * getters, so it needs values from setAppid and setAppKey, given in this launch or stored by an
 * earlier one, before it registers with MiPushClient.
 */
package com.tencent.android.tpush.otherpush.mipush.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.tencent.android.util.DeviceChecker;
import com.tencent.android.util.StringUtils;
import com.tencent.android.util.TaskExecutor;
import com.tencent.android.tpush.encrypt.Rijndael;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class OtherPushImpl{


    private static final String SP_FILE = "xg.otherpush.xml";

    /**
     * 小米的注册appid和appkey的sharedpreferences字段
     */
    public static final String TPUSH_MI_APP_ID = "XG_V2_MI_APP_ID";
    public static final String TPUSH_MI_APP_KEY = "XG_V2_MI_APP_KEY";
    /**
     * These are process-wide caches where an empty string means not loaded yet, so getAppid and
     * getAppKey read preferences for as long as they stay empty.
     */
    static String miAppid = "";
    static String miAppkey = "";

    public OtherPushImpl() {

    }

    public static String getPushInfo() {
        return "miid";
    }

    public static void registerPush(Context context) {
        if (StringUtils.isEmpty(miAppid)) {
            miAppid = getAppid(context);
        }
        if (StringUtils.isEmpty(miAppkey)) {
            miAppkey = getAppKey(context);
        }

        // Registration happens only in the process whose name equals the package name, which is
        // the app's default process. Secondary processes declared with android:process load the
        // credentials but do not register.
        List<ActivityManager.RunningAppProcessInfo> procInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String packageName = context.getPackageName();
        int intPid = android.os.Process.myPid();
        boolean mainProc = false;
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.pid == intPid && packageName.equals(info.processName)) {
                mainProc = true;
            }
        }
        if (mainProc) {
            Log.i("XG_MIPUSH", "begin Mipush register!");
            //begin mi push here
            MiPushClient.registerPush(context, miAppid, miAppkey);
        }
    }

    public static void unregisterPush(Context context) {
        //begin mi push unregister here
        MiPushClient.unregisterPush(context);
    }

    public static String getToken(Context context) {
        return MiPushClient.getRegId(context);
    }

    /**
     * Ignores the context and reports only what DeviceChecker.isSupported says.
     */
    public static boolean checkDevice(Context context) {
        return DeviceChecker.isSupported();
    }

    public static void setAppid(final Context context, String miAppId) {
        if (context == null || miAppId == null) {
            Log.e("XG_MIPUSH", "参数context或miAppId不能为空");
            return;
        }
        // The field is set before the write is queued, so getAppid returns the new value at once.
        // The runnable reads the field when it runs, so two quick calls both store the later id.
        miAppid = miAppId;
        TaskExecutor.getInstance().execute(new Runnable() {

            public void run() {
                SharedPreferences otherPushSharedPreferences = getOtherPushSharedPreferences(context);
                if (otherPushSharedPreferences != null) {
                    otherPushSharedPreferences.edit().putString(TPUSH_MI_APP_ID, Rijndael.encrypt(miAppid)).commit();
                }
            }
        });
    }

    public static String getAppid(Context context) {
        if (!StringUtils.isEmpty(miAppid)) {
            return miAppid;
        }
        //尝试从SharedPreferences中获取
        SharedPreferences otherPushSharedPreferences = getOtherPushSharedPreferences(context);
        if (otherPushSharedPreferences != null) {
            // With a null default, a missing entry and an empty one both skip decryption and leave
            // the field empty.
            String encrypted = otherPushSharedPreferences.getString(TPUSH_MI_APP_ID, null);
            if (!StringUtils.isEmpty(encrypted)) {
                miAppid = Rijndael.decrypt(encrypted);
            }
        }
        // An empty id is still returned after the log line; nothing is thrown.
        if (StringUtils.isEmpty(miAppid)) {
            Log.e("XG_MIPUSH", "miAppId为空");
        }
        return miAppid;
    }

    public static void setAppKey(final Context context, String miAppkey) {
        if (context == null || miAppkey == null) {
            Log.e("XG_MIPUSH", "参数context或miAppId不能为空");
            return;
        }
        // This is qualified with the class name because the parameter shadows the static field. It
        // follows the same order as setAppid: the immediate update first, then the background
        // write.
        OtherPushImpl.miAppkey = miAppkey;
        TaskExecutor.getInstance().execute(new Runnable() {

            public void run() {
                SharedPreferences otherPushSharedPreferences = getOtherPushSharedPreferences(context);
                if (otherPushSharedPreferences != null) {
                    otherPushSharedPreferences.edit().putString(TPUSH_MI_APP_KEY, Rijndael.encrypt(OtherPushImpl.miAppkey)).commit();
                }
            }
        });
    }

    public static String getAppKey(Context context) {
        if (!StringUtils.isEmpty(miAppkey)) {
            return miAppkey;
        }

        //尝试从SharedPreferences中获取
        SharedPreferences otherPushSharedPreferences = getOtherPushSharedPreferences(context);
        if (otherPushSharedPreferences != null) {
            String encrypted = otherPushSharedPreferences.getString(TPUSH_MI_APP_KEY, null);
            if (!StringUtils.isEmpty(encrypted)) {
                miAppkey = Rijndael.decrypt(encrypted);
            }
        }
        if (StringUtils.isEmpty(miAppkey)) {
            Log.e("XG_MIPUSH", "miAppkey为空");

        }
        return miAppkey;
    }

    static SharedPreferences getOtherPushSharedPreferences(Context context) {
        SharedPreferences sp;
        // From API 11, MODE_MULTI_PROCESS makes the file reload on each getSharedPreferences call,
        // so values written by one process are seen by others. Older platforms use plain private
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            sp = context.getSharedPreferences(SP_FILE, Context.MODE_MULTI_PROCESS);
        }else{
            sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        }
        return sp;
    }
}

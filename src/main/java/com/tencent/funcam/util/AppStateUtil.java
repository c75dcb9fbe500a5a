/*
 * Static helpers that read package info, telephony, memory, display and storage state. The methods
 * init, calculatePictureSize and isAppForeground take the context stored by AppContext, so
 * AppContext.init must have run before them; the others use the context the caller passes.
 * calculatePictureSize writes the shared static sPictureSize, which stays 0 until it is called.
 * Folders come from getStorageDir, which init calls for "caches" and "log" only to create them.
 */
package com.tencent.funcam.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

/**
 * Reads the app's and the device's state: version, IMEI, memory, screen, storage.
 */
public class AppStateUtil {
    /** Picture size (long side, in pixels) that the camera aims for, from the screen size. */
    public static int sPictureSize;

    /** Creates the app's storage folders. */
    public static void init() {
        // Before AppContext.init this is null, and getStorageDir then throws when it uses the
        // context.
        Context context = AppContext.getContext();
        getStorageDir(context, "caches");
        // The returned File is ignored; the call is made only so that the folder gets created.
        getStorageDir(context, "log");
    }

    public static int getVersionCode(Context context) {
        // info is null when the package lookup fails, and the version code then falls back to 0.
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no optional data, which is enough for the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // tm is null when the device has no telephony service, and getDeviceId itself may
            // return null.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Total memory in kilobytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills in the object it is passed.
        am.getMemoryInfo(info);
        // totalMem is in bytes. For example, 3,221,225,472 bytes / 1024 = 3,145,728 KB.
        return info.totalMem / 1024;
    }

    public static void calculatePictureSize() {
        Context context = AppContext.getContext();
        // Width and height follow the current orientation, so max gives the long side either way.
        // For example, 1080x1920 or 1920x1080 both give 1920.
        sPictureSize = Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    public static boolean isAppForeground() {
        Context context = AppContext.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system may return null here, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                // Only this process's entry counts, and only IMPORTANCE_FOREGROUND gives true; a
                // visible but unfocused app gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isStorageAvailable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The named folder in the app's external files folder, or in its private one without storage. */
    public static File getStorageDir(Context context, String name) {
        // getExternalFilesDir can return null even when storage is mounted; the next line then
        // falls back to getFilesDir.
        File root = isStorageAvailable() ? context.getExternalFilesDir(null) : null;
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so the File is returned even when the folder could
            // not be created.
            dir.mkdirs();
        }
        return dir;
    }
}

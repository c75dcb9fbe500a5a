/*
 * Background IntentService that runs one-off jobs chosen by the intent action: deleting a picture,
 * deleting a whole folder through FileUtils, raising screen brightness to maximum, and restoring
 * it. The saved brightness and mode sit in static fields, so a maximize request followed by a
 * restore request returns the screen to its earlier settings. A restore with no earlier maximize
 * writes the defaults, 128 and automatic mode. Picture deletion always reports its outcome as a
 * local DEL_COMPLETE broadcast carrying the boolean extra "delete_pic_success".
 */
package com.tencent.funcam.logic.manager;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.FileUtils;

import java.io.File;

/**
 * 普通后台服务,执行普通任务(如删除图片、调节屏幕亮度等)
 *
 */
public class NormalJobService extends IntentService {
    private static final String TAG = NormalJobService.class.getSimpleName();

    /**
     * Defaults used by restoreBrightness when setMaxBrightness has not run, or threw before
     * reading the real values; 128 lies midway in the 0–255 brightness range.
     */
    private static int originalBrightness = 128;
    private static int originalBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

    public NormalJobService() {
        super("NormalJobService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.tencent.ttpic.logic.manager.action.DEL".equals(action)) {
                final String picPath = intent.getStringExtra("com.tencent.ttpic.logic.manager.extra.pic_path");
                deletePic(picPath);
            } else if ("com.tencent.ttpic.logic.manager.action.DEL_ENTIRE_FOLDER".equals(action)) {
                // The folder path is read from the same extra key used for a single picture.
                final String folderPath = intent.getStringExtra("com.tencent.ttpic.logic.manager.extra.pic_path");
                File folder = new File(folderPath);
                FileUtils.deleteFolder(folder);
            } else if ("com.tencent.ttpic.logic.manager.action.SET_BRIGHTNESS_MAX".equals(action)) {
                setMaxBrightness();
            } else if ("com.tencent.ttpic.logic.manager.action.RESUME_BRIGHTNESS".equals(action)) {
                restoreBrightness();
            }
        }
    }

    /**
     * Handle action DEL in the provided background thread with the provided
     * parameters.
     */
    private void deletePic(String picPath) {
        // Stays false when the file does not exist, so a missing file still produces a broadcast,
        // reporting failure.
        boolean isSuccess = false;
        final File picFile = new File(picPath);
        try {
            if (picFile.exists()) {
                // The boolean from delete() is not checked; success means only that every step
                // below finished without throwing.
                picFile.delete();
                // After the file is removed, its MediaStore row is deleted through its content
                // Uri, a media-scan broadcast is sent for the path, and FileUtils is notified.
                final Uri uri = FileUtils.getImageContentUri(AppContext
                        .getContext().getApplicationContext(), picPath);
                getContentResolver().delete(uri, null, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(picFile)));
                FileUtils.notifyFileDeleted(getApplicationContext(), picPath);
                isSuccess = true;
            }
        } catch (Exception e) {
            // Any Exception is reported as a failed delete, and the method returns early so the
            // success broadcast below is skipped.
            final Intent data = new Intent();
            data.putExtra("delete_pic_success", false);
            data.setAction("com.tencent.ttpic.logic.manager.action.DEL_COMPLETE");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(data);
            return;
        } catch (Throwable e) {
            // Errors beyond Exception still send the failure broadcast before being rethrown, so
            // listeners hear a result in every case.
            final Intent data = new Intent();
            data.putExtra("delete_pic_success", false);
            data.setAction("com.tencent.ttpic.logic.manager.action.DEL_COMPLETE");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(data);
            throw e;
        }
        final Intent data = new Intent();
        data.putExtra("delete_pic_success", isSuccess);
        data.setAction("com.tencent.ttpic.logic.manager.action.DEL_COMPLETE");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(data);
    }

    private void setMaxBrightness() {
        try {
            //获取原本亮度模式
            ContentResolver resolver = getContentResolver();
            // The current mode is saved before being switched to manual, so the fixed value of 255
            // is not overridden by automatic adjustment. If a later step throws, the earlier steps
            // stay applied; for example, the mode may already be manual.
            originalBrightnessMode = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            //设置亮度模式为手动改变亮度
            Settings.System.putInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            //保存原本亮度值
            originalBrightness = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);
            //设置亮度值为最大
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the mode first, then the saved value; both come from the static fields, whether or
     * not setMaxBrightness ran.
     */
    private void restoreBrightness() {
        try {
            //恢复亮度模式
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    originalBrightnessMode);
            //恢复亮度值
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

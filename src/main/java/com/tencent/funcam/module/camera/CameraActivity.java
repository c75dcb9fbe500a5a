/*
 * Runs the camera screen's launch sequence. onCreate records the open time, shows CameraFragment
 * and queues a background job through TaskManager. That job checks storage, registers push, and
 * either shows a blocking dialog when the app is not valid or applies a pending debug mode and
 * starts the version check. The version result picks one of three paths: first launch and upgrade
 * go through LaunchHandler to onFirstLaunch and onUpgradeLaunch, and a normal launch goes to
 * reportLaunchReady. Each path sends a launch report, and the first two may close the upgrade
 * dialog unless isDownloading is set.
 */
package com.tencent.funcam.module.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.android.tpush.otherpush.mipush.impl.OtherPushImpl;
import com.tencent.funcam.CallingData;
import com.tencent.funcam.FerrariApplication;
import com.tencent.funcam.camerasdk.CameraBaseActivity;
import com.tencent.funcam.common.config.UrlConfig;
import com.tencent.funcam.common.view.UpgradeDialog;
import com.tencent.funcam.logic.preload.PreloadManager;
import com.tencent.funcam.logic.manager.TaskManager;
import com.tencent.funcam.logic.manager.VersionManager;
import com.tencent.funcam.logic.manager.WtLoginManager;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.EnvUtils;
import com.tencent.funcam.util.GuideHelper;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.funcam.util.TimeTracker;
import com.tencent.funcam.util.cache.CacheUtils;
import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;
import com.tencent.funcam.wns.WnsClientHelper;
import com.tencent.huquw.R;
import com.tencent.ttpic.util.TimeCostTracer;

import java.lang.ref.WeakReference;

import runtime.hook.core.entry.ActivityHook;

public class CameraActivity extends CameraBaseActivity {

    public static final int REQ_CODE_BROWSER = 1001;

    public static final int PHOTO_MODULE_INDEX = 0;
    public static final int CAPTURE_MODULE_INDEX = 1;

    public boolean toCheckModule;
    /**
     * While true, onFirstLaunch and onUpgradeLaunch leave the upgrade dialog on screen instead of
     * dismissing it.
     */
    public boolean isDownloading;

    private static final String TAG = CameraActivity.class.getSimpleName();

    private final LaunchHandler launchHandler = new LaunchHandler(this);
    private UpgradeDialog upgradeDialog;
    private boolean initialized = false;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity; messages sent from the worker threads in checkVersions are handled there.
     */
    private static class LaunchHandler extends Handler {
        /**
         * A weak reference lets queued messages arrive after the activity is gone without keeping
         * it in memory.
         */
        private WeakReference<CameraActivity> activityRef;

        LaunchHandler(CameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CameraActivity activity = activityRef.get();
            // A collected or finishing activity drops the message, so no dialog or pref work runs
            // on a dead screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Message 101 means first launch and 102 means upgrade, matching what checkVersions
            // sends; other codes are ignored.
            switch (msg.what) {
                case 101:
                    activity.onFirstLaunch();
                    break;
                case 102:
                    activity.onUpgradeLaunch();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FerrariApplication.printTimeCostFromAppOnCreate("CameraActivity.onCreate begin");
        TimeCostTracer.begin("onCreate");

        startTime = System.currentTimeMillis();
        // The record key depends on the tracking flag: "camera.open.1" when enabled,
        // "camera.open.0" otherwise, both stamped with the same start time.
        if (TimeTracker.enabled) {
            TimeTracker.getInstance().record("camera.open.1", startTime);
        } else {
            TimeTracker.getInstance().record("camera.open.0", startTime);
        }
        // The base activity is set up before the hook is attached and the fragment is started,
        // since both need the created activity.
        super.onCreate(savedInstanceState);
        ActivityHook.attach(this);

        startFragment(CameraFragment.class, null);
        // The slow startup work is handed to TaskManager so onCreate can return after only the
        // fragment is started.
        runAsyncJobs();

        TimeCostTracer.mark(TAG, "onCreate", "end");
        FerrariApplication.printTimeCostFromAppOnCreate("CameraActivity.onCreate end");
    }

    private void runAsyncJobs() {
        TimeCostTracer.begin("asyncJobs");
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TimeCostTracer.mark(TAG, "asyncJobs", "start handle asyncJobs");

                // check sdcard available
                TimeCostTracer.begin("setStorageAvailable");
                FerrariApplication app = (FerrariApplication) getApplication();
                // The storage result is stored on the application object for other code to read,
                // not returned here.
                app.setStorageAvailable(AppStateUtil.isStorageAvailable());
                TimeCostTracer.end(TAG, "setStorageAvailable");

                TimeCostTracer.begin("XGPushUtils.registerPush");
                OtherPushImpl.setAppid(app, FerrariApplication.XiaoMi_APP_ID);
                OtherPushImpl.setAppKey(app, FerrariApplication.XiaoMi_APP_KEY);
                OtherPushImpl.registerPush(app);
                TimeCostTracer.end(TAG, "XGPushUtils.registerPush");

                // An invalid app gets only the unusable dialog; the cache clear, debug mode and
                // version check are skipped. The signature update below runs in both cases.
                if (!app.isValid()) {
                    // The dialog is posted with runOnUiThread because Android dialogs must be
                    // built and shown on the main thread, not in this background job.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUnusableDialog();
                        }
                    });
                } else {
                    TimeCostTracer.begin("CacheUtils.clearDownloadStatusCache");
                    CacheUtils.clearDownloadStatusCache();
                    TimeCostTracer.end(TAG, "CacheUtils.clearDownloadStatusCache");
                    // apply a changed debug mode
                    if (PrefUtils.getPreferences().getBoolean("pref_key_debug_mode_changed", false)) {
                        // With no saved mode, UrlConfig.DEFAULT_MODE is used and then written
                        // back, so later reads find it stored.
                        final int uMode = PrefUtils.getPreferences().getInt("pref_key_umode", UrlConfig.DEFAULT_MODE);
                        // The mode is set in UrlConfig before EnvUtils.refresh is called, and the
                        // preload manager and WNS client are reset after it is stored.
                        UrlConfig.currentMode = uMode;
                        EnvUtils.refresh(AppContext.getContext());
                        PrefUtils.getPreferences().edit().putInt(
                                "pref_key_umode", uMode).apply();
                        PreloadManager.getInstance().release();
                        WnsClientHelper.initialize();
                    }
                    checkVersions();
                }
                TimeCostTracer.begin("WtLoginManager.getInstance().updateSignature");
                WtLoginManager.getInstance().updateSignature(null, CameraActivity.this);
                TimeCostTracer.end(TAG, "WtLoginManager.getInstance().updateSignature");
            }
        });
    }

    /**
     * The only button is confirm, which closes the dialog and finishes the activity with
     * RESULT_CANCELED, so the caller sees a cancelled launch.
     */
    private void showUnusableDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.alert);
        alertDialog.setMessage(getString(R.string.alert_msg_unusable));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            dialog.dismiss();
                        }

                        setResult(Activity.RESULT_CANCELED);
                        finish();

                    }
                });
        alertDialog.show();
    }

    /**
     * Starts the version check and registers a listener whose first error code selects the launch
     * path.
     */
    private void checkVersions() {
        TimeCostTracer.begin("checkVersions");
        VersionManager.getInstance();
        VersionManager.getInstance().checkVersions();
        TimeCostTracer.begin("VersionManager.getInstance().checkVersions()");
        VersionManager.getInstance().setListener(
                new VersionManager.VersionListener() {
                    @Override
                    public void onVersionResult(
                            int setVersionErrCode, int jsetVersionErrCode,
                            int fetchVersionErrCode) {
                        // Only the first code is switched on. FIRST_LAUNCH and UPGRADE post 101
                        // and 102 to launchHandler from a short-lived thread. NORMAL reports
                        // directly on the listener's thread, and any other value does nothing.
                        switch (setVersionErrCode) {
                            case VersionManager.FIRST_LAUNCH:
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchHandler.sendEmptyMessage(101);
                                    }
                                }).start();
                                break;
                            case VersionManager.UPGRADE:
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchHandler.sendEmptyMessage(102);
                                    }
                                }).start();
                                break;
                            case VersionManager.NORMAL:
                                reportLaunchReady();
                                break;
                        }
                    }
                });

        TimeCostTracer.end(TAG, "VersionManager.getInstance().checkVersions()");
        TimeCostTracer.end(TAG, "checkVersions");
    }

    /**
     * Builds the dialog once and reuses it. The top margin is two thirds of the screen height, so
     * a 1920 px screen gives 1280 px. The dialog shows an indeterminate progress state and cannot
     * be cancelled.
     */
    public void showUpgradeDialog() {

        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(this);
            upgradeDialog.setMessage(R.string.data_upgrade).setIndeterminate(true)
                    .setWindowMargins(0, (int) (AppStateUtil.getScreenHeight(this) * 2.0f / 3.0f), 0, 0)
                    .setCancelable(false);
            upgradeDialog.setType(UpgradeDialog.TYPE_PROGRESS);
        }
        // The isShowing check keeps repeated calls from showing it twice. An exception from show()
        // is caught and dropped, so a caller gets no sign if it does not appear.
        if (!upgradeDialog.isShowing()) {
            try {
                upgradeDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Safe to call before the dialog exists or after it is hidden. Exceptions from dismiss are
     * swallowed.
     */
    public void dismissUpgradeDialog() {
        try {
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityFinished() {

    }

    /**
     * True only when the "from_module_name" extra equals "from_module_cosfun", ignoring case; a
     * missing or empty extra gives false.
     */
    public boolean isCosFunIntent() {
        String from = this.getIntent().getStringExtra("from_module_name");
        if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("from_module_cosfun")) {
            return true;
        }
        return false;
    }

    private void onFirstLaunch() {
        // handle dismiss upgrade dialog
        if (!isDownloading) {
            dismissUpgradeDialog();
        }

        // A module id above zero means the caller asked for a specific module, and then the
        // UI-ready timing below is skipped.
        boolean hasProduct = CallingData.getModuleId(this) > 0;

        if (!hasProduct) {
            long ts = System.currentTimeMillis();
            markUiReady();
            long ts2 = System.currentTimeMillis();
            FerrariApplication.mLaunchJson.put("UI", ts2 - ts);
            // The total launch time is measured from the "app.launch.start" stamp, so a stamp of
            // 1000 and ts2 of 4500 give "all" = 3500. The stamp is removed after reporting so the
            // launch time is reported only once.
            ts = TimeTracker.getInstance().get("app.launch.start");
            if (ts > 0) {
                FerrariApplication.mLaunchJson.put("all", ts2 - ts);
                TimeTracker.getInstance().report(
                        201, 1,
                        FerrariApplication.mLaunchJson.toString());
                TimeTracker.getInstance().remove("app.launch.start");
            }
        }

        // Marks the install as new or upgraded for later readers of this preference;
        // onUpgradeLaunch sets the same flag.
        PrefUtils.getPreferences().edit().putBoolean("pref_key_is_new_or_upgrade", true).apply();
        // A missing or empty refer is reported as "default".
        String refer = !TextUtils.isEmpty(CallingData.getRefer(this)) ? CallingData.getRefer(this)
                : "default";

        ReportEvent report = ReportEvent.create(1, 2);
        report.setRefer(refer);
        ReportManager.getInstance().report(report);

    }

    /**
     * Same flow as onFirstLaunch, except no launch timing is reported and the event is created
     * with (1, 3) instead of (1, 2).
     */
    private void onUpgradeLaunch() {
        // handle dismiss upgrade dialog
        if (!isDownloading) {
            dismissUpgradeDialog();
        }
        boolean hasProduct = CallingData.getModuleId(this) > 0;
        if (!hasProduct) {
            markUiReady();
        }
        PrefUtils.getPreferences().edit().putBoolean("pref_key_is_new_or_upgrade", true).apply();
        String refer = !TextUtils.isEmpty(CallingData.getRefer(this)) ? CallingData.getRefer(this)
                : "default";
        ReportEvent report = ReportEvent.create(1, 3);
        report.setRefer(refer);
        ReportManager.getInstance().report(report);
    }

    private void reportLaunchReady() {
        long ts = System.currentTimeMillis();
        long ts2 = System.currentTimeMillis();
        FerrariApplication.mLaunchJson.put("UI", ts2 - ts);
        //针对启动报数耗时上传
        ts = TimeTracker.getInstance().get("app.launch.start");
        // Uses the same stamp-and-remove rule as onFirstLaunch, but reports with the second
        // argument 2 instead of 1.
        if (ts > 0) {
            FerrariApplication.mLaunchJson.put("all", ts2 - ts);
            TimeTracker.getInstance().report(
                    201, 2,
                    FerrariApplication.mLaunchJson.toString());
            TimeTracker.getInstance().remove("app.launch.start");
        }

        String refer = !TextUtils.isEmpty(CallingData.getRefer(this)) ? CallingData.getRefer(this)
                : "default";
        // normal report
        ReportEvent report;
        // Caller 16 is reported as event (45, 2) with the normal camera mode id as its parameter;
        // every other caller gets event (1, 1).
        if (CallingData.getCaller(this) == 16) {
            report = ReportEvent.create(45, 2);
            report.setParam(R.id.CAMERA_MODE_NORMAL);

        } else {
            report = ReportEvent.create(1, 1);
        }
        report.setRefer(refer);
        ReportManager.getInstance().report(report);

    }

    private void markUiReady() {

    }

    public void showGuidePage(GuideHelper.Listener listener) {
        GuideHelper.show(this, listener);
    }

}

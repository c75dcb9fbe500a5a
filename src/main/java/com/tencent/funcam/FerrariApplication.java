/*
 * Boots the application in a fixed order and records how long each startup step takes.
 * attachBaseContext installs MultiDex and creates a daemon client covering two extra processes.
 * onCreate then loads preferences, version and device values, the channel and server URL mode, and
 * the SDK and WnsClientHelper setup, and times each step into the static LaunchJson. Work needed
 * only in the main process runs only when the process name equals the package name, and slower
 * tasks go to one background HandlerThread whose looper is quit by a final posted task. Getters
 * and static helpers expose the loaded values, and low-memory events are forwarded to a registered
 * callback.
 */
package com.tencent.funcam;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.tencent.base.BaseSdk;
import com.tencent.base.ui.BaseApplication;
import com.tencent.base.util.PackageUtil;
import com.tencent.common.update.OnlineUpdateManager;
import com.tencent.common.update.PerformanceMonitor;
import com.tencent.funcam.common.config.UrlConfig;
import com.tencent.funcam.logic.manager.MemoryManager;
import com.tencent.funcam.logic.manager.UpdateInfoManager;
import com.tencent.funcam.logic.manager.WeiboManager;
import com.tencent.funcam.util.CollectionUtils;
import com.tencent.funcam.util.ChannelUtil;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.VideoUtil;
import com.tencent.funcam.util.FilterUtil;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.TimeTracker;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.funcam.util.CrashReportUtil;
import com.tencent.funcam.util.SignatureUtil;
import com.tencent.funcam.util.json.LaunchJson;
import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;
import com.tencent.funcam.wns.AccountHelper;
import com.tencent.funcam.wns.Receiver1;
import com.tencent.funcam.wns.Receiver2;
import com.tencent.funcam.wns.Service2;
import com.tencent.funcam.wns.WnsClientHelper;
import com.tencent.ttpic.TtpicInitializer;
import com.tencent.ttpic.camerabase.CameraAttrs;
import com.tencent.ttpic.util.Coffee;
import com.tencent.wns.client.WnsClientLog;
import com.tencent.wns.client.WnsServiceHost;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsMain;

public class FerrariApplication extends BaseApplication {

    private static final String TAG = FerrariApplication.class.getSimpleName();
    public static final String QUA_GOOGLE = "GM_A";
    public static final String QUA_AMAZON = "YMXSD";

    public static final String XiaoMi_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XiaoMi_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static final int APP_ID = 1000322;

    /**
     * Set to true by loadChannelAndUrlMode when the channel id contains QUA_GOOGLE and never reset
     * here; mQuaIsAmazon is only checked when this test fails, so at most one of the two flags is
     * set.
     */
    public static boolean mQuaIsGoogle = false;
    public static boolean mQuaIsAmazon = false;

    private Context appContext;

    private String channelId;
    private int versionCode;
    /**
     * Created fresh in each onCreate and filled from both the main thread and tasks on the
     * background thread, so keys such as "10Fresco" can be added after "AppOnCreate".
     */
    public static LaunchJson mLaunchJson;

    /**
     * 服务器地址模式
     */
    private int urlMode = UrlConfig.DEFAULT_MODE;

    private String versionName;
    private String imei;
    private MemoryManager.LowMemoryCallback callback;
    private String signature = "";

    private boolean storageAvailable = true;
    private boolean blocked = false;
    private boolean memoryEnough = true;
    private DaemonClient daemon;

    /**
     * Written in attachBaseContext and passed to TimeTracker in onCreate as the "app.launch.start"
     * mark.
     */
    private static long appStartTime;

    /**
     * These two bracket MultiDex installation and daemon setup; their difference is stored under
     * "0MultiDex".
     */
    private long attachStartTime;
    private long attachEndTime;

    /**
     * Each entry pairs a process name with a service class name and a receiver class name: WnsMain
     * in the ":service" process, and Service2 in ":process2".
     */
    private DaemonConfigurations buildDaemonConfig() {
        DaemonConfigurations.DaemonConfiguration configurations1 = new DaemonConfigurations.DaemonConfiguration(
                "com.tencent.funcam:service",
                WnsMain.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configurations2 = new DaemonConfigurations.DaemonConfiguration(
                "com.tencent.funcam:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        return new DaemonConfigurations(configurations1, configurations2);
    }

    public static void printTimeCostFromAppOnCreate(String TAG) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Taken before super.attachBaseContext so the launch record starts as early as possible.
        // It uses currentTimeMillis, like the other launch timings measured against it.
        appStartTime = System.currentTimeMillis();
        super.attachBaseContext(base);

        attachStartTime = System.currentTimeMillis();

        // MultiDex.install has to run here, before onCreate touches classes that may sit in
        // secondary dex files on platforms without native multidex support.
        MultiDex.install(this);

        // The daemon client is handed the raw base context here in every process, since this
        // callback runs before onCreate.
        daemon = new DaemonClient(buildDaemonConfig());
        daemon.onAttachBaseContext(base);
        attachEndTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        // Taken before super.onCreate so that "AppOnCreate" spans the whole method in the main
        // process.
        long currentTime = System.currentTimeMillis();
        super.onCreate();

        TimeTracker.getInstance().record("app.launch.start", appStartTime);
        appContext = this;
        // Initialised early because reportAuthInfo and the static getVersionName and
        // getVersionCode reach this instance through AppContext.getContext().
        AppContext.init(this);
        mLaunchJson = new LaunchJson();
        mLaunchJson.put("0MultiDex", attachEndTime - attachStartTime);

        // Tasks posted to appHandler run one at a time in posting order: Fresco first; in the main
        // process, FilterUtil.init and then the deferred tasks; and last the looper quit.
        HandlerThread mAppThread = new HandlerThread("mAppThread", Process.THREAD_PRIORITY_BACKGROUND);
        mAppThread.start();
        final Handler appHandler = new Handler(mAppThread.getLooper());

        initPlaceholder();

        long startPreferenceInitTime = System.currentTimeMillis();
        // Preferences must be ready before loadChannelAndUrlMode, which reads and writes
        // "pref_key_umode" through PrefUtils.
        PrefUtils.init();
        long endPreferenceInitTime = System.currentTimeMillis();
        mLaunchJson.put("1Pref", endPreferenceInitTime - startPreferenceInitTime);

        long startDeviceInfoInitTime = System.currentTimeMillis();

        // Fills versionCode, versionName, signature and imei; the background initCameraAttrs task
        // reads the signature, so this must run before that task is posted.
        loadDeviceInfo();
        long endDeviceInfoInitTime = System.currentTimeMillis();

        mLaunchJson.put("2VerMsiImei", endDeviceInfoInitTime - startDeviceInfoInitTime);

        long startChannelInfoInitTime = System.currentTimeMillis();

        // Sets UrlConfig.currentMode before initWns and the main-process managers start.
        loadChannelAndUrlMode();
        long endChannelInfoInitTime = System.currentTimeMillis();

        mLaunchJson.put("3ChannelURL", endChannelInfoInitTime - startChannelInfoInitTime);

        // Fresco setup runs off the main thread, and its "10Fresco" entry is written whenever the
        // task finishes.
        appHandler.post(new Runnable() {
            @Override
            public void run() {
                long startFresco = System.currentTimeMillis();
                initFresco();
                long endFresco = System.currentTimeMillis();
                mLaunchJson.put("10Fresco", endFresco - startFresco);
            }
        });

        long startWns = System.currentTimeMillis();
        // Runs in every process; only its main-process branch starts the service connection and
        // registers foreground and background callbacks.
        initWns();
        long endWns = System.currentTimeMillis();
        mLaunchJson.put("4WNS", endWns - startWns);

        //只在主进程初始化的内容，如果有其他后台进程的需要根据项目自己定制
        if (isMainProcess()) {
            long startFaceDetect = System.currentTimeMillis();
            // The "5MonitorVideo" entry covers TtpicInitializer, the online update setup and
            // VideoUtil together.
            TtpicInitializer.init(this);
            initOnlineUpdate();
            VideoUtil.init();
            long endFaceDetect = System.currentTimeMillis();
            mLaunchJson.put("5MonitorVideo", endFaceDetect - startFaceDetect);

            long startBugly = System.currentTimeMillis();
            CrashReportUtil.init(appContext);
            long endBugly = System.currentTimeMillis();
            mLaunchJson.put("7RQDBugly", endBugly - startBugly);

            long startLibMemRepoWbCamera = System.currentTimeMillis();
            MemoryManager.getInstance().init();
            ReportManager.getInstance().init();
            WeiboManager.getInstance().init();
            long endLibMemRepoWbCamera = System.currentTimeMillis();
            mLaunchJson.put("8LibMemRepoWeibo", endLibMemRepoWbCamera - startLibMemRepoWbCamera);

            long startFilterEnv = System.currentTimeMillis();
            appHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterUtil.init();
                }
            });
            long endFilterEnv = System.currentTimeMillis();
            mLaunchJson.put("9Filter", endFilterEnv - startFilterEnv);


            // Deferred tasks run before initCameraAttrs on the same thread, so "12WtLoginPicSize"
            // is recorded before "11PhoneAttr" despite the numbering.
            appHandler.post(new Runnable() {
                @Override
                public void run() {
                    long startWtLoginAndSizeCal = System.currentTimeMillis();
                    initDeferredTasks();
                    long endWtLoginAndSizeCal = System.currentTimeMillis();
                    mLaunchJson.put("12WtLoginPicSize", endWtLoginAndSizeCal - startWtLoginAndSizeCal);
                    final long startAttrTime = System.currentTimeMillis();
                    initCameraAttrs();
                    final long endAttrTime = System.currentTimeMillis();
                    mLaunchJson.put("11PhoneAttr", endAttrTime - startAttrTime);
                }
            });

            // Only reached in the main process, so other processes never record "AppOnCreate".
            long appOnTime = System.currentTimeMillis();

            mLaunchJson.put("AppOnCreate", appOnTime - currentTime);
            printTimeCostFromAppOnCreate("app onCreate end");
        }

        // stop the background thread once all queued startup tasks have run, in every process
        appHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looper.quit discards anything posted after this point, so no further work can be
                // queued on appHandler once this task runs.
                appHandler.getLooper().quit();
            }
        });
    }

    private void initPlaceholder() {
    }

    /**
     * Starts PerformanceMonitor at once if an update is already known; onlineUpdateReceiver makes
     * the same check again when "action_check_online_update_finish" arrives.
     */
    private void initOnlineUpdate() {
        OnlineUpdateManager.init(this, new OnlineUpdateConfig());
        if (OnlineUpdateManager.getInstance().isUpdateAvailable()) {
            PerformanceMonitor.getInstance().start();
        }
    }

    /**
     * AppStateUtil and SignatureUtil read from appContext, so this needs appContext to have been
     * set earlier in onCreate.
     */
    private void loadDeviceInfo() {
        versionCode = AppStateUtil.getVersionCode(appContext);
        versionName = AppStateUtil.getVersionName(appContext);
        signature = SignatureUtil.getSignature(appContext);

        imei = AppStateUtil.getImei(appContext);
    }

    /**
     * A stored "pref_key_umode" always wins. Only the first run reads the "url_mode" manifest
     * meta-data, and its result is cached. A meta-data value of "URL_MODE", a missing one or one
     * that is not a whole number maps to the default mode; any other value is read as an int.
     */
    private void loadChannelAndUrlMode() {
        try {
            channelId = ChannelUtil.getChannelId(appContext);
            if (PrefUtils.getPreferences().contains("pref_key_umode")) {
                urlMode = PrefUtils.getPreferences().getInt("pref_key_umode", UrlConfig.DEFAULT_MODE);
            } else {
                ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                        PackageManager.GET_META_DATA);
                // The value may be a string or, when the manifest gives a number, an Integer.
                Object value = applicationInfo.metaData == null ? null : applicationInfo.metaData.get("url_mode");
                // A missing key becomes the default mode's own text, which parses back to the
                // default; meta-data "2" gives urlMode 2, while "abc" takes the
                // NumberFormatException branch.
                String mode = value == null ? String.valueOf(UrlConfig.DEFAULT_MODE) : value.toString();
                // An empty string skips both branches and leaves urlMode at its field value, which
                // is then stored.
                if (!TextUtils.isEmpty(mode)) {
                    if (mode.equalsIgnoreCase("URL_MODE")) {
                        urlMode = UrlConfig.DEFAULT_MODE;
                    } else {
                        try {
                            urlMode = Integer.parseInt(mode);
                        } catch (NumberFormatException e) {
                            urlMode = UrlConfig.DEFAULT_MODE;
                        }
                    }
                }
                PrefUtils.getPreferences().edit().putInt("pref_key_umode", urlMode).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If getApplicationInfo cannot find this package, channelId becomes "" and mode 3 is
            // stored, which then wins on later launches like any stored value.
            channelId = "";
            urlMode = 3;
            PrefUtils.getPreferences().edit().putInt("pref_key_umode", urlMode).apply();
        }
        // Plain substring checks; in the failure path channelId is "", so neither flag is set.
        if (channelId.contains(QUA_GOOGLE))
            mQuaIsGoogle = true;
        else if (channelId.contains(QUA_AMAZON))
            mQuaIsAmazon = true;

        UrlConfig.currentMode = urlMode;
    }

    private void initWns() {

        getCurrentProcessName();
        boolean isMainProcess = PackageUtil.checkMainProcess(this);

        // Runs in every process; the callback only logs crash-report user ids and dialog requests,
        // shows no notification, and returns icon id 0 and no extra config.
        BaseSdk.init(this, new BaseSdk.HostCallback() {
            @Override
            public void onCrashReportUserId(String uid) {
                WnsClientLog.i(TAG, "crash report userId from WNS = " + uid);
            }

            @Override
            public void showDialog(String title, String msg) {
                WnsClientLog.i(TAG, "showDialog()");
            }

            @Override
            public void showNotification(String title, String msg) {

            }

            @Override
            public int getIconResId() {
                return 0;
            }

            @Override
            public BaseSdk.ExtraConfig getExtraConfig() {
                return null;
            }
        });

        if (isMainProcess) {
            // Anonymous registration waits until the service reports it has started; on result
            // code 0 the push state is set and reportAuthInfo sends the account details.
            WnsClientHelper.getInstance().startService(new WnsServiceHost.OnServiceStartListener() {
                @Override
                public void onServiceStarted(WnsServiceHost.ServiceStartResult result) {
                    WnsClientLog.i(TAG, "[initWNS][onServiceStarted] wns service start result = " + result);
                    WnsClientHelper.getInstance().registerAnonymous(new RemoteCallback.AuthCallback() {
                        @Override
                        public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result) {
                            if (result.getResultCode() == 0) {
                                WnsClientHelper.getInstance().setPushState(Long.valueOf("999"), true, 1);
                                reportAuthInfo(result);
                            }
                        }
                    }, null);
                }
            });
            WnsClientHelper.getInstance().startDaemon();
            WnsClientHelper.initialize();

            // Entering the foreground clears background mode and re-authenticates the stored user
            // id when there is one; entering the background sets background mode.
            registerApplicationCallbacks(new BaseApplication.ApplicationCallbacks() {
                @Override
                public void onEnterForeground(Application application) {
                    WnsClientLog.w(TAG, "dispatchApplicationEnterForeground");
                    WnsClientHelper.getInstance().setBackgroundMode(false);
                    String userId = AccountHelper.getInstance().getUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        WnsClientHelper.getInstance().authWithLogined(userId, null);
                    }
                }

                @Override
                public void onEnterBackground(Application application) {
                    WnsClientLog.w(TAG, "dispatchApplicationEnterBackground");
                    WnsClientHelper.getInstance().setBackgroundMode(true);
                }
            });
        }
    }

    /**
     * Called only from the successful auth callback, so result code 0 is set unconditionally; the
     * uid is set on the event and saved, and the imei is attached, each only when non-empty.
     */
    private void reportAuthInfo(RemoteData.AuthResult result) {
        ReportEvent event = ReportEvent.create(31, 6);
        String newId = result.getAccountInfo().getUid();
        if (!TextUtils.isEmpty(newId)) {
            event.setUid(newId);
            WnsClientHelper.saveUid(newId);
        }
        // The imei is read back through AppContext and a cast to FerrariApplication, so the
        // application context must be this class.
        String imeiNumber = ((FerrariApplication) AppContext.getContext().getApplicationContext()).getImei();
        if (!TextUtils.isEmpty(imeiNumber)) {
            event.setImei(imeiNumber);
        }
        event.setResultCode(0);
        ReportManager.getInstance().report(event);
    }

    /**
     * Runs on the background thread after initDeferredTasks and needs the signature that
     * loadDeviceInfo stored.
     */
    private void initCameraAttrs() {
        CameraAttrs.getInstance().init(appContext.getApplicationContext(), getSignature());

        // In PARSE_XML_DEBUG_MODE neither the update receiver is registered nor
        // CameraConfigManager initialised.
        if (!CameraAttrs.PARSE_XML_DEBUG_MODE) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_check_online_update_finish");
            // LocalBroadcastManager delivers only broadcasts sent inside this process through the
            // same manager.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(onlineUpdateReceiver, filter);

            CameraConfigManager.getInstance().init();
        }
    }

    private void initFresco() {
        // Downsampling is switched on in the image pipeline config.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).build());
    }

    /**
     * Computes the picture size, then loads update info (CrashReportUtil gets the content only
     * when it is non-empty), then initialises CollectionUtils.
     */
    private void initDeferredTasks() {
        AppStateUtil.calculatePictureSize();

        UpdateInfoManager.getInstance().init();
        UpdateInfoManager.UpdateInfo updateInfo = UpdateInfoManager.getInstance().getUpdateInfo();
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.content)) {
            CrashReportUtil.reportUpdateInfo(appContext, updateInfo.content);
        }

        CollectionUtils.init(appContext);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Reacts to the update-check finish action the same way initOnlineUpdate does at startup; that
     * action is matched case-sensitively, while the two camera actions are compared ignoring case.
     */
    protected final BroadcastReceiver onlineUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("action_check_online_update_finish")) {
                    if (OnlineUpdateManager.getInstance().isUpdateAvailable()) {
                        PerformanceMonitor.getInstance().start();
                    }
                } else if (action.equalsIgnoreCase("error_action_camera_open_failed")) {
                    // camera errors are not handled here
                } else if (action.equalsIgnoreCase("error_action_camera_run_exception")) {
                }
            }
        }
    };

    public String getAppChannelId() {
        return channelId;
    }

    public int getAppVersionCode() {
        return versionCode;
    }

    public String getAppVersionName() {
        return versionName;
    }

    /**
     * Cuts at the last dot: "1.2.3" gives "1.2", "12" has no dot and comes back unchanged, and a
     * null or empty name is returned as it is.
     */
    public String getAppVersionShortName() {
        if (!TextUtils.isEmpty(versionName)) {
            int split = versionName.lastIndexOf(".");
            if (split != -1) {
                return versionName.substring(0, split);
            }
        }
        return versionName;
    }

    public String getImei() {
        return imei;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isL() {
        return Coffee.isSign(signature);
    }

    /**
     * True until setStorageAvailable changes it.
     */
    public boolean isStorageAvailable() {
        return storageAvailable;
    }

    public void setStorageAvailable(boolean storageAvailable) {
        this.storageAvailable = storageAvailable;
    }

    /**
     * Only one callback is kept; a later call replaces it, and null turns off forwarding from
     * onLowMemory.
     */
    public void setCallback(MemoryManager.LowMemoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (callback != null) {
            callback.onLowMemory();
        }
    }

    /**
     * Recomputes memoryEnough on every call, requiring getTotalMemory to return at least 131072,
     * and reports false while blocked is true.
     */
    public boolean isValid() {
        memoryEnough = AppStateUtil.getTotalMemory(appContext) >= 131072;

        return !blocked && memoryEnough;
    }

    /**
     * If getCurrentProcessName returns null, equals gives false and all main-process work is
     * skipped.
     */
    private boolean isMainProcess() {
        String packageName = this.getPackageName();
        String processName = getCurrentProcessName();
        return packageName.equals(processName);
    }


    /**
     * Scans the running processes for this pid and returns null when no entry matches.
     */
    private String getCurrentProcessName() {
        final int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Needs AppContext.init to have run; a null or empty version name comes back as "".
     */
    public static String getVersionName() {
        FerrariApplication application = (FerrariApplication)(AppContext.getContext().getApplicationContext());
        return TextUtils.isEmpty(application.getAppVersionName())? "" : application.getAppVersionName();
    }

    /**
     * Returns 0 if called before loadDeviceInfo has set versionCode, since the field starts at its
     * default.
     */
    public static int getVersionCode() {
        FerrariApplication application = (FerrariApplication)(AppContext.getContext().getApplicationContext());
        return application.getAppVersionCode();
    }
}

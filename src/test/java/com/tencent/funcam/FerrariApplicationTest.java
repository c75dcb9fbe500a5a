/*
 * Tests the application's start-up on Robolectric's application object: the launch stages it
 * records, the URL mode taken from preferences or manifest metadata, anonymous WNS auth, the
 * report log and the memory threshold. Start-up work goes on in a background thread, so the tests
 * that inspect it first poll for its last stage. Preference edits are committed synchronously
 * before onCreate is called again, so the rerun reads them.
 */
package com.tencent.funcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.funcam.common.config.UrlConfig;
import com.tencent.funcam.logic.manager.MemoryManager;
import com.tencent.funcam.logic.manager.UpdateInfoManager;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.funcam.util.TimeTracker;
import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;
import com.tencent.funcam.wns.AccountHelper;
import com.tencent.funcam.wns.WnsClientHelper;
import com.tencent.wns.service.WnsMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FerrariApplicationTest {

    static FerrariApplication app() {
        return (FerrariApplication) RuntimeEnvironment.getApplication();
    }

    /** Waits for the start-up background thread to put its last stage. */
    static void awaitAppThread() throws InterruptedException {
        // Polls every 50 ms up to 200 times, about 10 s in all; on timeout it returns quietly and
        // leaves the asserts that follow to fail.
        for (int i = 0; i < 200 && !FerrariApplication.mLaunchJson.has("11PhoneAttr"); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startRunsTheWholeSequence() throws Exception {
        FerrariApplication app = app();
        awaitAppThread();

        assertTrue(Fresco.hasBeenInitialized());
        for (String stage : new String[]{"0MultiDex", "1Pref", "2VerMsiImei", "3ChannelURL", "4WNS",
                "5MonitorVideo", "7RQDBugly", "8LibMemRepoWeibo", "9Filter", "10Fresco",
                "11PhoneAttr", "12WtLoginPicSize", "AppOnCreate"}) {
            // Each name must be a key of mLaunchJson; the assert message names any that is
            // missing.
            assertTrue(stage, FerrariApplication.mLaunchJson.has(stage));
        }
        // on the clock the later launch stages are measured with
        long sinceStart = System.currentTimeMillis() - TimeTracker.getInstance().get("app.launch.start");
        // The launch start must lie in the past and less than 600000 ms, ten minutes, ago.
        assertTrue(String.valueOf(sinceStart), sinceStart >= 0 && sinceStart < 600000);
        assertTrue(AppStateUtil.sPictureSize > 0);
        // no stored mode: the manifest's "URL_MODE" gives the default, which is then stored
        assertEquals(UrlConfig.DEFAULT_MODE, UrlConfig.currentMode);
        assertEquals(UrlConfig.DEFAULT_MODE, PrefUtils.getPreferences().getInt("pref_key_umode", -1));
        // The earliest recorded service start must target WnsMain.
        assertEquals(WnsMain.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedModeWinsAndAnUpgradeIsNoted() throws Exception {
        FerrariApplication app = app();
        awaitAppThread();
        // A stored mode of 2 and a stored previous version of 0.9 are in place before onCreate
        // runs again.
        PrefUtils.getPreferences().edit().putInt("pref_key_umode", 2)
                .putString("pref_key_last_version_name", "0.9").commit();

        app.onCreate();
        awaitAppThread();

        assertEquals(2, UrlConfig.currentMode);
        // The update info reads the previous and current version names joined by an arrow.
        assertEquals("0.9 -> 1.0.0", UpdateInfoManager.getInstance().getUpdateInfo().content);
    }

    @Test
    public void aNumericManifestModeIsReadAndNoMetaDataGivesTheDefault() throws Exception {
        FerrariApplication app = app();
        awaitAppThread();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A numeric url_mode in the metadata is read when no mode is stored; removing
        // pref_key_umode before each rerun keeps a stored value from winning.
        info.metaData.putInt("url_mode", 2);
        PrefUtils.getPreferences().edit().remove("pref_key_umode").commit();
        app.onCreate();
        awaitAppThread();
        assertEquals(2, UrlConfig.currentMode);

        // Null metadata leaves no manifest mode, so the mode falls back to the default.
        info.metaData = null;
        PrefUtils.getPreferences().edit().remove("pref_key_umode").commit();
        app.onCreate();
        awaitAppThread();
        assertEquals(UrlConfig.DEFAULT_MODE, UrlConfig.currentMode);
    }

    @Test
    public void anonymousAuthHandsBackAUidAndReportsIt() throws Exception {
        FerrariApplication app = app();
        // A fresh application has no stored uid yet; only after the main looper is idled must a
        // uid be stored, match the client's and show up in a report.
        assertEquals("", AccountHelper.getInstance().getUserId());

        shadowOf(Looper.getMainLooper()).idle();

        String uid = AccountHelper.getInstance().getUserId();
        assertFalse(uid.isEmpty());
        assertEquals(uid, WnsClientHelper.getClient().getUid());
        assertTrue(WnsClientHelper.getClient().isPushEnabled());
        ReportManager.getInstance().flush();
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "report.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.contains("\"category\":31,\"sub\":6")
                && log.contains("\"uid\":\"" + uid + "\"") && log.contains("\"resultCode\":0"));
    }

    @Test
    public void reportsAreWrittenOnceOnFlush() throws Exception {
        File file = new File(app().getFilesDir(), ReportManager.FILE_NAME);
        // A timing report, category 201 sub 2, whose extra is itself JSON, is written by the first
        // flush.
        TimeTracker.getInstance().report(201, 2, "{\"all\":5}");
        ReportManager.getInstance().flush();
        ReportEvent event = ReportEvent.create(31, 7);
        event.setPushId("p1");
        ReportManager.getInstance().report(event);
        ReportManager.getInstance().flush();
        // The last flush finds nothing pending and returns early, so writing events twice would
        // show up as a second copy in the log.
        ReportManager.getInstance().flush();

        String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Splitting on a marker that appears n times, not at the very end, gives n + 1 pieces, so
        // each marker must appear exactly once.
        assertEquals(1, log.split("\"sub\":2,").length - 1);
        // The JSON extra is kept as an escaped string value, not a nested object.
        assertTrue(log, log.contains("\"extra\":\"{\\\"all\\\":5}\""));
        assertEquals(1, log.split("\"pushId\":\"p1\"").length - 1);
    }

    @Test
    public void memoryThresholdAndLowMemoryCallback() {
        FerrariApplication app = app();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 131072L * 1024;
        shadowOf(am).setMemoryInfo(info);
        // Exactly 131072 KB of total memory passes and 1 KB less fails, so the bound is inclusive.
        assertTrue(app.isValid());
        info.totalMem -= 1024;
        shadowOf(am).setMemoryInfo(info);
        assertFalse(app.isValid());

        final int[] calls = {0};
        app.setCallback(new MemoryManager.LowMemoryCallback() {
            @Override
            public void onLowMemory() {
                calls[0]++;
            }
        });
        // Each onLowMemory call reaches the registered callback once.
        app.onLowMemory();
        assertEquals(1, calls[0]);
    }
}

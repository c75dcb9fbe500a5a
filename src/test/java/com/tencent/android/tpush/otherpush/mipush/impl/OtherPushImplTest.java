/*
 * Checks how the push id and key are stored and read back, and that the camera screen registers
 * for push only in the app's main process. Before each test, both values are set through the
 * setters and their background writes are allowed to finish. The in-memory copies are then
 * blanked, so every read has to go to the preferences file.
 */
package com.tencent.android.tpush.otherpush.mipush.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.util.TaskExecutor;
import com.tencent.funcam.Device;
import com.tencent.funcam.FerrariApplication;
import com.tencent.funcam.module.camera.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OtherPushImplTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        OtherPushImpl.setAppid(app, "2882303761517");
        OtherPushImpl.setAppKey(app, "5601751746");
        // The writes run on the executor's one thread; a task handed in after them ends after them.
        final CountDownLatch written = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));
        OtherPushImpl.miAppid = "";
        OtherPushImpl.miAppkey = "";
    }

    @Test
    public void storesIdAndKeyEncryptedAndReadsThemBackWithAnEmptyCache() {
        SharedPreferences sp = app.getSharedPreferences("xg.otherpush.xml", Context.MODE_PRIVATE);
        String storedId = sp.getString(OtherPushImpl.TPUSH_MI_APP_ID, null);
        assertNotNull(storedId);
        // The stored strings must differ from the plain values, yet the getters below still return
        // the plain ones, so the file holds a transformed form.
        assertNotEquals("2882303761517", storedId);
        assertNotEquals("5601751746", sp.getString(OtherPushImpl.TPUSH_MI_APP_KEY, null));

        assertEquals("2882303761517", OtherPushImpl.getAppid(app));
        assertEquals("5601751746", OtherPushImpl.getAppKey(app));
    }

    @Test
    public void theCameraScreenRegistersOnlyInTheMainProcess() throws Exception {
        // 2 * 1024 * 1024 KB is 2,097,152 KB, far above the 131072 KB threshold.
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only running process is named "<package>:service" and carries this test's own pid,
        // so the app sees itself as that service process and no token appears.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":service", android.os.Process.myPid(), null);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        Robolectric.buildActivity(CameraActivity.class).setup();
        Device.settle();
        assertNull(OtherPushImpl.getToken(app));

        // The same process info, renamed to the bare package name, makes the next camera screen
        // run as the main process, which must yield a token and the expected app key.
        process.processName = app.getPackageName();
        Robolectric.buildActivity(CameraActivity.class).setup();
        Device.settle();
        assertNotNull(OtherPushImpl.getToken(app));
        assertEquals(FerrariApplication.XiaoMi_APP_KEY, OtherPushImpl.getAppKey(app));

        // Unregistering removes the token again, so a later read returns null.
        OtherPushImpl.unregisterPush(app);
        assertNull(OtherPushImpl.getToken(app));
    }
}

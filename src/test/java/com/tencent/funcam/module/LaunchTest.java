package com.tencent.funcam.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.funcam.CallingData;
import com.tencent.funcam.Device;
import com.tencent.funcam.module.camera.CameraActivity;
import com.tencent.huquw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void device() {
        // The same setup as CameraActivityTest, where a lower value leads to the unusable-app
        // dialog.
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
    }

    @Test
    public void proxyForwardsTheLinkAndRelaysTheCameraResult() throws Exception {
        Uri link = Uri.parse("funcam://TTPTCAMERA?refer=push");
        Activity proxy = Robolectric.buildActivity(ProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The proxy starts the camera for a result, passes the link on unchanged as its data, and
        // stays open while it waits.
        ShadowActivity.IntentForResult started = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(link, started.intent.getData());
        assertFalse(proxy.isFinishing());

        // The camera gets the link and its reports see where it came from.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        Device.settle();
        assertEquals(R.id.btn_camera, CallingData.getModuleId(camera));
        assertEquals("push", CallingData.getRefer(camera));
        // The caller recorded for a launch that arrived through the proxy.
        assertEquals(3, CallingData.getCaller(camera));
        assertTrue(Device.reports().contains("\"refer\":\"push\""));

        Intent data = new Intent().putExtra("picture", "a.jpg");
        // Delivering the camera's result makes the proxy finish with the same code and extras.
        shadowOf(proxy).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertTrue(proxy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
        assertEquals("a.jpg", shadowOf(proxy).getResultIntent().getStringExtra("picture"));
    }

    @Test
    public void aSecondLinkInTheTaskOpensItsOwnPage() {
        // A face link selects the beauty module.
        CameraActivity first = Robolectric.buildActivity(CameraActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("funcam://TTPTFACE/FaceWhiten"))).setup().get();
        assertEquals(R.id.btn_beauty, CallingData.getModuleId(first));
        CameraActivity second = Robolectric.buildActivity(CameraActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("funcam://TTPTCAMERA?refer=link"))).setup().get();
        // The second camera in the same task reads its own link and opens the camera module
        // instead of keeping the first one's.
        assertEquals(first.getTaskId(), second.getTaskId());
        assertEquals(R.id.btn_camera, CallingData.getModuleId(second));
    }

    @Test
    public void backAndHomeLeaveWithAResult() {
        CameraActivity back = Robolectric.buildActivity(CameraActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        // Back and the home button both finish with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(back).getResultCode());

        CameraActivity home = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(home).getResultCode());
    }

    @Test
    public void bg2fgIsReportedOncePerReturnAndReportsFlushOnLeaving() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        Device.settle();
        // Marking the process as cached before stopping lets the activity see the app as gone to
        // the background.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        String before = Device.reports();
        // What was pending when the app left is in the log.
        assertTrue(before.contains("\"category\":1,\"sub\":2"));

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // A restart after coming back to the foreground is one return, so one bg2fg report is
        // added.
        controller.restart().start().resume();
        // A pause and resume without a stop is not a return and adds nothing, hence the +1.
        controller.pause().resume();
        assertEquals(Device.count(before, "bg2fg") + 1, Device.count(Device.reports(), "bg2fg"));
    }

    /**
     * Replaces the shadow process list with a single entry for this app's package at the given
     * importance.
     */
    private static void setImportance(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}

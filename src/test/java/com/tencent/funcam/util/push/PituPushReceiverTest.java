/*
 * Robolectric tests of the push receiver. Each test broadcasts push SDK feedback or message
 * intents to the app's own package, then drains the main looper so the receiver has run. It then
 * checks the report entries in Device.reports() and the notification posted through the
 * NotificationManager shadow. tap checks that the notification opens the internal push action and
 * returns that intent, and message reduces it to its data URI. The After hook empties
 * CallingData's static cache so a link stored by one test cannot steer the next.
 */
package com.tencent.funcam.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.funcam.CallingData;
import com.tencent.funcam.Device;
import com.tencent.funcam.module.ProxyActivity;
import com.tencent.funcam.module.camera.CameraActivity;
import com.tencent.funcam.module.camera.MaterialsMgrFragment;
import com.tencent.huquw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PituPushReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** CallingData keeps each task's link for the life of the process; tests share one task. */
    @After
    public void forgetTheLink() throws Exception {
        // Private static field read by reflection, so get(null) needs no instance; renaming the
        // field makes every test fail here with NoSuchFieldException.
        Field cache = CallingData.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app's receivers; Robolectric delivers the broadcast
        // on the main looper, so nothing has run yet when this returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        // Runs the queued broadcast; without it the assertions would see no reports or
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void feedback(int type, int errorCode) {
        // Token and tag are fixed, and the report assertions below search for "tok1".
        send(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra(XGPushBaseReceiver.EXTRA_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "tok1").putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, "vip"));
    }

    /** Sends a text message and returns the data of the intent its notification opens. */
    private String message(String title, String customJson) {
        return tap(title, customJson).getDataString();
    }

    private Intent tap(String title, String customJson) {
        send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_TITLE, title)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "text").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customJson));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later message posted under the same id replaces the earlier one, so the title check
        // ties the notification read here to this message.
        Notification n = shadowOf(nm).getNotification(17);
        assertEquals(title, shadowOf(n).getContentTitle().toString());
        // The PendingIntent's wrapped intent is read without sending it, so nothing is launched.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.tencent.android.tpush.action.INTERNAL_PUSH_MESSAGE", tap.getAction());
        return tap;
    }

    @Test
    public void registerAndTagResultsAreReported() throws Exception {
        // Four results: a registration that worked, one that failed with code 3, a set-tag that
        // worked and a delete-tag that failed with code 2.
        feedback(XGPushBaseReceiver.FEEDBACK_REGISTER, 0);
        feedback(XGPushBaseReceiver.FEEDBACK_REGISTER, 3);
        feedback(XGPushBaseReceiver.FEEDBACK_SET_TAG, 0);
        feedback(XGPushBaseReceiver.FEEDBACK_DELETE_TAG, 2);

        String reports = Device.reports();
        // Today as a yyyyMMdd number, the form the report's date field must match; a run that
        // crosses midnight between the broadcast and this line would fail.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // a registration that worked is reported as 5, one that failed with its error code
        assertEquals(2, Device.count(reports, "\"category\":31,\"sub\":2"));
        assertTrue(reports.contains("\"date\":" + today + ",\"token\":\"tok1\",\"resultCode\":5}"));
        assertTrue(reports.contains("\"token\":\"tok1\",\"resultCode\":3}"));
        // Set-tag results are sub 4 and delete-tag results sub 5; (?s) lets .* span line breaks
        // and \d+ accepts any time value.
        assertTrue(reports.matches("(?s).*\"sub\":4,\"time\":\\d+,\"resultCode\":0}.*"));
        assertTrue(reports.matches("(?s).*\"sub\":5,\"time\":\\d+,\"resultCode\":2}.*"));
    }

    @Test
    public void textMessageOpensThePageItsModeNames() throws Exception {
        assertEquals("push://TTPTCAMERA?refer=xg", message("m1", "{\"mode\":1,\"intUrl\":\"TTPTCAMERA?refer=xg\"}"));
        assertEquals("push://TTPTMATERIALS?mid=mat7&refer=push", message("m2", "{\"mode\":2,\"arg\":\"mat7\"}"));
        assertEquals("push://TTPTBANNERSOCIAL?param=b1&refer=push", message("m3", "{\"mode\":3,\"arg\":\"b1\"}"));
        assertEquals("push://TTPTMARKETING?param=k1&refer=push", message("m4", "{\"mode\":4,\"arg\":\"k1\"}"));
        assertEquals("push://TTPTFRONTPAGE?refer=push", message("m5", "{\"mode\":7}"));
        assertEquals("push://TTPTFRONTPAGE?refer=push", message("m6", "{mode:"));
        // every message is counted, bad JSON too
        assertEquals(6, Device.count(Device.reports(), "\"category\":31,\"sub\":3"));
    }

    @Test
    public void tappingAMaterialsMessageOpensTheAppAtTheMaterialsList() throws Exception {
        // Device is set up with 2*1024*1024 memory and cameras before CameraActivity is built
        // below.
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        tap("Stickers", "{\"mode\":2,\"arg\":\"mat7\"}");
        // Sending the PendingIntent makes Robolectric record the activity it starts, which the
        // next line reads.
        shadowOf(nm).getNotification(17).contentIntent.send();

        Intent launched = shadowOf(app).getNextStartedActivity();
        // The notification opens ProxyActivity, which passes the request on with
        // startActivityForResult; that forwarded intent then builds CameraActivity.
        Activity proxy = Robolectric.buildActivity(ProxyActivity.class, launched).setup().get();
        Intent forwarded = shadowOf(proxy).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, forwarded).setup().get();
        Device.settle();

        // Five rounds of a 50 ms sleep and a looper drain, about 250 ms in all, give work posted
        // back to the main thread time to land; slower work would make the fragment check fail.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(camera.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof MaterialsMgrFragment);
        assertEquals(R.id.btn_material, CallingData.getModuleId(camera));
        assertEquals("mat7", CallingData.getMid(camera));
        // The sub may be 1, 2 or 3, but the report must carry refer push, taken from the tapped
        // link.
        assertTrue(Device.reports().matches("(?s).*\"category\":1,\"sub\":[123],.*\"refer\":\"push\".*"));
    }
}

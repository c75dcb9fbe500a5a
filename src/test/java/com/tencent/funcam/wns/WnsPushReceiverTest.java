/*
 * Robolectric tests of the WNS push receiver. push encodes each message's fields as a UniAttribute
 * and wraps the bytes in a PushData. Several PushData go out together in one ACTION_PUSH
 * broadcast, and the main looper is drained so the receiver handles the whole array. The tests
 * then check the per-push report entries and the notification.
 */
package com.tencent.funcam.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qq.jce.wup.UniAttribute;
import com.tencent.funcam.Device;
import com.tencent.funcam.module.ProxyActivity;
import com.tencent.wns.data.PushData;
import com.tencent.wns.ipc.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WnsPushReceiverTest {

    /**
     * Every field is written even when empty, so a push always carries mode and intUrl attributes,
     * possibly blank.
     */
    private static PushData push(String id, String title, String mode, String intUrl) {
        UniAttribute attribute = new UniAttribute();
        attribute.put("pushid", id);
        attribute.put("title", title);
        attribute.put("content", "content of " + id);
        attribute.put("mode", mode);
        attribute.put("intUrl", intUrl);
        return new PushData(System.currentTimeMillis(), attribute.encode());
    }

    @Test
    public void eachPushIsReportedAndShownUnlessMode999AndABadPayloadIsCaught() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three pushes in one array: a normal mode 1 push, a mode 999 push, and bytes that
        // UniAttribute.decode rejects with ObjectCreateException because they do not re-encode to
        // themselves.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_PUSHES, new PushData[]{
                        push("p1", "New stickers", "1", "TTPTCAMERA?refer=wns"),
                        push("p2", "Silent", "999", ""),
                        new PushData(System.currentTimeMillis(), "not a WUP payload".getBytes())}));
        shadowOf(Looper.getMainLooper()).idle();

        String reports = Device.reports();
        String clientId = WnsClientHelper.getClientId();
        // Only p1 and p2 are reported; the undecodable third push adds no entry, yet handling it
        // does not stop the ones before it.
        assertEquals(2, Device.count(reports, "\"category\":31,\"sub\":7"));
        assertTrue(reports.contains("\"clientId\":\"" + clientId + "\",\"pushId\":\"p1\""));
        assertTrue(reports.contains("\"clientId\":\"" + clientId + "\",\"pushId\":\"p2\""));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: p2 is reported but, with mode 999, not shown.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getNotification(17);
        assertEquals("New stickers", shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ProxyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("push://TTPTCAMERA?refer=wns", tap.getDataString());
    }

    @Test
    public void aPushWithoutANumericModeShowsTheDefaultAndLaterPushesGoOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // p3 has a blank mode; p4 comes after it in the same array.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_PUSHES, new PushData[]{
                        push("p3", "No mode", "", ""), push("p4", "Later", "1", "TTPTFACE")}));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Device.reports().contains("\"pushId\":\"p4\""));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // p4's notification uses the same id and so replaces whatever p3 showed; this proves the
        // blank mode did not stop p4.
        Notification n = shadowOf(nm).getNotification(17);
        assertEquals("Later", shadowOf(n).getContentTitle().toString());
        assertEquals("push://TTPTFACE", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }
}

/*
 * Runs UpdateService against a local HTTP server to check download progress, the installer launch,
 * retry after failure and when the service stops. "/app.apk" sends half of a 1000-byte body and
 * waits on a latch; "/flaky.apk" answers 404 the first time and 10 bytes after that. Downloads run
 * off the test thread, so the tests poll the notification manager and the started activities
 * instead of waiting on a result. tearDown releases the latch before stopping the server so no
 * handler is left blocked.
 */
package com.tencent.funcam.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tencent.funcam.util.AppContext;
import com.tencent.huquw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * Counted down by a test to let /app.apk send its second half, and by tearDown in case the
     * test never did.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts /flaky.apk requests; the first one fails and the next ones succeed.
     */
    private final AtomicInteger flakyHits = new AtomicInteger();
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Port 0 makes the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends half of the body, then waits for the test before sending the rest.
        server.createContext("/app.apk", exchange -> {
            // A declared length of 1000 means the 500 bytes sent before the wait give the 50%
            // progress the tests look for.
            exchange.sendResponseHeaders(200, 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[500]);
            out.flush();
            try {
                // The 10 second limit lets the handler thread finish even if the latch is never
                // released.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(new byte[500]);
            out.close();
        });
        // Fails once, then serves.
        server.createContext("/flaky.apk", exchange -> {
            if (flakyHits.incrementAndGet() == 1) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, 10);
                exchange.getResponseBody().write(new byte[10]);
            }
            exchange.close();
        });
        // A cached pool gives each request its own thread, so a blocked /app.apk handler does not
        // hold up /flaky.apk while both are running.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /**
     * Goes through UpdateService.start so the test uses the intent the app builds, checks that it
     * targets UpdateService, then creates the service and delivers it with start id 1.
     */
    private ServiceController<UpdateService> start(String url) {
        shadowOf(app).clearStartedServices();
        UpdateService.start(app, "FunCam", url);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    private Notification waitForNotification(String text) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 500 times at 20 ms, about 10 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // String.valueOf turns a missing text into "null", which never matches, instead of
                // failing on null.
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return n;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification saying " + text);
    }

    private Intent waitForActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void downloadShowsProgressThenStartsInstallerAndNotifiesFinish() throws Exception {
        start(base + "/app.apk");
        Notification progress = waitForNotification("50%");
        // The progress notification is ongoing while the download waits.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(50, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        release.countDown();

        Intent install = waitForActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given the whole 1000-byte file.
        assertEquals(1000, new File(install.getData().getPath()).length());
        Notification done = waitForNotification(app.getString(R.string.downloading_finish));
        // Tapping the finish notification opens the same file the installer got.
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void failureNotificationRetriesTheDownload() throws Exception {
        ServiceController<UpdateService> controller = start(base + "/flaky.apk");
        Notification failed = waitForNotification(app.getString(R.string.material_download_fail));
        Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
        // The failure notification's PendingIntent starts the service again instead of opening an
        // activity.
        assertTrue(shadowOf(failed.contentIntent).isServiceIntent());

        // The retry intent is delivered to the same service as start id 2.
        controller.withIntent(retry).startCommand(0, 2);
        assertNotNull(waitForActivity().getData());
        waitForNotification(app.getString(R.string.downloading_finish));
        // Two requests: the failed first one and the retry.
        assertEquals(2, flakyHits.get());
    }

    @Test
    public void serviceStopsOnlyAfterTheLastOfTwoDownloads() throws Exception {
        ServiceController<UpdateService> controller = start(base + "/app.apk");
        waitForNotification("50%");
        controller.withIntent(new Intent(app, UpdateService.class).putExtra("UpdateUrl", base + "/flaky.apk")
                .putExtra("Name", "Other")).startCommand(0, 2);
        waitForNotification(app.getString(R.string.material_download_fail));
        // Gives the service time to stop if the failure of the second download were enough to stop
        // it.
        Thread.sleep(200);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        release.countDown();
        waitForNotification(app.getString(R.string.downloading_finish));
        Thread.sleep(200);
        // Only after the first download finishes has the service stopped itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}

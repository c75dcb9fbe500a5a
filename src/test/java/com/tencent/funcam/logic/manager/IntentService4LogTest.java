/*
 * Drives IntentService4Log by calling onHandleIntent directly with write intents that carry a log
 * message. It then reads pitu_log.txt from the app's "log" storage folder. The test checks the
 * timestamp prefix on each line, the rotation once the file passes 2 MB, and that a close request
 * goes out as a separate service intent after which writing starts again.
 */
package com.tencent.funcam.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.AppStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentService4LogTest {

    /**
     * Builds the write intent; the service reads the message from the log_msg extra.
     */
    private static Intent write(String msg) {
        return new Intent("com.tencent.ttpic.logic.manager.action.log.write")
                .putExtra("com.tencent.ttpic.logic.manager.extra.log_msg", msg);
    }

    @Test
    public void appendsTimestampedLinesRotatesPast2MbAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        File log = new File(AppStateUtil.getStorageDir(app, "log"), "pitu_log.txt");
        ServiceController<IntentService4Log> controller = Robolectric.buildService(IntentService4Log.class).create();
        IntentService4Log service = controller.get();
        try {
            service.onHandleIntent(write("first"));
            // The trailing newline does not produce an extra empty line: the file still reads as
            // two lines.
            service.onHandleIntent(write("second\n"));
            List<String> lines = Files.readAllLines(log.toPath());
            assertEquals(2, lines.size());
            // A line looks like "yyyy-MM-dd, HH:mm:ss message"; the failure message is the line
            // itself.
            assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d first"));
            assertTrue(lines.get(1).endsWith(" second"));

            RandomAccessFile big = new RandomAccessFile(log, "rw");
            // Pads the log to 2 MB + 1 = 2097153 bytes, one byte past the limit, so the next write
            // rotates it.
            big.setLength(2 * 1024 * 1024 + 1);
            big.close();
            service.onHandleIntent(write("third"));
            lines = Files.readAllLines(log.toPath());
            // Only the new line is left, so the oversized content was not kept in this file.
            assertEquals(1, lines.size());
            assertTrue(lines.get(0), lines.get(0).matches("[-0-9, :]+ third"));

            // Clears earlier started services so the next one taken is the close request.
            shadowOf(app).clearStartedServices();
            // requestClose only starts the service with a close intent; the test picks it up and
            // delivers it by hand.
            IntentService4Log.requestClose();
            Intent close = shadowOf(app).getNextStartedService();
            assertEquals("com.tencent.ttpic.logic.manager.action.log.write.close", close.getAction());
            service.onHandleIntent(close);
            service.onHandleIntent(write("fourth"));
            // After closing, a new write opens the file again and appends, giving "third" plus
            // "fourth".
            assertEquals(2, Files.readAllLines(log.toPath()).size());
        } finally {
            // Destroyed in finally so the service is torn down even when an assertion fails.
            controller.destroy();
        }
    }
}

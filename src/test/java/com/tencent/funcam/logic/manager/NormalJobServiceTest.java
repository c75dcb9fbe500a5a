/*
 * Sends NormalJobService its intents directly and checks what they do on the device. DEL removes a
 * picture file and its MediaStore row, asks the media scanner to rescan the path, and reports
 * success or failure in a local DEL_COMPLETE broadcast. DEL_ENTIRE_FOLDER removes a folder tree.
 * SET_BRIGHTNESS_MAX and RESUME_BRIGHTNESS switch the system brightness settings and put them
 * back. Each test gets a newly created service, which tearDown destroys.
 */
package com.tencent.funcam.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.funcam.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NormalJobServiceTest {
    private static final String ACTION = "com.tencent.ttpic.logic.manager.action.";
    private static final String PATH = "com.tencent.ttpic.logic.manager.extra.pic_path";
    /**
     * Filled by the local receiver registered in setUp; one entry per DEL_COMPLETE broadcast.
     */
    private final List<Intent> results = new ArrayList<>();
    private Application app;
    private ServiceController<NormalJobService> controller;
    private NormalJobService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        controller = Robolectric.buildService(NormalJobService.class).create();
        service = controller.get();
        // LocalBroadcastManager delivers on the main looper, so results stays empty until that
        // looper is idled.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(ACTION + "DEL_COMPLETE"));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Creates missing parent folders, then an empty file, and returns it.
     */
    private static File newFile(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void deletesPictureAndItsMediaStoreRow() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "pic.jpg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The DATA column of the inserted row gives the file path; the file is then created there
        // so both the row and the file exist for the delete.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File pic = new File(cursor.getString(0));
        cursor.close();
        newFile(pic.getParentFile(), pic.getName());
        Intent del = new Intent(ACTION + "DEL").putExtra(PATH, pic.getPath());

        service.onHandleIntent(del);
        assertFalse(pic.exists());
        assertEquals(0, resolver.query(uri, null, null, null, null).getCount());
        // The service has to send a media scanner scan broadcast for the file's Uri.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(scan -> Uri.fromFile(pic)
                .equals(scan.getData()) && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction())));
        // It also has to scan the path through MediaScannerConnection.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pic.getPath()));

        // The picture is gone now: a second delete reports failure.
        service.onHandleIntent(del);
        // Runs the queued local broadcasts so both DEL_COMPLETE results are in the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so a
        // missing extra also fails.
        assertTrue(results.get(0).getBooleanExtra("delete_pic_success", false));
        assertFalse(results.get(1).getBooleanExtra("delete_pic_success", true));
    }

    @Test
    public void deletesWholeFolder() throws Exception {
        File folder = new File(app.getFilesDir(), "shots");
        // A nested subfolder makes sure the delete goes down the tree and not just over the top
        // level.
        newFile(new File(folder, "day1"), "a.jpg");
        newFile(folder, "b.jpg");

        service.onHandleIntent(new Intent(ACTION + "DEL_ENTIRE_FOLDER").putExtra(PATH, folder.getPath()));
        assertFalse(folder.exists());
    }

    @Test
    public void setsMaxBrightnessInManualModeAndRestores() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Starts from automatic mode at level 90 so that the restore can be told apart from the
        // max setting.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 90);

        service.onHandleIntent(new Intent(ACTION + "SET_BRIGHTNESS_MAX"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // 255 is the top of Android's 0–255 screen brightness range.
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));

        service.onHandleIntent(new Intent(ACTION + "RESUME_BRIGHTNESS"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Both the mode and the level are back to what they were before.
        assertEquals(90, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
    }
}

/*
 * Robolectric tests for the materials manager screen reached from the camera's materials button.
 * Each test builds a fresh CameraActivity and writes material rows directly into the database
 * through its own DaoSession. It then opens the screen and checks the list, the empty view,
 * deletion and the way back. top() pumps the main looper several times before reading the fragment
 * in android.R.id.content, and open() builds on it. Both need setUp to have run, because it
 * supplies the activity and the session.
 */
package com.tencent.funcam.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.funcam.Device;
import com.tencent.funcam.logic.dao.DaoMaster;
import com.tencent.funcam.logic.dao.DaoSession;
import com.tencent.funcam.logic.dao.MaterialDao;
import com.tencent.funcam.logic.dao.MaterialMetaData;
import com.tencent.funcam.logic.dao.MaterialStoreTest;
import com.tencent.huquw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MaterialsMgrFragmentTest {
    /**
     * A second session on the same database name as the app, so rows inserted here are the ones
     * the screen reads, and refresh() sees what the screen wrote back.
     */
    private DaoSession session;
    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setMemory(2 * 1024 * 1024);
        Device.addCameras();
        MaterialStoreTest.resetStore();
        // Device and store setup come before buildActivity so the activity starts with them in
        // place; the session is opened afterwards because its helper needs the activity as
        // context.
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Device.settle();
        session = new DaoMaster(new DaoMaster.OpenHelper(activity, MaterialDao.DB_NAME)
                .getWritableDb()).newSession();
    }

    /**
     * Ten rounds give 10 × 50 ms = 500 ms of real waiting for the background load and 10 × 400 ms
     * = 4 s of main-looper time to deliver what it posts; the fragment on top is returned
     * afterwards.
     */
    private Fragment top() throws InterruptedException {
        // The list loads on an io thread and shows on the main one.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private View open() throws InterruptedException {
        activity.findViewById(R.id.materials_button).performClick();
        Fragment fragment = top();
        // Fails early if the button opened anything other than the materials screen.
        assertTrue(fragment instanceof MaterialsMgrFragment);
        return fragment.getView();
    }

    @Test
    public void listsStoredMaterialsDeletesThemAndCloses() throws Exception {
        // m1 has a path and status 1, m2 has a null path and status 0; a child count of 1 shows
        // that only the m1 row is listed.
        MaterialMetaData stored = MaterialStoreTest.material("m1", "/sdcard/m1", 1);
        session.insert(stored);
        session.insert(MaterialStoreTest.material("m2", null, 0));
        View view = open();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, list.getChildCount());
        View item = list.getChildAt(0);
        // The thumbnail is requested from the material's thumbUrl.
        assertTrue(((SimpleDraweeView) item.findViewById(R.id.image)).getController().toString()
                .contains("uri=http://127.0.0.1/m1.png"));

        item.findViewById(R.id.delete).performClick();
        // Waits for the reload after the delete so the visibility checks see the new, empty list.
        top();
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The row survives the delete and is read back with a null path and status 0, the same
        // state as m2, which no longer qualifies for the list.
        session.refresh(stored);
        assertNull(stored.path);
        assertEquals(0, stored.status);

        // The home button on the materials screen must lead back to the camera fragment.
        view.findViewById(R.id.home).performClick();
        assertTrue(top() instanceof CameraFragment);
    }

    @Test
    public void showsTheEmptyViewAndBackLeavesIt() throws Exception {
        View view = open();
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
        // The first back press only pops to the camera; only the second one finishes the activity.
        activity.onBackPressed();
        assertTrue(top() instanceof CameraFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aListDetachedAndAttachedAgainReloadsOnChanges() throws Exception {
        session.insert(MaterialStoreTest.material("m1", "/sdcard/m1", 1));
        open();
        MaterialsMgrFragment fragment = (MaterialsMgrFragment) top();
        // commitNow applies the detach synchronously, so the view is destroyed before the
        // assertion that follows.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // The destroyed view is let go.
        assertNull(fragment.mRecyclerView);
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // After the attach the list is looked up again from the rebuilt view; a delete there must
        // still hide that new list, so the reload is bound to the current view, not the destroyed
        // one.
        RecyclerView list = (RecyclerView) top().getView().findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        top();
        assertEquals(View.GONE, list.getVisibility());
    }
}

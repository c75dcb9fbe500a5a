/*
 * Exercises the host activity's callback delegation and fragment stacking on a Robolectric-built
 * camera activity. One test registers a single recorder for every callback kind and drives window,
 * interaction, touch, key, navigate and menu events. It compares the recorded sequence, then
 * unregisters two kinds and checks that they stop arriving. The other two tests push a plain
 * BaseFragment over the first camera fragment: once in the normal state, and once after the state
 * has been saved and the activity stopped.
 */
package com.tencent.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import com.tencent.funcam.Device;
import com.tencent.funcam.module.camera.CameraActivity;
import com.tencent.funcam.module.camera.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseHostActivityTest {

    @Test
    public void theDelegatePassesEventsToRegisteredCallbacks() {
        // 2,097,152 KB of total memory is set before the activity is built.
        Device.setMemory(2 * 1024 * 1024);
        CameraActivity host = Robolectric.buildActivity(CameraActivity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        Callbacks callbacks = new Callbacks(seen);
        host.registerForWindowCallback(callbacks);
        host.registerForTouchCallback(callbacks);
        host.registerForKeyEvent(callbacks);
        host.registerForNavigateEvent(callbacks);
        host.registerForMenuCallback(callbacks);
        host.registerForUserInteractionCallback(callbacks);

        host.onWindowFocusChanged(true);
        host.onUserInteraction();
        long now = SystemClock.uptimeMillis();
        // Each dispatch returns true because the recorder consumes the event; 27 in the expected
        // list is the key code of KEYCODE_CAMERA.
        assertTrue(host.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertTrue(host.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)));
        // The registered callback consumes navigate-up, so the activity does not finish; the
        // recorder logs it as "up", distinct from the "up 27" key entry.
        assertTrue(host.onSupportNavigateUp());
        assertFalse(host.isFinishing());
        host.onContextMenuClosed(null);
        // The order is that of the calls above, one entry each, so a callback firing twice or out
        // of turn changes the string.
        assertEquals("[focus true, interaction, touch, down 27, up 27, up, menu]", seen.toString());

        host.unregisterForTouchCallback(callbacks);
        host.unregisterForNavigateEvent(callbacks);
        // With touch and navigate callbacks unregistered, neither this touch nor the next
        // navigate-up adds an entry, so the count stays at seven. With no navigate callback left
        // to consume it, navigate-up finishes the activity.
        host.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        host.onSupportNavigateUp();
        assertEquals(7, seen.size());
        assertTrue(host.isFinishing());
    }

    @Test
    public void startFragmentShowsFragmentsAboveTheFirst() {
        Device.setMemory(2 * 1024 * 1024);
        CameraActivity host = Robolectric.buildActivity(CameraActivity.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(android.R.id.content) instanceof CameraFragment);
        assertEquals(0, fm.getBackStackEntryCount());

        Bundle args = new Bundle();
        args.putString("page", "materials");
        // The fragment lands in android.R.id.content above the camera fragment, carries the given
        // arguments and adds one back-stack entry.
        host.startFragment(BaseFragment.class, args);
        fm.executePendingTransactions();
        Fragment top = fm.findFragmentById(android.R.id.content);
        assertSame(BaseFragment.class, top.getClass());
        assertEquals("materials", top.getArguments().getString("page"));
        assertEquals(1, fm.getBackStackEntryCount());

        ((BaseFragment) top).onBackPressed();
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentById(android.R.id.content) instanceof CameraFragment);
    }

    @Test
    public void startFragmentAfterTheStateIsSavedStillShowsIt() {
        Device.setMemory(2 * 1024 * 1024);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Pausing, saving state and stopping leaves the fragment manager past its saved state; the
        // started fragment must still end up in the content view.
        controller.pause().saveInstanceState(new Bundle()).stop();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        controller.get().startFragment(BaseFragment.class, null);
        fm.executePendingTransactions();
        assertSame(BaseFragment.class, fm.findFragmentById(android.R.id.content).getClass());
    }

    /**
     * A single recorder implements every callback kind: each handler appends a tag and consumes
     * the event. onKeyLongPress and onKeyMultiple, which KeyEvent.Callback requires, record
     * nothing and return false.
     */
    private static class Callbacks implements WindowCallback, TouchCallback, KeyEvent.Callback,
            NavigateCallback, MenuCallback, UserInteractionCallback {
        private final List<String> seen;

        Callbacks(List<String> seen) {
            this.seen = seen;
        }

        public void onWindowFocusChanged(boolean hasFocus) {
            seen.add("focus " + hasFocus);
        }

        public boolean onTouchEvent(MotionEvent event) {
            seen.add("touch");
            return true;
        }

        public boolean onKeyDown(int keyCode, KeyEvent event) {
            seen.add("down " + keyCode);
            return true;
        }

        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }

        public boolean onKeyUp(int keyCode, KeyEvent event) {
            seen.add("up " + keyCode);
            return true;
        }

        public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
            return false;
        }

        public boolean onNavigateUp() {
            seen.add("up");
            return true;
        }

        public void onContextMenuClosed(Menu menu) {
            seen.add("menu");
        }

        public void onUserInteraction() {
            seen.add("interaction");
        }
    }
}

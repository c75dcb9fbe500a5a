/*
 * Checks under Robolectric that the shared WNS client enters background mode only after every
 * started BaseActivity has stopped. It then checks that restarting one activity leaves background
 * mode, and that the client, once the main looper runs, carries the uid saved while it was in the
 * background.
 */
package com.tencent.funcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.base.ui.BaseActivity;
import com.tencent.funcam.wns.WnsClientHelper;
import com.tencent.wns.client.WnsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Test
    public void lastStopGoesToBackgroundAndAKnownUserReauthenticatesOnReturn() {
        // Drains tasks queued on the main looper during application start before the first
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        WnsClient client = WnsClientHelper.getClient();
        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
        assertFalse(client.isBackgroundMode());

        // Stopping one of two started activities is not enough; background mode is expected only
        // once the second, last one stops.
        first.pause().stop();
        assertFalse(client.isBackgroundMode());
        second.pause().stop();
        assertTrue(client.isBackgroundMode());

        // The uid is saved while in the background, so the return to the foreground has a known
        // user to reauthenticate.
        WnsClientHelper.saveUid("4242");
        second.restart().resume();
        assertFalse(client.isBackgroundMode());
        // Reauthentication is expected to finish in a main-looper task, so the uid is compared
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4242", client.getUid());
    }
}

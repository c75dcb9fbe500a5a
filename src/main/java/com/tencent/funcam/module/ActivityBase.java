/*
 * Base class for the app's activities. On create it restores calling data or records the launch
 * URI, sends Back and the home item through finishWithResult, and passes the activity's own
 * results on to the top fragment. A static flag shared by every subclass tracks when the app
 * enters and leaves the foreground. The first resume after a background period tells
 * PreloadManager, reports a "bg2fg" event and flushes it, and a stop that finds the app no longer
 * in front clears the flag and flushes reports. A static map keyed by task id holds a weak
 * reference to the activity last resumed in each task, and only that activity saves CallingData
 * into its state bundle.
 */
package com.tencent.funcam.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.tencent.base.ui.BaseFragment;
import com.tencent.base.ui.BaseHostActivity;
import com.tencent.common.update.PerformanceMonitor;
import com.tencent.funcam.CallingData;
import com.tencent.funcam.common.view.ActivityViewUtil;
import com.tencent.funcam.logic.preload.PreloadManager;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;
import com.tencent.huquw.R;
import com.tencent.ttpic.camerabase.CameraAttrs;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class ActivityBase extends BaseHostActivity {

    /**
     * Set to "ActivityBase_" plus the runtime subclass's simple name.
     */
    private final String mLogTag;
    protected static volatile boolean sInForeground;
    /**
     * Set true on each resume and carried across recreation under the bundle key "initialized".
     */
    private boolean mInitialized;

    /**
     * Each resume overwrites the entry for its task. Weak references keep the map from holding
     * finished activities.
     */
    private static Map<Integer, WeakReference> sTaskActivities = new HashMap<Integer, WeakReference>();

    public ActivityBase() {
        mLogTag = "ActivityBase_" + super.getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, so the intent's data URI is recorded only on a fresh
        // launch.
        if (savedInstanceState != null) {
            mInitialized = savedInstanceState.getBoolean("initialized");
            CallingData.restoreFromBundle(this, savedInstanceState);
        } else if (getIntent().getData() != null) {
            CallingData.setUri(this, getIntent().getDataString());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The onActivityFinished hook runs on every finish call, including those made from
        // finishWithResult.
        onActivityFinished();
    }

    protected abstract void onActivityFinished();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the activity's own requests (not a fragment's) go on to the fragment on top.
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // FragmentActivity puts fragment-issued request codes in the upper 16 bits, so zero there
        // means the activity made the request itself.
        if ((requestCode >> 16) == 0 && top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment shown over another takes Back first. Otherwise Back, android.R.id.home and
        // R.id.home all leave through finishWithResult.
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && top instanceof BaseFragment
                && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                finishWithResult();
                break;
            default: {
                handled = super.onOptionsItemSelected(item);
            }
            break;
        }
        return handled;
    }

    protected void finishWithResult() {
        try {
            // The result code is read through reflection because Activity does not expose it.
            Field f = Activity.class.getDeclaredField("mResultCode");
            f.setAccessible(true);
            // A result that was never set stays RESULT_CANCELED and is replaced by
            // RESULT_FIRST_USER. A result set explicitly is left unchanged. If the reflection
            // fails, the error is ignored and finish still runs.
            if ((Integer) f.get(this) == RESULT_CANCELED) {
                setResult(RESULT_FIRST_USER);
            }
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityViewUtil.onActivityResumed(this);

        sTaskActivities.put(getTaskId(), new WeakReference<Activity>(this));

        // Runs once per background-to-foreground change: the flag stays true until an onStop finds
        // the app in the background.
        if (!sInForeground) {
            sInForeground = true;
            PreloadManager.getInstance().onAppForeground();
            //app进入前台 上报埋点
            ReportEvent reportEvent = ReportEvent.create(1, 1);
            reportEvent.setExtra("bg2fg");
            ReportManager.getInstance().report(reportEvent);
            ReportManager.getInstance().flush();
        }
        mInitialized = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("initialized", mInitialized);
        // Only the activity last resumed in this task saves CallingData. An activity covered by
        // another one in the same task sees the other one in the map and skips the save.
        WeakReference last = sTaskActivities.get(getTaskId());
        if (last != null && this == last.get()) {
            CallingData.saveToBundle(this, outState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared only when AppStateUtil reports the app is no longer in front.
        // Clearing it lets the next resume send the foreground event again.
        if (sInForeground && !AppStateUtil.isAppForeground()) {
            sInForeground = false;
            ReportManager.getInstance().flush();

            // The performance monitor is told about the background change only when CameraAttrs
            // enables it.
            if (CameraAttrs.getInstance().enablePerformanceMonitor) {
                PerformanceMonitor.getInstance().onAppBackground();
            }
        }
    }
}

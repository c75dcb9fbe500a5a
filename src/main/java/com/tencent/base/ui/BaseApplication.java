/*
 * The foreground state comes from a count of started activities that the start and stop hooks move
 * up and down. Registered callbacks are copied to an array under a lock and then called outside
 * it, so a callback can register another one without altering the loop in progress. The other
 * dispatch hooks do nothing here.
 */
package com.tencent.base.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the lifecycle that {@link BaseActivity} forwards. The app is in the foreground while
 * at least one activity is started: the first start calls
 * {@link ApplicationCallbacks#onEnterForeground}, the last stop
 * {@link ApplicationCallbacks#onEnterBackground}. The other steps are hooks for subclasses.
 */
public class BaseApplication extends Application {

    public interface ApplicationCallbacks {
        void onEnterForeground(Application application);

        void onEnterBackground(Application application);
    }

    private final List<ApplicationCallbacks> mApplicationCallbacks = new ArrayList<>();
    /**
     * Activities started but not yet stopped; 0 means the app is in the background.
     */
    private int mStartedActivities;

    public void registerApplicationCallbacks(ApplicationCallbacks callbacks) {
        synchronized (mApplicationCallbacks) {
            // Duplicates are not filtered: the same object registered twice is called twice on
            // each change.
            mApplicationCallbacks.add(callbacks);
        }
    }

    private ApplicationCallbacks[] collectApplicationCallbacks() {
        synchronized (mApplicationCallbacks) {
            // The snapshot is taken under the lock; the callers then call each entry with the lock
            // released.
            return mApplicationCallbacks.toArray(new ApplicationCallbacks[0]);
        }
    }

    protected void dispatchActivityCreatedInner(Activity activity, Bundle savedInstanceState) {
    }

    protected void dispatchActivityStartedInner(Activity activity) {
        // The post-increment compares the old value, so only the change from 0 to 1 reports
        // foreground; going from 1 to 2 reports nothing.
        if (mStartedActivities++ == 0) {
            for (ApplicationCallbacks callbacks : collectApplicationCallbacks()) {
                callbacks.onEnterForeground(this);
            }
        }
    }

    protected void dispatchActivityResumedInner(Activity activity) {
    }

    protected void dispatchActivityPausedInner(Activity activity) {
    }

    protected void dispatchActivityStoppedInner(Activity activity) {
        // The guard stops a stop without a matching start from driving the count below 0. From 1
        // the count drops to 0 and background is reported; from 2 it drops to 1 silently.
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            for (ApplicationCallbacks callbacks : collectApplicationCallbacks()) {
                callbacks.onEnterBackground(this);
            }
        }
    }

    protected void dispatchActivityDestroyedInner(Activity activity) {
    }

    protected void dispatchActivitySaveInstanceStateInner(Activity activity, Bundle outState) {
    }

    protected void dispatchActivityResultInner(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    protected void dispatchActivityUserInteractionInner(Activity activity) {
    }

    protected void dispatchActivityUserLeaveHintInner(Activity activity) {
    }
}

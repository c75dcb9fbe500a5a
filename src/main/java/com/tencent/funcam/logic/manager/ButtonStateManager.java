package com.tencent.funcam.logic.manager;

import android.util.Log;

import com.tencent.funcam.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicator states of flagged buttons (0 none, 1 red dot, 2 new, 3 hot), kept in the app's
 * preferences under "button_state_" + flag id. Reading a flag marks it 0.
 */
public class ButtonStateManager {
    private static final String TAG = "ButtonStateManager";
    private static final String KEY_PREFIX = "button_state_";
    private static ButtonStateManager instance;
    private final List<StateCallback> callbacks = new ArrayList<>();

    public static synchronized ButtonStateManager getInstance() {
        if (instance == null) {
            instance = new ButtonStateManager();
        }
        return instance;
    }

    /**
     * A non-null callback is kept and told of later changes.
     */
    public synchronized int getState(String flagId, StateCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        return PrefUtils.getPreferences().getInt(KEY_PREFIX + flagId, 0);
    }

    public synchronized void markRead(String flagId) {
        if (flagId == null || getState(flagId, null) == 0) {
            return;
        }
        PrefUtils.getPreferences().edit().putInt(KEY_PREFIX + flagId, 0).apply();
        for (StateCallback callback : callbacks) {
            callback.onStateChanged(flagId, 0);
        }
    }

    /**
     * Reports the flags whose buttons were on screen.
     */
    public void reportVisible(List<String> flagIds) {
        Log.i(TAG, "visible flags " + flagIds);
    }
}

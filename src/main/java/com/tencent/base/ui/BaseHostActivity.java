/*
 * Hosts support fragments in android.R.id.content and hands touch, key and navigate-up events to
 * an ActivityHostDelegate ahead of the activity's own handling. Focus, user-interaction and
 * context-menu events go to it after super. Every register and unregister method only forwards the
 * callback to that delegate, which is created in onCreate, so none of these methods may run
 * earlier. Fragments are named by class in an Intent component and are then added or swapped into
 * the content container by showFragment.
 */
package com.tencent.base.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

public class BaseHostActivity extends BaseActivity implements HostCallbacks {

    private ActivityHostDelegate hostDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostDelegate = new ActivityHostDelegate(this);
        // Restore runs right after construction so that state from a previous instance is back
        // before any event reaches the delegate. savedInstanceState is null on a fresh start.
        hostDelegate.restoreState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hostDelegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        hostDelegate.onUserInteraction();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate sees touches first. When it reports the event consumed, the activity's
        // default handling is skipped.
        if (hostDelegate.dispatchTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first argument tells the delegate which key callback fired: 0 down, 1 up, 2
        // multiple, 3 long press, matching the four overrides here.
        if (hostDelegate.dispatchKey(0, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (hostDelegate.dispatchKey(1, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (hostDelegate.dispatchKey(2, keyCode, event)) {
            return true;
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (hostDelegate.dispatchKey(3, keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // super is asked only when the delegate cannot go up, and the activity finishes only when
        // neither handled it. The method returns true in all three cases.
        if (!hostDelegate.canNavigateUp() && !super.onSupportNavigateUp()) {
            finish();
        }
        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        hostDelegate.onContextMenuClosed(menu);
    }

    @Override
    public void registerForWindowCallback(WindowCallback callback) {
        hostDelegate.registerForWindowCallback(callback);
    }

    @Override
    public void unregisterForWindowCallback(WindowCallback callback) {
        hostDelegate.unregisterForWindowCallback(callback);
    }

    @Override
    public void registerForTouchCallback(TouchCallback callback) {
        hostDelegate.registerForTouchCallback(callback);
    }

    @Override
    public void unregisterForTouchCallback(TouchCallback callback) {
        hostDelegate.unregisterForTouchCallback(callback);
    }

    @Override
    public void registerForKeyEvent(KeyEvent.Callback callback) {
        hostDelegate.registerForKeyEvent(callback);
    }

    @Override
    public void unregisterForKeyEvent(KeyEvent.Callback callback) {
        hostDelegate.unregisterForKeyEvent(callback);
    }

    @Override
    public void registerForNavigateEvent(NavigateCallback callback) {
        hostDelegate.registerForNavigateEvent(callback);
    }

    @Override
    public void unregisterForNavigateEvent(NavigateCallback callback) {
        hostDelegate.unregisterForNavigateEvent(callback);
    }

    @Override
    public void registerForMenuCallback(MenuCallback callback) {
        hostDelegate.registerForMenuCallback(callback);
    }

    @Override
    public void unregisterForMenuCallback(MenuCallback callback) {
        hostDelegate.unregisterForMenuCallback(callback);
    }

    @Override
    public void registerForUserInteractionCallback(UserInteractionCallback callback) {
        hostDelegate.registerForUserInteractionCallback(callback);
    }

    @Override
    public void unregisterForUserInteractionCallback(UserInteractionCallback callback) {
        hostDelegate.unregisterForUserInteractionCallback(callback);
    }

    public void invalidateHost(int flags) {
        hostDelegate.invalidate(flags);
    }

    @Override
    public NavigateBar getNavigateBar() {
        return hostDelegate.getNavigateBar();
    }

    public void startFragment(Intent targetFragment) {
        this.startFragment(targetFragment, false);
    }

    public void startFragment(Intent targetFragment, boolean clearIfFind) {
        showFragment(targetFragment, clearIfFind);
    }

    public void startFragment(Class<?> targetFragment, Bundle args) {
        this.startFragment(targetFragment, args, false);
    }

    /**
     * The Intent is never started. It only carries the fragment class as its component and args as
     * extras, which showFragment reads back. Null or empty args add no extras.
     */
    public void startFragment(Class<?> targetFragment, Bundle args, boolean clearIfFind) {
        Intent intent = new Intent(this, targetFragment);
        if (args != null && !args.isEmpty()) {
            intent.putExtras(args);
        }
        showFragment(intent, clearIfFind);
    }

    /**
     * When replace is true, the fragment is swapped into the container with no back-stack entry.
     * When it is false, the fragment is added on top with a back-stack entry, unless the container
     * is empty and the back stack has no entries, which is treated as a replace. Example: the
     * first call on an empty container replaces, and the count stays 0. A second call adds, and
     * the count becomes 1, so Back pops to the first fragment.
     */
    protected void showFragment(Intent intent, boolean replace) {
        FragmentManager fmManager = getSupportFragmentManager();
        if (fmManager == null) {
            throw new IllegalStateException("Fragment " + this
                    + " not attached to FragmentManager");
        }

        // A null intent, or one without a component, yields null here, and the call throws below.
        final String fragmentName = getFragmentName(intent);
        if (TextUtils.isEmpty(fragmentName)) {
            throw new IllegalStateException("No fragment specified");
        }

        Bundle fragmentArgs = intent.getExtras();
        // An empty extras bundle becomes null, so the fragment gets no arguments instead of an
        // empty bundle.
        if (fragmentArgs != null && fragmentArgs.isEmpty()) {
            fragmentArgs = null;
        }

        boolean replaceContent = replace
                || (fmManager.findFragmentById(android.R.id.content) == null
                && fmManager.getBackStackEntryCount() <= 0);
        if (!replaceContent) {
            FragmentTransaction transaction = beginTransaction();
            // The fragment's class name doubles as its tag and its back-stack name, so
            // findFragmentByTag and popBackStack can target it by that name.
            transaction.add(android.R.id.content, Fragment.instantiate(this, fragmentName, fragmentArgs),
                    fragmentName);
            transaction.addToBackStack(fragmentName);
            // commit throws IllegalStateException once state has been saved, so then the change
            // commits anyway, and it may be lost if the activity is recreated.
            if (fmManager.isStateSaved()) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } else {
            FragmentTransaction transaction = beginTransaction();
            transaction.replace(android.R.id.content, Fragment.instantiate(this, fragmentName, fragmentArgs),
                    fragmentName);
            // Marks the transaction as unable to join the back stack; a later addToBackStack on it
            // would throw.
            transaction.disallowAddToBackStack();
            if (fmManager.isStateSaved()) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }

    }


    /**
     * Returns the fragment class name from the intent's explicit component, or null when either
     * the intent or the component is missing.
     */
    private static String getFragmentName(Intent target) {
        ComponentName componentName = target != null ? target.getComponent() : null;
        return componentName != null ? componentName.getClassName() : null;
    }

    /**
     * Each call opens a new transaction on the support fragment manager; nothing is applied until
     * the caller commits it.
     */
    public FragmentTransaction beginTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }
}

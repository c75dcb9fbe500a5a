/*
 * Asks the package manager about the Weibo package when init runs and keeps the answer in the
 * singleton's weiboInstalled flag.
 */
package com.tencent.funcam.logic.manager;

import android.content.pm.PackageManager;

import com.tencent.funcam.util.AppContext;

/**
 * Weibo sharing: whether the Weibo app is installed, checked at start.
 */
public class WeiboManager {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final WeiboManager sInstance = new WeiboManager();

    private boolean weiboInstalled;

    public static WeiboManager getInstance() {
        return sInstance;
    }

    public void init() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            AppContext.getContext().getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            weiboInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            weiboInstalled = false;
        }
    }
}

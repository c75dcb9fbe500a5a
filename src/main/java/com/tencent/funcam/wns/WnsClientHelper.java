package com.tencent.funcam.wns;

import android.content.Context;
import android.os.Handler;

import com.tencent.funcam.FerrariApplication;
import com.tencent.funcam.common.config.UrlConfig;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.client.WnsServiceHost;
import com.tencent.wns.ipc.RemoteCallback;

/**
 * The app's WNS client: starts the service, registers or authenticates, and passes on the
 * background mode and push state.
 */
public class WnsClientHelper {
    private static WnsClientHelper sInstance;

    private final Context context;
    private final WnsClient client;

    private WnsClientHelper(Context context) {
        this.context = context;
        this.client = new WnsClient(context, FerrariApplication.APP_ID);
    }

    /** The helper belongs to the application context it was made with. */
    public static synchronized WnsClientHelper getInstance() {
        Context context = AppContext.getContext();
        if (sInstance == null || sInstance.context != context) {
            sInstance = new WnsClientHelper(context);
        }
        return sInstance;
    }

    public static WnsClient getClient() {
        return getInstance().client;
    }

    public static String getClientId() {
        return getClient().getClientId();
    }

    /** Points the client at the server of the current URL mode. */
    public static void initialize() {
        getClient().setServerMode(UrlConfig.currentMode);
    }

    public static void saveUid(String uid) {
        PrefUtils.getPreferences().edit().putString(AccountHelper.KEY_UID, uid).apply();
    }

    public void startService(WnsServiceHost.OnServiceStartListener listener) {
        client.startService(listener);
    }

    public void startDaemon() {
        client.startDaemon();
    }

    /** The callback runs on the handler's thread, or on the main thread when it is null. */
    public void registerAnonymous(RemoteCallback.AuthCallback callback, Handler handler) {
        client.registerAnonymous(callback, handler);
    }

    public void authWithLogined(String uid, RemoteCallback.AuthCallback callback) {
        client.auth(uid, callback, null);
    }

    public void setPushState(long uid, boolean enable, int flags) {
        client.setPushState(uid, enable, flags);
    }

    public void setBackgroundMode(boolean background) {
        client.setBackgroundMode(background);
    }
}

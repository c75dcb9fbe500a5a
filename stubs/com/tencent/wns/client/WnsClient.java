// Stands in for the WNS client SDK (com.tencent.wns.client.WnsClient): a plain stand-in that
// answers in-process. It assigns an anonymous uid once (kept in its own preferences) and hands
// it back on each registration; an auth with a known uid succeeds.
package com.tencent.wns.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import java.util.Random;
import java.util.UUID;

public class WnsClient extends WnsServiceHost {
    private final int appId;
    private final SharedPreferences store;
    private volatile String uid;
    private volatile boolean backgroundMode;
    private volatile boolean pushEnabled;
    private volatile int serverMode;

    public WnsClient(Context context, int appId) {
        super(context);
        this.appId = appId;
        this.store = this.context.getSharedPreferences("wns_client", Context.MODE_PRIVATE);
    }

    /** The id the service gives this install. */
    public String getClientId() {
        String wid = store.getString("wid", null);
        if (wid == null) {
            wid = UUID.randomUUID().toString();
            store.edit().putString("wid", wid).apply();
        }
        return wid;
    }

    /** Registers this install without a user; the callback gets the anonymous uid. */
    public void registerAnonymous(RemoteCallback.AuthCallback callback, Handler handler) {
        String anonymousUid = store.getString("anonymous_uid", null);
        if (anonymousUid == null) {
            anonymousUid = String.valueOf(10000000 + new Random().nextInt(90000000));
            store.edit().putString("anonymous_uid", anonymousUid).apply();
        }
        uid = anonymousUid;
        deliver(callback, handler, new RemoteData.AuthArgs(null),
                new RemoteData.AuthResult(0, new RemoteData.AccountInfo(anonymousUid)));
    }

    /** Authenticates a user already known to the service; an empty uid fails with -1. */
    public void auth(String userId, RemoteCallback.AuthCallback callback, Handler handler) {
        int code = TextUtils.isEmpty(userId) ? -1 : 0;
        if (code == 0) {
            uid = userId;
        }
        deliver(callback, handler, new RemoteData.AuthArgs(userId),
                new RemoteData.AuthResult(code, new RemoteData.AccountInfo(code == 0 ? userId : null)));
    }

    private void deliver(final RemoteCallback.AuthCallback callback, Handler handler,
                         final RemoteData.AuthArgs args, final RemoteData.AuthResult result) {
        if (callback == null) {
            return;
        }
        (handler != null ? handler : mainHandler).post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthFinished(args, result);
            }
        });
    }

    /** The uid of the last successful registration or auth, or null. */
    public String getUid() {
        return uid;
    }

    public void setPushState(long pushUid, boolean enable, int flags) {
        pushEnabled = enable;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setBackgroundMode(boolean background) {
        backgroundMode = background;
    }

    public boolean isBackgroundMode() {
        return backgroundMode;
    }

    /** The server environment the client talks to; the stand-in has only one. */
    public void setServerMode(int mode) {
        serverMode = mode;
    }
}

// Stands in for the WNS client SDK's service host (com.tencent.wns.client.WnsServiceHost):
// a plain stand-in. It starts the WnsMain service and answers from the app's own process.
package com.tencent.wns.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.wns.service.WnsMain;

public class WnsServiceHost {

    public interface OnServiceStartListener {
        void onServiceStarted(ServiceStartResult result);
    }

    public enum ServiceStartResult {
        Success, SystemError
    }

    protected final Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WnsServiceHost(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts the service; the listener hears the result on the main thread. */
    public void startService(final OnServiceStartListener listener) {
        final ServiceStartResult result = context.startService(new Intent(context, WnsMain.class)) != null
                ? ServiceStartResult.Success : ServiceStartResult.SystemError;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onServiceStarted(result);
                }
            });
        }
    }

    /** Keeps the service running: starts it again, which a running service ignores. */
    public void startDaemon() {
        context.startService(new Intent(context, WnsMain.class));
    }
}

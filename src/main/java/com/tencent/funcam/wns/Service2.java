package com.tencent.funcam.wns;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the daemon's second process; it only keeps that process alive.
 */
public class Service2 extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

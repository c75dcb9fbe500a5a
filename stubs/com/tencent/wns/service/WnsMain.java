// Stands in for the WNS service SDK's service (com.tencent.wns.service.WnsMain): a plain
// stand-in that only stays alive; the client stand-in answers in the app's own process.
package com.tencent.wns.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WnsMain extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stands in for the WNS client SDK's push receiver (com.tencent.wns.ipc.PushReceiver): a plain
// stand-in. The WNS service broadcasts the pushes it gets (ACTION_PUSH, EXTRA_PUSHES) and its
// timers (ACTION_TIMER) to the app's receiver, which hears them as callbacks.
package com.tencent.wns.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.PushData;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.tencent.wns.action.PUSH";
    public static final String ACTION_TIMER = "com.tencent.wns.action.TIMER";
    public static final String EXTRA_PUSHES = "pushes";
    public static final String EXTRA_TIMER_ID = "timerId";
    public static final String EXTRA_TIMER_PERSIST = "persist";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH.equals(intent.getAction())) {
            intent.setExtrasClassLoader(PushData.class.getClassLoader());
            Parcelable[] parcels = intent.getParcelableArrayExtra(EXTRA_PUSHES);
            if (parcels == null) {
                return;
            }
            PushData[] pushes = new PushData[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                pushes[i] = (PushData) parcels[i];
            }
            onPushReceived(pushes);
        } else if (ACTION_TIMER.equals(intent.getAction())) {
            onWnsTimer(intent.getStringExtra(EXTRA_TIMER_ID), intent.getBooleanExtra(EXTRA_TIMER_PERSIST, false));
        }
    }

    public abstract boolean onPushReceived(PushData[] pushs);

    public abstract void onWnsTimer(String id, boolean persist);

    public abstract WnsClient getWnsClient();

    public abstract boolean report(String id, String result, String extraMsg);
}

/*
 * Receives batches of WNS push payloads and decodes each one with UniAttribute into UTF-8 string
 * fields. It reports each push id along with the WNS client id. Unless the mode is 999, it posts a
 * notification that opens a scheme intent. onPushReceived returns false if any payload in the
 * batch failed to decode. The WNS client comes from WnsClientHelper.
 */
package com.tencent.funcam.wns;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniAttribute;
import com.tencent.funcam.FerrariApplication;
import com.tencent.funcam.common.view.MessageToast;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;
import com.tencent.huquw.R;
import com.tencent.ttpic.scheme.SchemeIntentBuilder;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.client.WnsClientLog;
import com.tencent.wns.data.PushData;
import com.tencent.wns.ipc.PushReceiver;

public class WnsPushReceiver extends PushReceiver {
    private static final String TAG = WnsPushReceiver.class.getSimpleName();

    @Override
    public boolean onPushReceived(PushData[] pushs) {
        // handled starts true and only a decode failure clears it; null entries in the array are
        // skipped without affecting it.
        boolean handled = true;
        try {

            for (PushData push : pushs) {
                if (push != null) {
                    // The log line casts the application context to FerrariApplication to read
                    // getImei, so the application must be that class or the cast throws.
                    WnsClientLog.i(TAG, "receive push(" + ((FerrariApplication) AppContext.getContext().getApplicationContext()).getImei() + "), push.time = "
                            + push.getTime() + ", push.buff = " + push.getData());

                    UniAttribute attribute = new UniAttribute();
                    // The encoding has to be set before decode so that string fields are read as
                    // UTF-8.
                    attribute.setEncodeName("utf-8");
                    try {
                        attribute.decode(push.getData());
                    } catch (ObjectCreateException e) {
                        // a payload that fails to decode is not handled; the later pushes still are
                        handled = false;
                        continue;
                    }

                    String pushid = (String) attribute.get("pushid");
                    String title = (String) attribute.get("title");
                    String content = (String) attribute.get("content");
                    String mode = (String) attribute.get("mode");
                    String internalUrl = (String) attribute.get("intUrl");

                    // The push is reported before its mode is checked, so pushes with mode 999 are
                    // counted too.
                    reportPushId(pushid);

                    boolean needShow = true;
                    Intent msgIntent = null;
                    // A missing or non-decimal mode, like an unknown number, uses the default intent.
                    int modeValue = 0;
                    try {
                        modeValue = Integer.parseInt(mode);
                    } catch (NumberFormatException e) {
                    }
                    // Only mode 1 chooses a target and 999 suppresses the notification. Every
                    // other value, including an unparsable mode, shows it with the default intent.
                    switch (modeValue) {
                        case 1:
                            msgIntent = new SchemeIntentBuilder().build();
                            if (!TextUtils.isEmpty(internalUrl)) {
                                msgIntent.setData(Uri.parse("push://" + internalUrl));
                            }
                            break;
                        // mode 999 shows no notification
                        case 999:
                            needShow = false;
                            break;
                    }
                    if (needShow) {
                        if (msgIntent == null) {
                            msgIntent = new SchemeIntentBuilder().build();
                        }
                        // As in the XG receiver, action and flags are set after the target is
                        // chosen, so both paths get them.
                        msgIntent.setAction("com.tencent.android.tpush.action.INTERNAL_PUSH_MESSAGE")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        final int notificationId = 17;
                        // onPushReceived is given no Context, so the notification is posted
                        // through the application context.
                        showNotification(AppContext.getContext().getApplicationContext(), title, content, notificationId, msgIntent);
                    }
                }
            }
        } catch (ObjectCreateException e) {
        }
        // false when a payload failed to decode
        return handled;
    }

    @Override
    public void onWnsTimer(String id, boolean persist) {
    }

    @Override
    public WnsClient getWnsClient() {
        // Hands the WNS library the same client that WnsClientHelper also uses to supply the
        // client id in reportPushId.
        return WnsClientHelper.getClient();
    }

    @Override
    public boolean report(String id, String result, String extraMsg) {
        return false;
    }

    private void showNotification(final Context context, final String title, final String text,
                                  final int notificationId, final Intent intent) {
        // The id doubles as the request code. With FLAG_UPDATE_CURRENT, an existing matching
        // PendingIntent is reused with this intent's extras, and auto-cancel clears the
        // notification on tap.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setOngoing(false)
                .setContentText(text).setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, nb.build());
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the receiver. A message with what 100 shows a toast holding the message's
     * string form.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    MessageToast
                            .makeText(AppContext.getContext().getApplicationContext(), "WNS push: " + msg, Toast.LENGTH_SHORT).setFlag(true)
                            .setFlag(true).show();
                    break;
            }
        }
    };


    /**
     * One report is built per push. Client id and push id are added only when non-empty, and the
     * date field is set to 0 rather than the current day used by XG registration reports.
     */
    private void reportPushId(String pushId) {
        final ReportEvent ev = ReportEvent.create(31, 7);
        final String wnsClientId = WnsClientHelper.getClientId();
        if (!TextUtils.isEmpty(wnsClientId))
            ev.setClientId(wnsClientId);

        if (!TextUtils.isEmpty(pushId))
            ev.setPushId(pushId);

        ev.setDate(0);
        ReportManager.getInstance().report(ev);
    }
}

/*
 * Handles callbacks from the XG push service. Registration and tag set/delete results are sent to
 * ReportManager as report events, each carrying a result code. Each text message is reported and
 * then turned into a system notification. Tapping it opens a scheme intent chosen from the
 * message's custom JSON. showNotification posts under a fixed id, so a newer message replaces the
 * one still on screen instead of stacking.
 */
package com.tencent.funcam.util.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;
import com.tencent.huquw.R;
import com.tencent.ttpic.push.PushIntents;
import com.tencent.ttpic.scheme.SchemeIntentBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PituPushReceiver extends XGPushBaseReceiver {
    public static final String TAG = PituPushReceiver.class.getSimpleName();

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }

        // One report is built per registration result, stamped with the current day as a yyyyMMdd
        // integer and with the token the service returned.
        final ReportEvent event = ReportEvent.create(31, 2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The yyyyMMdd text is eight digits, so parseInt succeeds and the value stays well below
        // the int limit of 2147483647.
        event.setDate(Integer.parseInt(sdf.format(new Date(System.currentTimeMillis()))));
        event.setToken(message.getToken());
        // Success (errorCode 0) is recorded as result code 5 rather than 0; any other code is
        // stored unchanged.
        if (errorCode == 0) {
            event.setResultCode(5);
        } else {
            event.setResultCode(errorCode);
        }
        ReportManager.getInstance().report(event);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }

        // In either branch the stored result code equals errorCode, since the success branch
        // writes the 0 it just tested for.
        if (errorCode == 0) {
            final ReportEvent event = ReportEvent.create(31, 4);
            event.setResultCode(0);
            ReportManager.getInstance().report(event);
        } else {
            final ReportEvent event = ReportEvent.create(31, 4);
            event.setResultCode(errorCode);
            ReportManager.getInstance().report(event);
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }

        // As with tag setting, the recorded result code always equals errorCode.
        if (errorCode == 0) {
            final ReportEvent event = ReportEvent.create(31, 5);
            event.setResultCode(0);
            ReportManager.getInstance().report(event);
        } else {
            final ReportEvent event = ReportEvent.create(31, 5);
            event.setResultCode(errorCode);
            ReportManager.getInstance().report(event);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }

        // The message is reported before its payload is parsed, so a message with broken custom
        // JSON is still counted.
        final ReportEvent event = ReportEvent.create(31, 3);
        ReportManager.getInstance().report(event);

        final String title = message.getTitle();
        final String content = message.getContent();
        final String customJson = message.getCustomContent();

        Intent msgIntent = null;
        if (!TextUtils.isEmpty(customJson)) {
            try {
                JSONObject jsonObj = new JSONObject(customJson);
                int mode = jsonObj.optInt("mode");
                String internalUrl = jsonObj.optString("intUrl");
                String arg = jsonObj.optString("arg");

                switch (mode) {
                    case 1:
                        msgIntent = new SchemeIntentBuilder().build();
                        if (!TextUtils.isEmpty(internalUrl)) {
                            msgIntent.setData(Uri.parse("push://" + internalUrl));
                        }
                        break;
                    case 2:
                        msgIntent = new SchemeIntentBuilder(PushIntents.PageType.TTPTMATERIALS).setMaterialArg(arg).build();
                        break;
                    case 3:
                        msgIntent = new SchemeIntentBuilder(PushIntents.PageType.TTPTBANNERSOCIAL).setPageArg(arg).build();
                        break;
                    case 4:
                        msgIntent = new SchemeIntentBuilder(PushIntents.PageType.TTPTMARKETING).setPageArg(arg).build();
                        break;

                    // Mode 0, which includes a missing mode key, and any unknown mode leave
                    // msgIntent null.
                    default:
                        break;
                }
            } catch (JSONException e) {
            }
        }
        // Falls back to the default scheme intent for empty JSON, JSON that fails to parse, and
        // unmatched modes.
        if (msgIntent == null) {
            msgIntent = new SchemeIntentBuilder().build();
        }
        // Action and flags are applied after the target is chosen, so every branch gets them.
        // NEW_TASK with CLEAR_TOP starts the target in a task and clears activities above an
        // existing instance of it.
        msgIntent.setAction("com.tencent.android.tpush.action.INTERNAL_PUSH_MESSAGE")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // WnsPushReceiver posts under the same id 17, so a notification from either push channel
        // replaces the other's.
        final int notificationId = 17;
        showNotification(context, title, content, notificationId, msgIntent);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }

        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {

    }

    private void showNotification(final Context context, final String title, final String text,
                                  final int notificationId, final Intent intent) {
        // The notification id doubles as the request code. With FLAG_UPDATE_CURRENT, a matching
        // existing PendingIntent is kept and given this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once tapped; the defaults add vibration and lights
        // but no sound.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setOngoing(false)
                .setContentText(text).setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, nb.build());
    }

}

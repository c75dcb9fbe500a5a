/*
 * Started service that downloads an APK for each requested URL, shows a progress notification, and
 * opens the package installer when the download succeeds. start packs the URL and display name
 * into an intent. onStartCommand records a TaskInfo keyed by URL, ignoring URLs already in
 * progress, and runs a DownloadTask on a new thread. The download callbacks look up the task by
 * URL to update its notification. The result notification removes the task and stops the service
 * once no tasks remain. The ConcurrentHashMap is shared by the service callbacks and the download
 * listener.
 */
package com.tencent.funcam.logic.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.CollectionUtils;
import com.tencent.funcam.util.download.DownloadListener;
import com.tencent.funcam.util.download.DownloadTask;
import com.tencent.huquw.R;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateService extends Service {

    /**
     * Any exception from startService is swallowed, so callers get no sign of failure.
     */
    public static void start(Context context, String name, String url) {

        try {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("UpdateUrl", url);
            intent.putExtra("Name", name);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Static counter shared by all tasks in the process; the first task gets notification id 1001,
     * the next 1002, and so on.
     */
    private static int nextNotificationId = 1001;

    private NotificationManager notificationManager;

    private String cacheDir;
    private String downloadingText;
    private String finishText;
    private String failText;
    private String waitingText;

    /**
     * Keyed by download URL; a task stays here from onStartCommand until its result notification
     * is shown.
     */
    private ConcurrentHashMap<String, TaskInfo> tasks = new ConcurrentHashMap<String, TaskInfo>();

    /**
     * Per-download state: the builder drives notifications when CollectionUtils.isNewApi() is
     * true, and notification holds the RemoteViews form otherwise.
     */
    private static class TaskInfo {
        public String name;
        public int notificationId;

        public int startId;

        // compat
        public NotificationCompat.Builder builder;

        // old
        public Notification notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        AppStateUtil.init();
        // Downloads are saved here as url.hashCode() + ".apk", e.g. hash -123 gives "-123.apk";
        // buildInstallIntent rebuilds the same name, so the two must stay in step.
        cacheDir = AppStateUtil.getStorageDir(AppContext.getContext(), "caches").getAbsolutePath();

        downloadingText = getResources().getString(R.string.downloading);
        finishText = getResources().getString(R.string.downloading_finish);
        failText = getResources().getString(R.string.material_download_fail);
        waitingText = getResources().getString(R.string.downloading_wait);
    }

    @Override
    public void onDestroy() {
        // Drops all task records; notifications already posted are not cancelled here.
        tasks.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String url = intent.getStringExtra("UpdateUrl");
            if (!TextUtils.isEmpty(url)) {
                // A second request for a URL already downloading is ignored. After a result, the
                // task is removed, so a retry creates a new task with a new notification id.
                if (tasks.get(url) == null) {
                    TaskInfo task = new TaskInfo();
                    task.name = intent.getStringExtra("Name");
                    task.notificationId = nextNotificationId++;
                    task.startId = startId;

                    tasks.put(url, task);

                    startDownload(url);
                }
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // downloads in progress are not resumed.
        return START_NOT_STICKY;
    }

    private void startDownload(final String url) {

        // Must run after tasks.put above, because it reads the task by URL to fill in the name and
        // id.
        showStartNotification(url);

        DownloadTask task = new DownloadTask(url, cacheDir, url.hashCode() + ".apk", new DownloadListener() {
            @Override
            public void onSuccess(File apkFile) {

                Intent apkIntent = buildInstallIntent(url);
                // Launching from a service relies on the FLAG_ACTIVITY_NEW_TASK set in
                // buildInstallIntent.
                startActivity(apkIntent);

                showResultNotification(true, url);
            }

            @Override
            public void onFailed(File tempFile, Exception e, int httpCode) {
                showResultNotification(false, url);
            }

            @Override
            public void onProgress(int progress) {

                TaskInfo task = tasks.get(url);

                // Progress is treated as a percentage against a maximum of 100; for example, 42
                // sets the bar to 42 of 100 and the text to "42%".
                if (CollectionUtils.isNewApi()) {
                    task.builder.setProgress(100, progress, false);
                    task.builder.setContentText(progress + "%");
                    Notification notification = task.builder.build();
                    notificationManager.notify(task.notificationId, notification);
                } else {
                    // On the older path, the RemoteViews set up in showStartNotification are
                    // updated in place and the same Notification is posted again.
                    task.notification.contentView.setTextViewText(R.id.sub_title, progress + "%");
                    task.notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
                    notificationManager.notify(task.notificationId, task.notification);
                }
            }

            @Override
            public void onError(File tempFile, Exception e) {
                showResultNotification(false, url);
            }
        }, true);

        new Thread(task).start();
    }

    private Intent buildInstallIntent(String url) {

        String apkPath = cacheDir + File.separator + url.hashCode() + ".apk";

        Intent apkIntent = new Intent();
        apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        apkIntent.setAction(Intent.ACTION_VIEW);
        apkIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");

        return apkIntent;
    }

    @SuppressWarnings("deprecation")
    private void showStartNotification(final String url) {

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

        TaskInfo task = tasks.get(url);

        // Ongoing, so the user cannot swipe the notification away while the download is running.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(UpdateService.this)
                .setOngoing(true)
                .setProgress(100, 0, false)
                .setSmallIcon(R.drawable.stat_sys_download)
                .setWhen(System.currentTimeMillis())
                .setTicker(downloadingText + task.name)
                .setContentTitle(downloadingText + task.name)
                .setContentText(0 + "%")
                .setContentIntent(contentIntent);

        Notification notification = builder.build();

        task.notification = notification;
        task.builder = builder;

        // On the older API, the built notification's content view is replaced with the custom
        // download layout, starting at 0%.
        if (!CollectionUtils.isNewApi()) {
            notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_download_item);
            notification.contentIntent = contentIntent;

            notification.contentView.setTextViewText(R.id.title, downloadingText + task.name);
            notification.contentView.setTextViewText(R.id.sub_title, 0 + "%");
            notification.contentView.setProgressBar(R.id.progress, 100, 0, false);
        }

        // Shown once for each new download, alongside the progress notification.
        Toast.makeText(this, waitingText, Toast.LENGTH_LONG).show();

        notificationManager.notify(task.notificationId, notification);
    }

    @SuppressWarnings("deprecation")
    private void showResultNotification(boolean isSuccess, String url) {

        TaskInfo task = tasks.get(url);

        // Null when this URL's result was already handled, so only the first result callback for a
        // task posts a notification and updates the map.
        if (task != null) {

            // The new builder is posted under the same notification id, so it replaces the ongoing
            // progress notification; auto-cancel dismisses it on tap.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(UpdateService.this)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setWhen(System.currentTimeMillis());

            task.builder = builder;

            if (isSuccess) {
                Intent installIntent = buildInstallIntent(url);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, installIntent, 0);

                task.builder.setContentTitle(task.name)
                        .setContentText(finishText)
                        .setContentIntent(contentIntent)
                        .setTicker(task.name + finishText);

                Notification notification = task.builder.build();

                notificationManager.notify(task.notificationId, notification);
            } else {
                // On failure, tapping re-sends the start intent with the same URL and name;
                // because the task is removed below, that starts a fresh download.
                Intent intent = new Intent(this, UpdateService.class);
                intent.putExtra("UpdateUrl", url);
                intent.putExtra("Name", task.name);

                // Using the notification id as request code keeps each failed task's retry
                // PendingIntent distinct.
                PendingIntent contentIntent = PendingIntent.getService(this, task.notificationId, intent, 0);

                task.builder.setContentTitle(task.name)
                        .setContentText(failText)
                        .setContentIntent(contentIntent)
                        .setTicker(task.name + failText);

                Notification notification = task.builder.build();

                notificationManager.notify(task.notificationId, notification);
            }

            // stopSelf is called without a startId, so the service stops as soon as the map is
            // empty.
            tasks.remove(url);
            if (tasks.isEmpty()) {
                stopSelf();
            }
        }
    }
}

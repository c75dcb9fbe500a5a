package com.tencent.funcam.util.upload;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.huquw.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads clips and their cover images to the video server over plain HTTP. The server's base URL
 * is the preference "pref_key_upload_server", by default R.string.upload_server_url. Calls block,
 * so they run on a worker thread.
 */
public class VideoUploader {
    public static final String PREF_KEY_SERVER = "pref_key_upload_server";

    /** Uploads running now, by file path, with their cancel flags. */
    private static final Map<String, AtomicBoolean> sRunning = new ConcurrentHashMap<>();
    /** Their open connections, by cancel flag, so that a cancel ends one waiting on the server. */
    private static final Map<AtomicBoolean, HttpURLConnection> sConnections = new ConcurrentHashMap<>();

    public interface UploadProgressListener {
        /** Percent of the file sent, 0 to 100. */
        void onProgress(int progress);

        void onComplete(UploadResult result);
    }

    public static class UploadResult {
        public boolean success;
        public String videoUrl;
        /** Lets uploadImage attach a cover to this video; null unless asked for. */
        public String uploadToken;
    }

    /**
     * Uploads the clip at path, reporting progress, then completes with its URL, or with success
     * false after a failure or cancel. withCover asks the server for a token for the cover image.
     */
    public static void upload(String path, UploadProgressListener listener, boolean withCover) {
        AtomicBoolean cancelled = new AtomicBoolean();
        sRunning.put(path, cancelled);
        UploadResult result = new UploadResult();
        try {
            JSONObject reply = post("/video?name=" + encode(new File(path).getName())
                    + (withCover ? "&cover=1" : ""), path, listener, cancelled);
            if (reply != null) {
                result.videoUrl = reply.getString("url");
                result.uploadToken = reply.optString("token", null);
                result.success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sRunning.remove(path, cancelled);
        }
        listener.onComplete(result);
    }

    /** Stops the running upload of path and closes its connection; it completes unsuccessfully. */
    public static void cancel(String path) {
        AtomicBoolean cancelled = path == null ? null : sRunning.get(path);
        if (cancelled != null) {
            cancelled.set(true);
            HttpURLConnection connection = sConnections.get(cancelled);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Uploads the image at path as the cover the token belongs to; its URL, or null on failure. */
    public static String uploadImage(String path, String uploadToken) {
        if (path == null || uploadToken == null) {
            return null;
        }
        try {
            JSONObject reply = post("/image?token=" + encode(uploadToken) + "&name="
                    + encode(new File(path).getName()), path, null, new AtomicBoolean());
            return reply == null ? null : reply.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Sends the file's bytes to the server; the JSON reply, or null when cancelled or refused. */
    private static JSONObject post(String target, String path, UploadProgressListener listener,
                                   AtomicBoolean cancelled) throws Exception {
        String base = PrefUtils.getPreferences().getString(PREF_KEY_SERVER,
                AppContext.getContext().getString(R.string.upload_server_url));
        File file = new File(path);
        long total = file.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + target).openConnection();
        sConnections.put(cancelled, connection);
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(total);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int lastProgress = -1;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled.get()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    int progress = (int) (sent * 100 / total);
                    if (listener != null && progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            if (cancelled.get() || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            sConnections.remove(cancelled);
            connection.disconnect();
        }
    }
}

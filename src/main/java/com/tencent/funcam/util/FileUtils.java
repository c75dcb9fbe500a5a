package com.tencent.funcam.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and media-store helpers.
 */
public class FileUtils {

    /** Deletes the folder with everything in it. */
    public static boolean deleteFolder(File folder) {
        if (folder == null || !folder.exists()) {
            return false;
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }
        return folder.delete();
    }

    /** The media store's content URI of the picture at this path, or null if it holds none. */
    public static Uri getImageContentUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** Has the media scanner look at the path again, so that it drops the deleted file. */
    public static void notifyFileDeleted(Context context, String path) {
        scanMediaFile(context, path);
    }

    /** Told how a copy goes: onStart on the caller's thread, the outcome on the copying thread. */
    public interface FileCopyListener {
        void onStart();

        void onSuccess();

        void onFail();
    }

    /**
     * Copies the stream into destPath on a worker thread and closes the stream. A failed copy
     * leaves no file at destPath.
     */
    public static void copyFile(final InputStream in, final String destPath, final FileCopyListener listener) {
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied = false;
                try {
                    OutputStream out = new FileOutputStream(destPath);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    new File(destPath).delete();
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (copied) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        }).start();
    }

    /** Deletes the file at path, if there is one. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * A frame of the video, of the thumbnail kind (MediaStore.Images.Thumbnails), cropped and
     * scaled to width x height; null when no frame can be read.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, kind);
        return frame == null ? null
                : ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Has the media scanner add the file at path to the media store. */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

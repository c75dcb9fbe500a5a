/*
 * The constructor links the count-down's end to capture, builds the timer setting from XML and
 * registers the save receiver, which release must unregister. A shot goes from the preview's
 * bitmap callback to the UI thread and then into the static PicEditorFragment.sharedBitmap, where
 * the editor finds it. A later save broadcast writes whatever that field holds at that moment.
 */
package com.tencent.funcam.module.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.base.ui.BaseHostActivity;
import com.tencent.base.ui.UiEventBus;
import com.tencent.funcam.camerasdk.data.CountDownTimerPreference;
import com.tencent.funcam.camerasdk.filter.GLCameraPreview;
import com.tencent.funcam.camerasdk.ui.CountDownView;
import com.tencent.funcam.common.view.MessageToast;
import com.tencent.funcam.filter.VideoCameraPreview;
import com.tencent.funcam.module.editor.PicEditorFragment;
import com.tencent.funcam.util.BitmapUtils;
import com.tencent.funcam.util.FileUtils;
import com.tencent.funcam.util.event.FastPicSavedEvent;
import com.tencent.huquw.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera screen's photo part: the self-timer button, the shot (after the count-down when the
 * timer is on) that opens PicEditorFragment on the picture, and the save the editor asks for with
 * "ACTION_SAVE_PICTURE": a JPEG in DCIM/Camera, scanned, then a sticky FastPicSavedEvent.
 */
class PhotoCapture {
    /**
     * Sent through LocalBroadcastManager, so only senders inside this process reach the receiver.
     */
    static final String ACTION_SAVE_PICTURE = "ACTION_SAVE_PICTURE";

    private final BaseHostActivity activity;
    private final VideoCameraPreview preview;
    private final CountDownView countDownView;
    private final TextView timerButton;
    private final CountDownTimerPreference timer;

    /**
     * The intent's contents are ignored; the bitmap comes from the static field at the moment the
     * broadcast arrives.
     */
    private final BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            savePicture(PicEditorFragment.sharedBitmap);
        }
    };

    PhotoCapture(BaseHostActivity activity, View root, VideoCameraPreview preview) {
        this.activity = activity;
        this.preview = preview;
        countDownView = (CountDownView) root.findViewById(R.id.count_down_view);
        countDownView.setCountDownFinishedListener(new CountDownView.CountDownFinishedListener() {
            @Override
            public void onCountDownFinished() {
                capture();
            }
        });
        timer = loadTimer(activity);
        timerButton = (TextView) root.findViewById(R.id.timer_button);
        showTimer();
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next value and wraps at the end: with three values, index 2 becomes
                // 0. An unknown value gives index -1, which becomes 0, the first entry.
                int next = (timer.indexOfValue(timer.getValue()) + 1) % timer.getEntryValues().length;
                timer.setValueIndex(next);
                showTimer();
            }
        });
        // Stays registered until release runs, so each PhotoCapture needs exactly one release
        // call.
        LocalBroadcastManager.getInstance(activity).registerReceiver(saveReceiver, new IntentFilter(ACTION_SAVE_PICTURE));
    }

    void release() {
        // Cancelling here keeps a running count-down from calling capture after the screen is
        // gone.
        countDownView.cancelCountDown();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(saveReceiver);
    }

    /** A tap shoots at once with the timer off, else counts down first; a tap while counting stops it. */
    void onShutterClick() {
        if (countDownView.isCountingDown()) {
            countDownView.cancelCountDown();
            return;
        }
        String value = timer.getValue();
        // An empty value means the timer is off; any other value must parse as a number of
        // seconds.
        int seconds = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        if (seconds > 0) {
            // When the count-down ends, its finish listener calls capture.
            countDownView.startCountDown(seconds, true);
        } else {
            capture();
        }
    }

    private void capture() {
        preview.captureBitmap(new GLCameraPreview.BitmapCallback() {
            @Override
            public void onBitmap(final Bitmap bitmap) {
                // The bitmap callback may arrive on another thread, so the fragment is started on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A closing activity gets no editor fragment.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The bitmap goes through the static field instead of fragment arguments;
                        // the save receiver reads it back from there.
                        PicEditorFragment.sharedBitmap = bitmap;
                        activity.startFragment(PicEditorFragment.class, null);
                    }
                });
            }
        });
    }

    private void savePicture(Bitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }
        // If the folder can't be made, opening the stream throws FileNotFoundException, an
        // IOException that the catch below handles.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The name is IMG_ followed by the date, the time and the milliseconds; Locale.US keeps
        // the digits ASCII.
        String name = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss_SSS'.jpg'", Locale.US).format(new Date());
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // Removes any partly written file before reporting the failure.
            file.delete();
            MessageToast.makeText(activity, R.string.pic_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The scan makes the gallery list the file; the sticky post lets a subscriber that
        // registers later still get the path.
        FileUtils.scanMediaFile(activity, file.getAbsolutePath());
        UiEventBus.getInstance().postSticky(new FastPicSavedEvent(file.getAbsolutePath()));
    }

    private void showTimer() {
        // A value not in the list falls back to index 0; the icon array is indexed the same way as
        // the entries.
        int index = Math.max(timer.indexOfValue(timer.getValue()), 0);
        timerButton.setText(timer.getEntries()[index]);
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.pref_camera_timer_icons);
        timerButton.setCompoundDrawablesWithIntrinsicBounds(icons.getResourceId(index, 0), 0, 0, 0);
        icons.recycle();
    }

    private static CountDownTimerPreference loadTimer(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.camera_timer);
        try {
            // Skips the start-document event to the root element's start tag, whose attributes
            // configure the preference.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            return new CountDownTimerPreference(context, Xml.asAttributeSet(parser));
        } catch (Exception e) {
            // The camera screen can't be built without the timer, so any parse failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } finally {
            // Closes the parser whether parsing succeeded or failed.
            parser.close();
        }
    }
}

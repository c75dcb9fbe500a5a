// Stands in for the ttpic SDK's AudioUtil. Working replacement: mutes and unmutes the media
// sound through Android's AudioManager.
package com.tencent.ttpic.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioUtil {

    /** Mutes (true) or unmutes (false) the music stream that videos play on. */
    public static void setMute(Context context, boolean mute) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }
}

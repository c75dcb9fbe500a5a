// Stands in for the ttpic SDK's SoundUtils. Working replacement: plays short sounds, such as the
// count-down beeps, through Android's MediaPlayer.
package com.tencent.ttpic.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class SoundUtils {

    /** A loaded sound. */
    public static class Player {
        final MediaPlayer mediaPlayer;

        Player(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }
    }

    /**
     * Loads the sound at uri (for example "android.resource://pkg/id"); null when it cannot be
     * loaded.
     */
    public static Player createPlayer(Context context, String uri, boolean looping) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
        if (mediaPlayer == null) {
            return null;
        }
        mediaPlayer.setLooping(looping);
        return new Player(mediaPlayer);
    }

    /**
     * Plays the sound; a null player plays nothing. With restart a sound still playing starts
     * again from its beginning, otherwise it plays on.
     */
    public static void play(Player player, boolean restart) {
        if (player == null) {
            return;
        }
        MediaPlayer mediaPlayer = player.mediaPlayer;
        if (mediaPlayer.isPlaying()) {
            if (!restart) {
                return;
            }
            mediaPlayer.seekTo(0);
        }
        mediaPlayer.start();
    }
}

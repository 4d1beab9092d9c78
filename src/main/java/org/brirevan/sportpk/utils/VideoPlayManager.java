/*
 * Plays a video into a Surface with a single reusable MediaPlayer. playVideo resets the player and
 * prepares it asynchronously, and playback starts from the prepared callback. pauseVideo and
 * continuePlayVideo toggle isPause. stopVideo releases the player and clears it, so the next
 * playVideo builds a new one.
 */
package org.brirevan.sportpk.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.brirevan.log.LogUtil;

import java.io.IOException;

public class VideoPlayManager {
    private static final String TAG = "VideoPlayManager";
    private MediaPlayer mediaPlayer;
    private boolean isPause = false;

    public void playVideo(Context context, Uri playUri, Surface surface, boolean looping) {
        // Returns before touching the player, so an earlier playback keeps running.
        if (surface == null || !surface.isValid()) {
            LogUtil.e(TAG, "surface is invalid!");
            return;
        }
        isPause = false;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            // reset() returns a reused player to the idle state, the only state in which
            // setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context.getApplicationContext(), playUri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(false);
            mediaPlayer.setLooping(looping);
            // With prepareAsync, playback starts in this listener rather than after the call
            // returns.
            mediaPlayer.setOnPreparedListener(player -> player.start());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // The exception is only printed; nothing is prepared for that URI.
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }

        return mediaPlayer.isPlaying();
    }

    public void stopVideo() {
        isPause = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the field makes the other methods no-ops until playVideo runs again.
            mediaPlayer = null;
        }
    }

    public void pauseVideo() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // isPause becomes true only if playback was actually running, so continuePlayVideo
            // resumes only after a real pause.
            isPause = true;
        }
    }

    public void continuePlayVideo() {
        if (mediaPlayer == null) {
            return;
        }

        if (isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    public boolean isPause() {
        return isPause;
    }
}

/*
 * Fades a MediaPlayer in or out by stepping a shared level between 0 and 100, one step every 15 ms
 * on a daemon Timer, so a full fade takes 100 steps, about 1.5 seconds. Each level is mapped to a
 * logarithmic gain before it is applied. A fade-out starts at 100 and pauses the player when it
 * reaches 0, while a fade-in starts the player at 0 and stops at 100. Both entry points and every
 * timer tick lock on the class.
 */
package com.lanvania.nhactrutinh.service;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * volume is shared by every fade, so a fade that starts cancels the one still running, and only
 * one timer steps the level at a time.
 */
public class VolumeFader {

    private static int volume;
    private static Timer fadeTimer;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static synchronized void fadeOutAndPause(final MediaPlayer mediaPlayer) {

        Log.e("adjustPause","PAUSE");

        int resolution = 15; // timer period in milliseconds
        if (fadeTimer != null)
            fadeTimer.cancel();
        // Always starts from 100, so a fade-out that cuts off a half-done fade-in jumps back to
        // full volume first.
        volume = 100;
        adjustVolume(mediaPlayer, 0);
        // A daemon timer does not keep the process alive; the local copy is what the tick below
        // compares against fadeTimer.
        final Timer timer = fadeTimer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (VolumeFader.class) {
                    // A tick that was already waiting when a newer fade replaced this timer does
                    // nothing.
                    if (timer != fadeTimer)
                        return;
                    adjustVolume(mediaPlayer, -1);
                    // Pauses only once the volume reaches 0. If the player is already paused or no
                    // longer usable, only the timer is cancelled.
                    if (volume == 0) {

                        try {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }
                        } catch (Exception e) {
                        }
                        timer.cancel();
                        timer.purge();
                    }
                }
            }
        }, resolution, resolution);

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static synchronized void fadeInAndPlay(final MediaPlayer mediaPlayer) {

        Log.e("adjustPlay","PLAY");

        int resolution = 15; // timer period in milliseconds
        if (fadeTimer != null)
            fadeTimer.cancel();
        volume = 0;
        adjustVolume(mediaPlayer, 0);
        // The player starts at zero gain, so playback is silent until the ramp raises it.
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();

        final Timer timer = fadeTimer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (VolumeFader.class) {
                    if (timer != fadeTimer)
                        return;
                    adjustVolume(mediaPlayer, 1);
                    if (volume == 100) {

                        timer.cancel();
                        timer.purge();
                    }
                }
            }
        }, resolution, resolution);



    }

    private static void adjustVolume(MediaPlayer mediaPlayer, int direction) {
        // Clamps the level, e.g. 0 minus 1 stays at 0 and 100 plus 1 stays at 100.
        volume += direction;
        if (volume < 0)
            volume = 0;
        else if (volume > 100)
            volume = 100;

        // logarithmic curve so the fade sounds even
        final int logical_volume = 100;
        // At level 0 the gain is 1 - log 100 / log 100 = 0, at 90 it is 1 - log 10 / log 100 =
        // 0.5, and at 99 it is 1 - 0 = 1; at 100, log 0 is negative infinity, which gives positive
        // infinity, clamped to 1 below.
        float volumeFloat = 1 - (float) Math.log(logical_volume - volume) / (float) Math.log(logical_volume);
        if (volumeFloat < 0)
            volumeFloat = 0;
        else if (volumeFloat > 1)
            volumeFloat = 1;

        // Any exception from setVolume is ignored, so a timer tick never throws.
        try {
            mediaPlayer.setVolume(volumeFloat, volumeFloat);
        } catch (Exception e) {
        }
    }
}

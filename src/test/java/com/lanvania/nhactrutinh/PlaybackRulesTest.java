/*
 * Checks the rules playback relies on. These are the TimeUtils conversions and VolumeFader's fades
 * on a shadow MediaPlayer, including overlapping fades and a player that throws. It also checks
 * that PlayService sends SHOW_ADMOD only when it plays an index ending in 3.
 */
package com.lanvania.nhactrutinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.service.VolumeFader;
import com.lanvania.nhactrutinh.until.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Set;

/** The rules playback rests on: time conversions, the fade curve and the ad index rule. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void timeConversions() {
        // Half of 185500 is 92750, yet 92000 is expected, so the result comes out in whole
        // seconds.
        assertEquals(92000, TimeUtils.percentToPosition(50, 185500));
        assertEquals(200000, TimeUtils.percentToPosition(100, 200000));
        assertEquals(25, TimeUtils.positionToPercent(50000, 200000));
        // A zero duration gives 0 rather than failing on division by zero.
        assertEquals(0, TimeUtils.positionToPercent(0, 0));
        assertEquals("0:00", TimeUtils.formatTime(0));
        assertEquals("1:05", TimeUtils.formatTime(65000));
        // Hours appear only from 3600000 ms on: 3725000 ms is 1 h 2 min 5 s.
        assertEquals("1:02:05", TimeUtils.formatTime(3725000));
    }

    @Test
    public void fadeCurveEndsAtSilenceAndFullVolume() throws Exception {
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(PlayServiceTest.songs(1).get(0).getUrl());
        mp.prepare();
        ShadowMediaPlayer shadow = shadowOf(mp);
        // The fade-in starts playback at once at volume 0, then raises the volume off the calling
        // thread. It is polled here for up to 10 s until it reaches 1.
        VolumeFader.fadeInAndPlay(mp);
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        assertTrue(mp.isPlaying());
        for (int i = 0; i < 1000 && shadow.getLeftVolume() < 1f; i++) Thread.sleep(10);
        assertEquals(1f, shadow.getLeftVolume(), 0f);
        // The fade-out starts from full volume and pauses the player only once the volume has
        // reached 0.
        VolumeFader.fadeOutAndPause(mp);
        assertEquals(1f, shadow.getLeftVolume(), 0f);
        for (int i = 0; i < 1000 && mp.isPlaying(); i++) Thread.sleep(10);
        assertFalse(mp.isPlaying());
        assertEquals(0f, shadow.getLeftVolume(), 0f);
    }

    @Test
    public void laterFadeWinsAndFadeOnReleasedPlayerEnds() throws Exception {
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(PlayServiceTest.songs(1).get(0).getUrl());
        mp.prepare();
        // A fade-in, then a fade-out 1.6 s later, then another fade-in 300 ms after that. After
        // 1.8 s the player plays at full volume, so the last fade started is the one that holds.
        VolumeFader.fadeInAndPlay(mp);
        Thread.sleep(1600);
        VolumeFader.fadeOutAndPause(mp);
        Thread.sleep(300);
        VolumeFader.fadeInAndPlay(mp);
        Thread.sleep(1800);
        assertTrue(mp.isPlaying());
        assertEquals(1f, shadowOf(mp).getLeftVolume(), 0f);

        // On a device, a released player throws from isPlaying.
        MediaPlayer released = new MediaPlayer() {
            @Override
            public boolean isPlaying() {
                throw new IllegalStateException();
            }
        };
        // Threads are snapshotted first. No new thread with java.util.Timer's default Timer- name
        // may still be alive 2 s after fading a player whose isPlaying throws.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        VolumeFader.fadeOutAndPause(released);
        Thread.sleep(2000);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName(), !before.contains(t) && t.getName().startsWith("Timer-"));
        }
    }

    @Test
    public void adBroadcastOnlyForIndexesEndingInThree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting at index 3 sends the first ad. Of the later positions 13, 4 and 10, only 13
        // ends in 3, so the counts run 1, 2, 2, 2.
        PlayService service = PlayServiceTest.play(PlayServiceTest.songs(14), 3);
        int[] next = {13, 4, 10};
        int[] expected = {1, 2, 2, 2};
        for (int i = 0; i < expected.length; i++) {
            int ads = 0;
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if ("com.lanvania.nhactrutinh.SHOW_ADMOD".equals(b.getAction())) ads++;
            }
            assertEquals(expected[i], ads);
            // The fourth count is checked after the last move, and the loop stops there before
            // reading past next.
            if (i == next.length) break;
            service.onStartCommand(new Intent(app, PlayService.class).setAction("com.lanvania.nhactrutinh.ACTION_PLAY_POSITION")
                    .putExtra("POSITION", next[i]), 0, 1);
            TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        }
    }
}

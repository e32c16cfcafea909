/*
 * Starts PlayService with a song queue through AppPreferences.startPlayService, then drives it by
 * calling onStartCommand with com.lanvania.nhactrutinh.* actions. It checks the static state,
 * currentIndex and mediaPlayer the service exposes, and the broadcasts it sends back. songs
 * registers shadow media info for each URL so the players can prepare, and play waits until the
 * service reports Playing. The tests cover the controls, the wake and wifi locks across prepare
 * and pause, and both notification layouts with their action buttons.
 */
package com.lanvania.nhactrutinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;


import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** PlayService plays the queue the app hands it and answers its controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
    private Application app;
    /**
     * Set by each test that starts the service, and used by send and locks.
     */
    private PlayService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Songs are named S<i> with singer X<i>, each given 200000 ms of media info so the shadow
     * player can prepare its URL.
     */
    static List<Song> songs(int n) {
        List<Song> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Song s = new Song();
            s.setSongName("S" + i);
            s.setSinger("X" + i);
            s.setUrl("http://localhost/s" + i + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
            list.add(s);
        }
        return list;
    }

    /** Plays the list from position as the app does and returns the started service. */
    static PlayService play(List<Song> list, int position) throws Exception {
        // Goes through the app's own start path and then delivers the recorded intent, since
        // Robolectric does not run started services itself. PlaybackRulesTest also uses this.
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().startPlayService(app, list, position);
        Intent svc = shadowOf(app).getNextStartedService();
        PlayService service = Robolectric.buildService(PlayService.class, svc).create().startCommand(0, 1).get();
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        return service;
    }

    private void send(String action) throws Exception {
        // Calls onStartCommand on the same instance instead of going through startService. Idling
        // afterwards lets posted work and broadcasts happen before the caller checks.
        service.onStartCommand(new Intent(app, PlayService.class).setAction("com.lanvania.nhactrutinh." + action), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the last matching broadcast, or returns null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (("com.lanvania.nhactrutinh." + action).equals(i.getAction())) found = i;
        }
        return found;
    }

    private String lastAction() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Returns the newest broadcast's action without the package prefix. If nothing has been
        // broadcast, get(-1) throws.
        return all.get(all.size() - 1).getAction().replace("com.lanvania.nhactrutinh.", "");
    }

    private void waitPaused() throws Exception {
        // Pausing is asynchronous: the state already reads Paused while the player still plays.
        // This polls up to 1000 × 10 ms for isPlaying to drop.
        for (int i = 0; i < 1000 && PlayService.mediaPlayer.isPlaying(); i++) Thread.sleep(10);
        assertFalse(PlayService.mediaPlayer.isPlaying());
    }

    @Test
    public void playsAndAnswersControls() throws Exception {
        // Cleared so the Tracker line found below comes from this play.
        ShadowLog.clear();
        service = play(songs(3), 1);
        assertEquals(PlayService.PlaybackState.Playing, PlayService.getState());
        assertEquals("S1", AppConfig.getInstance().getCurrentSong().getSongName());
        assertTrue(PlayService.mediaPlayer.isPlaying());
        assertNotNull(lastBroadcast("CHANGE_SONG"));
        assertEquals(PlayService.PlaybackState.Playing,
                lastBroadcast("CHANGE_CONTROL_BAR").getSerializableExtra("com.lanvania.nhactrutinh.BKEY_STATE"));
        boolean hit = false;
        // The play counts as tracked when a Tracker log line starts with hit { and contains
        // name_singer, here S1_X1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) hit |= item.msg.startsWith("hit {") && item.msg.contains("S1_X1");
        assertTrue(hit);

        // ACTION_PLAY toggles. The state turns Paused at once, while the player itself stops a
        // little later.
        send("ACTION_PLAY");
        assertEquals(PlayService.PlaybackState.Paused, PlayService.getState());
        waitPaused();
        send("ACTION_PLAY");
        assertEquals(PlayService.PlaybackState.Playing, PlayService.getState());
        assertTrue(PlayService.mediaPlayer.isPlaying());

        // With 3 songs started at index 1, next goes 1→2→0, wrapping at the end. Previous from 0
        // wraps back to 2.
        send("ACTION_NEXT");
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        assertEquals(2, PlayService.currentIndex);
        send("ACTION_NEXT");
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        assertEquals(0, PlayService.currentIndex);
        send("ACTION_PREVIOUS");
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        assertEquals(2, PlayService.currentIndex);

        // Every press is answered by a status broadcast. After the other mode was switched on, the
        // second shuffle and second repeat presses still report their mode as ON.
        send("ACTION_SHUFFLE");
        send("ACTION_REPEAT");
        assertEquals("STATUS_REPEAT_ON", lastAction());
        send("ACTION_SHUFFLE");
        assertEquals("STATUS_SHUFFLE_ON", lastAction());
        send("ACTION_REPEAT");
        assertEquals("STATUS_REPEAT_ON", lastAction());

        // A seek to 50 % of the 200000 ms track lands at 100000 ms.
        service.onStartCommand(new Intent(app, PlayService.class).setAction("com.lanvania.nhactrutinh.ACTION_SEEK")
                .putExtra("com.lanvania.nhactrutinh.BKEY_PERCENTAGE", 50), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000, PlayService.mediaPlayer.getCurrentPosition());

        // Repeat is still on from the last press, so completion replays index 2. Pressing repeat
        // once more turns it off, and the next completion advances and wraps from 2 to 0.
        shadowOf(PlayService.mediaPlayer).invokeCompletionListener();
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        assertEquals(2, PlayService.currentIndex);
        send("ACTION_REPEAT");
        shadowOf(PlayService.mediaPlayer).invokeCompletionListener();
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        assertEquals(0, PlayService.currentIndex);

        // ACTION_STOP leaves the state Paused, not Stopped, and leaves no foreground or posted
        // notification.
        send("ACTION_STOP");
        assertEquals(PlayService.PlaybackState.Paused, PlayService.getState());
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        waitPaused();
        // REQUEST_STATUS answers with STATUS_BC_ALL carrying the current state.
        send("REQUEST_STATUS");
        assertEquals(PlayService.PlaybackState.Paused,
                lastBroadcast("STATUS_BC_ALL").getSerializableExtra("com.lanvania.nhactrutinh.BKEY_STATE"));
    }

    /** Whether the service holds its wake and wifi locks, as "wake/wifi". */
    private String locks() throws Exception {
        // Private fields are read by reflection. Joining both into one string lets a single assert
        // check them together.
        Field wake = PlayService.class.getDeclaredField("wakeLock");
        Field wifi = PlayService.class.getDeclaredField("wifiLock");
        wake.setAccessible(true);
        wifi.setAccessible(true);
        return ((PowerManager.WakeLock) wake.get(service)).isHeld() + "/" + ((WifiManager.WifiLock) wifi.get(service)).isHeld();
    }

    @Test
    public void playWaitsForPrepareAndLocksFollowPlayback() throws Exception {
        List<Song> list = songs(2);
        // The first song gets a 1000 ms prepare delay, so the service is still Preparing when play
        // is pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.get(0).getUrl()), new ShadowMediaPlayer.MediaInfo(200000, 1000));
        AppPreferences.getInstance().startPlayService(app, list, 0);
        Intent svc = shadowOf(app).getNextStartedService();
        // Only create() runs here, so the invalid-state behaviour is set on the static player
        // before onStartCommand uses it.
        service = Robolectric.buildService(PlayService.class, svc).create().get();
        // The host's part: like a device, the player reports a call made in the wrong state.
        shadowOf(PlayService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        service.onStartCommand(svc, 0, 1);
        assertEquals(PlayService.PlaybackState.Preparing, PlayService.getState());
        // A play press during Preparing must neither pause nor restart. After the 1000 ms delay,
        // idled as 1100 ms, song 0 plays and both locks are held.
        send("ACTION_PLAY");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(PlayService.PlaybackState.Playing, PlayService.getState());
        assertEquals(0, PlayService.currentIndex);
        assertEquals("true/true", locks());

        // Both locks are released on pause, taken again on resume and released on stop.
        send("ACTION_PLAY");
        assertEquals("false/false", locks());
        waitPaused();
        send("ACTION_PLAY");
        assertEquals("true/true", locks());
        send("ACTION_STOP");
        assertEquals("false/false", locks());
    }

    @Test
    public void notificationShowsSongAndSendsActions() throws Exception {
        // Starts at index 1 of two songs, so both layouts should show S1 and X1.
        service = play(songs(2), 1);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Row v holds the ids for views[v]: the two text lines, then the play, next, previous and
        // collapse buttons in the order of actions.
        int[][] ids = {{R.id.notification_base_line_one, R.id.notification_base_line_two, R.id.notification_base_play,
                R.id.notification_base_next, R.id.notification_base_previous, R.id.notification_base_collapse},
                {R.id.notification_expanded_base_line_one, R.id.notification_expanded_base_line_two, R.id.notification_expanded_base_play,
                R.id.notification_expanded_base_next, R.id.notification_expanded_base_previous, R.id.notification_expanded_base_collapse}};
        RemoteViews[] views = {n.contentView, n.bigContentView};
        String[] actions = {"ACTION_PLAY", "ACTION_NEXT", "ACTION_PREVIOUS", "ACTION_STOP"};
        for (int v = 0; v < 2; v++) {
            // apply inflates the RemoteViews into real views so their click pending intents can be
            // fired.
            View root = views[v].apply(app, new FrameLayout(app));
            assertEquals("S1", ((TextView) root.findViewById(ids[v][0])).getText().toString());
            assertEquals("X1", ((TextView) root.findViewById(ids[v][1])).getText().toString());
            // Each button starts PlayService with its own action, and collapse sends ACTION_STOP.
            for (int a = 0; a < 4; a++) {
                root.findViewById(ids[v][a + 2]).performClick();
                Intent sent = shadowOf(app).getNextStartedService();
                assertEquals(PlayService.class.getName(), sent.getComponent().getClassName());
                assertEquals("com.lanvania.nhactrutinh." + actions[a], sent.getAction());
            }
        }
    }
}

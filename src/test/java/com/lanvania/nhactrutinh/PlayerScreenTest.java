/*
 * Drives the bottom play bar and the now-playing PlayActivity against a real PlayService built by
 * Robolectric. Each UI action starts a service intent, and deliver() takes the oldest one and
 * hands it to a single PlayService instance. It then idles the main looper until the service
 * leaves Preparing, so assertions see the state that intent produced. Because the queue of started
 * intents is consumed in order, a test must call deliver() once per action, in the order the app
 * sent them.
 */
package com.lanvania.nhactrutinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.activity.PlayActivity;
import com.lanvania.nhactrutinh.activity.SearchActivity;
import com.lanvania.nhactrutinh.adapter.SongAdapter2;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;
import com.lanvania.nhactrutinh.until.BottomPlayBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

/** The now-playing screen and the bottom play bar follow PlayService. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Package prefix stripped from delivered actions and prepended to extra keys, so a delivered
     * "com.lanvania.nhactrutinh.ACTION_PLAY" compares as "ACTION_PLAY".
     */
    private static final String P = "com.lanvania.nhactrutinh.";
    /**
     * Built by the first deliver() from that call's intent and reused for every later intent;
     * JUnit makes a new test instance per test, so each test starts with null.
     */
    private PlayService service;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        // Clears the AppConfig and ApiClient instances and the preference store, and resets
        // PlayService's static state to Stopped, index 0 and no player, so no queue or playback
        // leaks in from an earlier test.
        TestSupport.resetApp();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Delivers the next service intent the app started; returns its action. */
    private String deliver() throws Exception {
        // getNextStartedService removes the intent from Robolectric's record, so repeated calls
        // walk the started intents oldest first.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) service = Robolectric.buildService(PlayService.class, i).create().get();
        service.onStartCommand(i, 0, 1);
        // Preparing lasts until the shadow media player finishes its asynchronous prepare;
        // idleUntil stops after 5 s, so a prepare that never ends shows up as a failing assertion
        // rather than a hang.
        TestSupport.idleUntil(() -> PlayService.getState() != PlayService.PlaybackState.Preparing);
        return i.getAction().replace(P, "");
    }

    private static String song(int i) {
        return "{\"name\":\"S" + i + "\",\"singer\":\"X" + i + "\",\"url\":\"http://localhost/s" + i + ".mp3\"}";
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Draws the page indicator onto a Canvas that records only drawCircle calls. A FILL paint
     * appends "o" and any other style appends ".", so two pages with the first one selected read
     * as "o.".
     */
    private String dots(View indicator) {
        StringBuilder sb = new StringBuilder();
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float r, Paint paint) {
                sb.append(paint.getStyle() == Paint.Style.FILL ? "o" : ".");
            }
        });
        return sb.toString();
    }

    @Test
    public void playBarShowsSongAndTogglesAndHides() throws Exception {
        BottomPlayBar bar = search.findViewById(R.id.bottomPLayBar);
        // The bar stays hidden until a song has been started.
        assertEquals(View.GONE, bar.getVisibility());
        // Two songs starting at position 1, so once the intent is delivered the bar shows the
        // second song (S1, X1) and the pause icon because it is playing.
        AppPreferences.getInstance().startPlayService(search, PlayServiceTest.songs(2), 1);
        deliver();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("S1", text(bar, R.id.lblBarTitle));
        assertEquals("X1", text(bar, R.id.lblBarSinger));
        assertEquals(search.getString(R.string.ic_pause), text(bar, R.id.lblBarPlay));
        // Pressing play while a song is playing sends ACTION_PLAY, which pauses it, so the label
        // switches to the play icon.
        bar.findViewById(R.id.lblBarPlay).performClick();
        assertEquals("ACTION_PLAY", deliver());
        assertEquals(search.getString(R.string.ic_play), text(bar, R.id.lblBarPlay));
        search.sendBroadcast(new Intent("STOP_MUSIC_ALAM"));
        // The broadcast is only dispatched when the main looper idles, and only then does the bar
        // hide.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void nowPlayingFollowsServiceAndSendsControls() throws Exception {
        PlayServiceTest.songs(3);
        Map<String, String> m = new HashMap<>();
        // Catalogue with one category whose key is "a", and songs S0 to S2 under that key's path;
        // any other path answers 404.
        m.put("/image/app/nhacvang/cate/category", "{\"data\":[{\"id\":1,\"title\":\"A\",\"key\":\"a\",\"page\":1}]}");
        m.put("/image/app/nhacvang/cate/a", "{\"data\":[" + song(0) + "," + song(1) + "," + song(2) + "]}");
        MockWebServer server = TestSupport.serveCatalogue(m);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until both the list view exists and all three songs have loaded into it.
        TestSupport.idleUntil(() -> home.findViewById(R.id.lvSong) != null && ((ListView) home.findViewById(R.id.lvSong)).getCount() == 3);
        server.shutdown();
        // Row 1 is S1; the row tap starts the service intent that deliver() then plays.
        shadowOf((ListView) home.findViewById(R.id.lvSong)).performItemClick(1);
        deliver();
        home.findViewById(R.id.bottomPLayBarHome).performClick();
        // Tapping the home play bar starts PlayActivity, and the same intent is used to build it
        // here and again at the end of the test.
        Intent open = shadowOf(home).getNextStartedActivity();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
        View root = play.getWindow().getDecorView();
        // Opening the screen sends REQUEST_STATUS, and only after that intent is delivered do the
        // title and singer fields show S1 and X1.
        assertEquals("REQUEST_STATUS", deliver());
        assertEquals("S1", text(root, R.id.lblTitle));
        assertEquals("X1", text(root, R.id.lblSubTitle));
        // 600 ms of looper time lets the screen's timed update run; 3:20 is a 200 s total and 0:00
        // is the start position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("3:20", text(root, R.id.total_time_txt));
        assertEquals("0:00", text(root, R.id.current_time_txt));

        SeekBar seek = play.findViewById(R.id.song_playing_progressbar);
        // Replays a user drag through the bar's own listener: start tracking, move to 25, stop
        // tracking, which starts the seek intent.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seek);
        seek.setProgress(25);
        l.onStopTrackingTouch(seek);
        // peek leaves the intent queued, so deliver() below still receives it after its percentage
        // extra has been checked.
        Intent seekIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(25, seekIntent.getIntExtra(P + "BKEY_PERCENTAGE", -1));
        assertEquals("ACTION_SEEK", deliver());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 25 percent of 200 s is 50 s, shown as 0:50, and the bar keeps its position of 25.
        assertEquals("0:50", text(root, R.id.current_time_txt));
        assertEquals(25, seek.getProgress());
        // A buffering update of 40 percent is posted to the main looper and ends up as the bar's
        // secondary progress.
        service.onBufferingUpdate(PlayService.mediaPlayer, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, seek.getSecondaryProgress());

        // ids[i] is expected to send actions[i]. After each press, the title must match
        // AppConfig's current song and the play label must match the service state, whatever song
        // or state the action left.
        int[] ids = {R.id.rl_repeat, R.id.rl_preview, R.id.rl_play_imageview, R.id.rl_next_imageview, R.id.rl_shuffle};
        String[] actions = {"ACTION_REPEAT", "ACTION_PREVIOUS", "ACTION_PLAY", "ACTION_NEXT", "ACTION_SHUFFLE"};
        for (int i = 0; i < ids.length; i++) {
            play.findViewById(ids[i]).performClick();
            assertEquals(actions[i], deliver());
            assertEquals(AppConfig.getInstance().getCurrentSong().getSongName(), text(root, R.id.lblTitle));
            assertEquals(play.getString(PlayService.getState() == PlayService.PlaybackState.Playing ? R.string.ic_pause : R.string.ic_play),
                    text(root, R.id.btn_play_imageview));
        }

        ViewPager pager = play.findViewById(R.id.pager_play_music);
        // Two pages, with the first one showing the play queue as a SongAdapter2 list of all three
        // songs plus the current song's name.
        assertEquals(2, pager.getAdapter().getCount());
        ListView queue = play.findViewById(R.id.lvPlayQueue);
        assertTrue(queue.getAdapter() instanceof SongAdapter2);
        assertEquals(3, queue.getAdapter().getCount());
        assertEquals(AppConfig.getInstance().getCurrentSong().getSongName(), text(root, R.id.lblPlaySongName));
        View indicator = play.findViewById(R.id.indicator_music);
        // First page selected: filled dot first, hollow second; after paging to 1 the order flips.
        assertEquals("o.", dots(indicator));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".o", dots(indicator));

        // A second screen built from the same intent again asks for status. It shows the same 3:20
        // total, shuffle in orange and repeat in white after the loop above pressed each once.
        PlayActivity again = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
        assertEquals("REQUEST_STATUS", deliver());
        assertEquals("3:20", text(again.getWindow().getDecorView(), R.id.total_time_txt));
        assertEquals(Color.parseColor("#FF9800"), ((TextView) again.findViewById(R.id.btn_shuffle)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) again.findViewById(R.id.btn_repeat)).getCurrentTextColor());
    }
}

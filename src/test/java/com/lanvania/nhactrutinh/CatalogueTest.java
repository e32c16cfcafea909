/*
 * Robolectric tests that drive HomeActivity through its drawer, where position 2 opens a category
 * song list and positions 3 and 4 open artist and album grids, each answered with canned JSON per
 * path through HomeTest.serve. The tests wait on the main looper with TestSupport.idleUntil, and
 * they check lists, taps that start playback, and what each fragment shows for empty, malformed or
 * missing answers. Each test starts from TestSupport.resetApp and ends with HomeTest's teardown.
 */
package com.lanvania.nhactrutinh;

import static com.lanvania.nhactrutinh.HomeTest.inFragment;
import static com.lanvania.nhactrutinh.HomeTest.menu;
import static com.lanvania.nhactrutinh.HomeTest.openHome;
import static com.lanvania.nhactrutinh.HomeTest.play;
import static com.lanvania.nhactrutinh.HomeTest.serve;
import static com.lanvania.nhactrutinh.HomeTest.songList;
import static com.lanvania.nhactrutinh.HomeTest.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.until.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Category songs, artists and albums from the Home drawer, and the fragments' empty or failed answers. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        // A fresh HomeTest instance is used only to run its cleanup, so both test classes tear
        // down the same way.
        new HomeTest().tearDown();
    }

    /**
     * Artist and album fragments both use R.id.gvArtist; having an adapter means their list answer
     * has been shown.
     */
    static GridView grid(HomeActivity home) throws Exception {
        TestSupport.idleUntil(() -> {
            GridView g = inFragment(home, R.id.gvArtist);
            return g != null && g.getAdapter() != null;
        });
        return inFragment(home, R.id.gvArtist);
    }

    /**
     * Idling after the click lets the fragment change run before the test looks for the new
     * fragment's views.
     */
    static void open(HomeActivity home, int position) {
        shadowOf(menu(home)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A progress bar turning GONE marks the request as finished, whether it succeeded or failed.
     */
    static void waitHidden(HomeActivity home, int progressId) throws Exception {
        TestSupport.idleUntil(() -> {
            View p = inFragment(home, progressId);
            return p != null && p.getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, inFragment(home, progressId).getVisibility());
    }

    @Test
    public void categoryRowTapPlaysFromThatRow() throws Exception {
        serve("/image/app/nhacvang/cate/b", songs("B1", "B2", "B3"));
        HomeActivity home = openHome();
        shadowOf(menu(home)).performItemClick(2);
        ListView lv = songList(home, "B1");
        assertEquals(3, lv.getAdapter().getCount());
        // Tapping row 1 should play B2 while the whole three-song list becomes the queue.
        shadowOf(lv).performItemClick(1);
        play("B2");
        assertEquals(3, AppConfig.getInstance().getPlaylistSize());
    }

    @Test
    public void artistTapPlaysSingersSongsFromFirst() throws Exception {
        // Tapping Q (index 1) loads singer/Q, and playback starts at Q1, the first of that
        // singer's songs, rather than at the tapped index.
        serve("/image/app/nhacvang/singer/artist", "{\"data\":[{\"name\":\"P\"},{\"name\":\"Q\"}]}",
                "/image/app/nhacvang/singer/Q", songs("Q1", "Q2"));
        HomeActivity home = openHome();
        shadowOf(menu(home)).performItemClick(3);
        GridView g = grid(home);
        assertEquals(2, g.getAdapter().getCount());
        shadowOf(g).performItemClick(1);
        play("Q1");
        assertEquals(2, AppConfig.getInstance().getPlaylistSize());
    }

    @Test
    public void albumTapPlaysAlbumSongsFromFirst() throws Exception {
        serve("/image/app/nhacvang/album/album", "{\"data\":[{\"name\":\"M\",\"singer\":\"X\"},{\"name\":\"N\",\"singer\":\"Y\"}]}",
                "/image/app/nhacvang/album/N", songs("N1", "N2"));
        HomeActivity home = openHome();
        shadowOf(menu(home)).performItemClick(4);
        GridView g = grid(home);
        assertEquals(2, g.getAdapter().getCount());
        shadowOf(g).performItemClick(1);
        play("N1");
        assertEquals(2, AppConfig.getInstance().getPlaylistSize());
    }

    @Test
    public void emptyOrFailedAnswersLeaveFragmentsWithoutList() throws Exception {
        // The category answer "{" is malformed JSON, and the artist and album answers are empty
        // arrays.
        serve("/image/app/nhacvang/cate/b", "{", "/image/app/nhacvang/singer/artist", "{\"data\":[]}",
                "/image/app/nhacvang/album/album", "{\"data\":[]}");
        HomeActivity home = openHome();
        open(home, 2);
        waitHidden(home, R.id.pgSong);
        assertNull(((ListView) inFragment(home, R.id.lvSong)).getAdapter());

        open(home, 3);
        waitHidden(home, R.id.pgArtist);
        assertNull(((GridView) inFragment(home, R.id.gvArtist)).getAdapter());
        // An empty artist answer leaves the grid without an adapter and keeps the no-content panel
        // hidden, while the empty album answer below shows the panel with no_data.
        assertEquals(View.GONE, inFragment(home, R.id.rlNoConnect).getVisibility());

        open(home, 4);
        TestSupport.idleUntil(() -> {
            View o = inFragment(home, R.id.rlNoConnect);
            return o != null && o.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, inFragment(home, R.id.rlNoConnect).getVisibility());
        assertEquals(home.getString(R.string.no_data), ((TextView) inFragment(home, R.id.lblRetry)).getText().toString());
        assertNull(((GridView) inFragment(home, R.id.gvArtist)).getAdapter());
    }

    /** Idles the main looper for 300 ms, so the answers in flight reach their callbacks. */
    static void settle() throws Exception {
        // end is fixed once, so the condition turns true after 300 ms of wall-clock time however
        // often it is checked.
        long end = System.currentTimeMillis() + 300;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void errorStatusesFailuresAndLateAnswersNeitherCrashNorPlay() throws Exception {
        // The returned map of path to body is kept so that answers can be removed or changed later
        // in the test; the category path is never served.
        Map<String, String> m = serve("/image/app/nhacvang/singer/artist", "{\"data\":[{\"name\":\"P\"}]}",
                "/image/app/nhacvang/album/album", "{\"data\":[{\"name\":\"M\",\"singer\":\"X\"}]}");
        // A controller is built here instead of using openHome so the activity can be paused,
        // stopped and destroyed at the end.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        TestSupport.idleUntil(() -> menu(home).getAdapter() != null);
        open(home, 2);
        waitHidden(home, R.id.pgSong);
        assertNull(((ListView) inFragment(home, R.id.lvSong)).getAdapter());

        // The taps on P and M request singer/P and album/M, which are not served, so no service
        // may start.
        open(home, 3);
        shadowOf(grid(home)).performItemClick(0);
        settle();
        open(home, 4);
        shadowOf(grid(home)).performItemClick(0);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        m.remove("/image/app/nhacvang/singer/artist");
        open(home, 3);
        waitHidden(home, R.id.pgArtist);
        // With no album answer served, the panel shows no_data, while the malformed "{" below
        // shows no_connect_app instead.
        m.remove("/image/app/nhacvang/album/album");
        open(home, 4);
        TestSupport.idleUntil(() -> inFragment(home, R.id.rlNoConnect).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_data), ((TextView) inFragment(home, R.id.lblRetry)).getText().toString());

        m.put("/image/app/nhacvang/album/album", "{");
        open(home, 4);
        waitHidden(home, R.id.pgArtist);
        assertEquals(View.VISIBLE, inFragment(home, R.id.rlNoConnect).getVisibility());
        assertEquals(home.getString(R.string.no_connect_app), ((TextView) inFragment(home, R.id.lblRetry)).getText().toString());

        // The album request is started and the activity is destroyed before its answer arrives;
        // settle then delivers the late answer, and the test only requires that nothing throws and
        // the activity ends up destroyed.
        m.put("/image/app/nhacvang/album/album", "{\"data\":[{\"name\":\"M\",\"singer\":\"X\"}]}");
        shadowOf(menu(home)).performItemClick(4);
        home.getSupportFragmentManager().executePendingTransactions();
        c.pause().stop().destroy();
        settle();
        assertTrue(home.isDestroyed());
    }
}

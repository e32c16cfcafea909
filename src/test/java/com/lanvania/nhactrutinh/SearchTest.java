/*
 * Tests search and the song row menu, and provides static helpers that PlaylistTest reuses.
 * openSearch reaches SearchActivity through Home's options menu, search submits a query, and menu
 * taps an item in a row's popup. newPlaylist goes through the create dialog, and assertPlays runs
 * the last started intent through a fresh PlayService. assertPlays depends on lastService draining
 * every started service intent, so a test must call it before anything else reads that queue.
 */
package com.lanvania.nhactrutinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.activity.SearchActivity;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Search from Home's search item, and the song row menu (mode 1) in its results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fills a RoboMenu through Home's own menu code and selects the item whose id is 1. The search
     * screen is then built from the activity intent that selection started.
     */
    static SearchActivity openSearch(HomeActivity home) {
        RoboMenu m = new RoboMenu(home);
        home.onCreateOptionsMenu(m);
        home.onOptionsItemSelected(m.findItem(1));
        Intent i = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView it reaches, or null when
     * there is none.
     */
    static SearchView find(View v) {
        if (v instanceof SearchView) return (SearchView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView s = find(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /**
     * Focus is set on the SearchView before setQuery(query, true) submits the query; the idle lets
     * the result list be filled before it is returned.
     */
    static ListView search(SearchActivity s, String query) {
        SearchView sv = find(s.getWindow().getDecorView());
        shadowOf(s).setCurrentFocus(sv);
        sv.setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle();
        return s.findViewById(R.id.lvSearch);
    }

    static void menu(ListView lv, int row, int item) {
        // Idling first lets the list lay out its rows, so getChildAt(row) finds a view; the item
        // index counts children of the popup's tracks container.
        shadowOf(Looper.getMainLooper()).idle();
        lv.getChildAt(row).findViewById(R.id.rlMenu).performClick();
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ViewGroup) content.findViewById(R.id.tracks)).getChildAt(item).performClick();
    }

    /**
     * Menu item 1 opens the playlist picker, its create button opens the name dialog, and OK
     * submits whatever name was typed, including an empty one.
     */
    static void newPlaylist(ListView lv, int row, String name) {
        menu(lv, row, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCreatePlaylist).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtName)).setText(name);
        d.findViewById(R.id.btnOkPlaylist).performClick();
    }

    /**
     * Drains every started service intent and returns the last one, or null when none were
     * started; afterwards the queue is empty for the next caller.
     */
    static Intent lastService() {
        Intent i, last = null;
        while ((i = shadowOf(app()).getNextStartedService()) != null) last = i;
        return last;
    }

    /**
     * Expects the last intent to be ACTION_PLAY_POSITION and uses its POSITION extra to pick the
     * song from the queue. The shadow player is given a 200000 ms duration for that song's URL so
     * it can prepare, then the test waits for Playing.
     */
    static void assertPlays(String name) throws Exception {
        Intent svc = lastService();
        assertEquals("com.lanvania.nhactrutinh.ACTION_PLAY_POSITION", svc.getAction());
        Song song = AppConfig.getInstance().getPlayQueue().get(svc.getIntExtra("POSITION", -1));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        Robolectric.buildService(PlayService.class, svc).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        assertEquals(PlayService.PlaybackState.Playing, PlayService.getState());
        assertEquals(name, AppConfig.getInstance().getCurrentSong().getSongName());
    }

    // Search, with the accent stripping it rests on: accents and case are ignored, đ reads as d.
    @Test
    public void searchItemFindsAccentFreeMatchesAndPlaysTappedSong() throws Exception {
        SearchActivity s = openSearch(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ListView lv = search(s, "Bến");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Bến Thượng Hải", ((Song) lv.getAdapter().getItem(0)).getSongName());
        shadowOf(lv).performItemClick(0);
        assertPlays("Bến Thượng Hải");

        // Surrounding spaces and case do not matter: " tím " matches the same two songs as "Tím".
        assertEquals(2, search(s, " tím ").getAdapter().getCount());
        assertEquals("Đập Vỡ Cây Đàn", ((Song) search(s, "Cây Đàn").getAdapter().getItem(0)).getSongName());

        // A query with no match shows the no-connection panel carrying the no-result text.
        search(s, "Không có");
        assertEquals(View.VISIBLE, s.findViewById(R.id.rlNoConnect).getVisibility());
        assertEquals(s.getString(R.string.no_result_search), ((TextView) s.findViewById(R.id.lblRetry)).getText());
    }

    // Song row menu: add to queue (starts when empty, appends otherwise); add to playlist (pick, create, empty name creates none); ids count up.
    @Test
    public void songRowMenuQueuesAndAddsToPlaylists() throws Exception {
        SearchActivity s = openSearch(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ListView lv = search(s, "Tím");
        // Queueing into an empty queue starts playback of that song.
        menu(lv, 0, 0);
        assertPlays("Sầu Tím Thiệp Hồng");
        // With a queue already present, queueing appends the song at index 1 and starts no
        // service.
        menu(lv, 1, 0);
        assertNull(lastService());
        assertEquals("Hoa Tím Người Xưa", AppConfig.getInstance().getPlayQueue().get(1).getSongName());

        // An empty name creates no playlist.
        newPlaylist(lv, 0, "");
        DatabaseHelper db = new DatabaseHelper(s);
        assertEquals(0, db.getPlaylists(s).size());
        // The name is stored trimmed, as "Ta" with id 1; "Tb" then gets id 2.
        newPlaylist(lv, 0, " Ta ");
        newPlaylist(lv, 1, "Tb");
        // Adding row 1 to the first listed playlist gives "Ta" two songs; the stored id counter
        // stands at 2 after two creations.
        menu(lv, 1, 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPlaylist)).performItemClick(null, 0, 0);
        assertEquals(2, AppPreferences.getInstance().getPlaylistId(s));
        assertEquals("Ta", db.getPlaylists(s).get(0).getValue());
        assertEquals("2", db.getPlaylists(s).get(1).getKey());
        assertEquals(2, db.getSongsInPlaylist(s, "1").size());
        assertEquals("Hoa Tím Người Xưa", db.getSongsInPlaylist(s, "2").get(0).getSongName());
    }
}

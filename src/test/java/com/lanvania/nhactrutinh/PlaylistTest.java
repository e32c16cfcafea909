/*
 * Tests the playlist entry in Home's drawer and the PlaylistActivity it opens, built on the search
 * and row-menu helpers from SearchTest. Set-up searches "Tím", creates P1 from result row 0 and
 * adds row 1 to it, then creates P2 from row 1. That leaves P1 (id 1) with two songs and P2 (id 2)
 * with one. Each test then works the row menus and checks the play queue, the database and what
 * the lists show.
 */
package com.lanvania.nhactrutinh;

import static com.lanvania.nhactrutinh.SearchTest.assertPlays;
import static com.lanvania.nhactrutinh.SearchTest.lastService;
import static com.lanvania.nhactrutinh.SearchTest.menu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.activity.PlaylistActivity;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.model.KeyValue;
import com.lanvania.nhactrutinh.service.DownloadService;
import com.lanvania.nhactrutinh.until.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The PlayList drawer entry and PlaylistActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private HomeActivity home;
    /**
     * Read directly to check what each menu action left in the playlist tables.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        db = new DatabaseHelper(home);
        // The "Tím" search yields two rows, which are the songs the playlists are filled from.
        ListView found = SearchTest.search(SearchTest.openSearch(home), "Tím");
        SearchTest.newPlaylist(found, 0, "P1");
        // Menu item 1 on row 1 opens the playlist picker; choosing its first entry, P1, adds that
        // song to P1.
        menu(found, 1, 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPlaylist)).performItemClick(null, 0, 0);
        SearchTest.newPlaylist(found, 1, "P2");
    }

    /**
     * Clicking the drawer entry swaps Home's song list for the playlists; the idle lets the new
     * adapter be set before the list is returned.
     */
    private ListView openPlaylists() {
        home.findViewById(R.id.llPlaylist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.lvSong);
    }

    // Playlists: lists them; row menu plays all from the first, queues all, deletes with its songs; a tap opens it.
    @Test
    public void playlistEntryPlaysQueuesDeletesAndOpens() throws Exception {
        ListView lv = openPlaylists();
        assertEquals(2, lv.getAdapter().getCount());
        // Row menu item 0 on P1 plays both its songs from the first, so the queue holds two.
        menu(lv, 0, 0);
        assertPlays("Sầu Tím Thiệp Hồng");
        assertEquals(2, AppConfig.getInstance().getPlayQueue().size());
        // Item 1 on P2 appends its one song to the queue, where it lands at index 2.
        menu(lv, 1, 1);
        assertEquals("Hoa Tím Người Xưa", AppConfig.getInstance().getPlayQueue().get(2).getSongName());

        // Item 2 deletes P1 together with its songs, leaving only P2 in the list and no rows for
        // id "1".
        menu(lv, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("P2", ((KeyValue) lv.getAdapter().getItem(0)).getValue());
        assertEquals(0, db.getSongsInPlaylist(home, "1").size());

        // Tapping P2 opens PlaylistActivity and records P2 as the current playlist, whose key is
        // "2".
        shadowOf(lv).performItemClick(0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", AppConfig.getInstance().getPlaylistInfo().getKey());
    }

    // Playlist songs: a tap plays; row menu queues, downloads, removes (list reloads, then the empty message).
    @Test
    public void playlistScreenPlaysQueuesDownloadsAndRemoves() throws Exception {
        // Row 0 is P1, so the screen lists its two songs.
        shadowOf(openPlaylists()).performItemClick(0);
        PlaylistActivity p = Robolectric.buildActivity(PlaylistActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView lv = p.findViewById(R.id.lvSearch);
        assertEquals(2, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(1);
        assertPlays("Hoa Tím Người Xưa");
        // Item 0 queues row 0's song behind the two already queued, at index 2.
        menu(lv, 0, 0);
        assertEquals("Sầu Tím Thiệp Hồng", AppConfig.getInstance().getPlayQueue().get(2).getSongName());
        // Item 2 starts DownloadService and puts row 1's song first on the download list.
        menu(lv, 1, 2);
        Intent download = lastService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("Hoa Tím Người Xưa", AppConfig.getInstance().getDownloadList().get(0).getSongName());

        // Item 1 removes row 0 from the playlist and the list reloads. Removing the last one shows
        // the empty-playlist message, while P2 in the database still keeps its song.
        menu(lv, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        menu(lv, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, p.findViewById(R.id.rlNoConnect).getVisibility());
        assertEquals(p.getString(R.string.no_song_in_playlist), ((TextView) p.findViewById(R.id.lblRetry)).getText());
        assertEquals(1, db.getSongsInPlaylist(p, "2").size());
    }
}

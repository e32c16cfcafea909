/*
 * Exercises the download path from start to end under Robolectric. A song goes onto the download
 * queue, and the DownloadService start it causes is delivered. The shadow DownloadManager then
 * marks that request successful, a DOWNLOAD_COMPLETE broadcast is sent, and the stored downloads
 * are read back through DatabaseHelper. finish and download are static helpers; finish expects a
 * service intent whose FLAGDOWNLOAD extra is 0. The tests cover queueing from search rows, the
 * Download entry's empty and filled states, and song names that contain an apostrophe.
 */
package com.lanvania.nhactrutinh;

import static com.lanvania.nhactrutinh.SearchTest.app;
import static com.lanvania.nhactrutinh.SearchTest.lastService;
import static com.lanvania.nhactrutinh.SearchTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.DownloadService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.List;

/**
 * A queued song is downloaded and stored by DownloadSongReciver; the Download entry lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Before
    public void setUp() throws Exception {
        // Each test begins from TestSupport.resetApp(). The helpers here reach AppPreferences and
        // AppConfig through getInstance(), so anything those keep would otherwise carry from one
        // test to the next.
        TestSupport.resetApp();
    }

    /** Delivers the service start, marks its download finished and sends DOWNLOAD_COMPLETE. */
    static DownloadManager.Request finish(Intent svc) {
        // The -1 default makes a start with no FLAGDOWNLOAD extra fail here rather than pass
        // silently. Only a start carrying 0 is handled by this helper.
        assertEquals(0, svc.getIntExtra("FLAGDOWNLOAD", -1));
        // The intent goes to a freshly built service. The next line expects that service to have
        // enqueued a request and recorded its id in AppPreferences.
        Robolectric.buildService(DownloadService.class, svc).create().startCommand(0, 1);
        long id = AppPreferences.getInstance().getDownloadingSongId(app());
        // Robolectric's ShadowDownloadManager keeps each enqueued Request by its id. Setting
        // SUCCESSFUL on it makes later queries for that id report a finished download.
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request r = dm.getRequest(id);
        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sent with the id of the request just marked successful, the same shape of broadcast
        // DownloadManager sends on a device.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // In Robolectric, broadcasts are delivered through the main looper. Idling it is what
        // actually runs the receiver before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The request is returned so callers can check its title and URI.
        return r;
    }

    /**
     * Queues a one-off song with singer X and a URL containing a space, then completes the
     * download that queueing started.
     */
    static void download(String name) {
        Song song = new Song();
        song.setSongName(name);
        song.setSinger("X");
        song.setUrl("http://localhost/" + name + " 1.mp3");
        AppPreferences.getInstance().addToDownloadQueue(app(), false, song);
        // lastService() is taken to be the start the queue just made; finish asserts that it is a
        // download start.
        finish(lastService());
    }

    // Download from a search row: queued once, enqueued, stored, next started, once per song however often it ends.
    @Test
    public void rowDownloadIsEnqueuedStoredOnceAndStartsNext() throws Exception {
        ListView lv = SearchTest.search(SearchTest.openSearch(
                Robolectric.buildActivity(HomeActivity.class).setup().get()), "Tím");
        // The first download from row 0 starts the service, and that intent is kept to finish
        // later.
        menu(lv, 0, 2);
        Intent first = lastService();
        // Repeating row 0 and adding row 1 while a download runs must start no further service.
        // The repeat must not be queued twice, so the list holds 2 entries.
        menu(lv, 0, 2);
        menu(lv, 1, 2);
        assertNull(lastService());
        assertEquals(2, AppConfig.getInstance().getDownloadList().size());

        // The request's title is the song name, while its URI ends in the catalogue's media path.
        DownloadManager.Request r = finish(first);
        assertEquals("Sầu Tím Thiệp Hồng", shadowOf(r).getTitle());
        assertTrue(shadowOf(r).getUri().toString().endsWith("/media/sau-tim-thiep-hong.mp3"));
        // Exactly one row is stored, and its URL is rewritten to a file named after the song under
        // the nhactrutinh folder of external storage.
        List<Song> done = new DatabaseHelper(app()).getDownloads(app());
        assertEquals(1, done.size());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/nhactrutinh/Sầu Tím Thiệp Hồng.mp3", done.get(0).getUrl());

        // The first completion started the second queued song, which lastService now returns.
        // Finishing it empties the queue.
        finish(lastService());
        assertTrue(AppConfig.getInstance().getDownloadList().isEmpty());
        // A completion with no id must not add a row, as the count of 2 below shows.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is downloaded and completed again, but still only 2 rows exist, the second being
        // the other song. A song is stored once however often its download ends.
        menu(lv, 0, 2);
        finish(lastService());
        done = new DatabaseHelper(app()).getDownloads(app());
        assertEquals(2, done.size());
        assertEquals("Hoa Tím Người Xưa", done.get(1).getSongName());
    }

    // Download entry shows the empty message, then lists a finished download; a tap plays it.
    @Test
    public void downloadEntryListsFinishedDownloadAndPlaysIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nothing downloaded, the Download entry shows the rlNoConnect overlay with the
        // empty-downloads text.
        home.findViewById(R.id.llDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlNoConnect).getVisibility());
        assertEquals("Chưa có bài hát nào được tải", ((TextView) home.findViewById(R.id.lblRetry)).getText());

        // After one finished download the same entry lists one row, and tapping it plays that
        // song.
        download("Duyên Phận");
        home.findViewById(R.id.llDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = home.findViewById(R.id.lvSong);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        SearchTest.assertPlays("Duyên Phận");
    }

    // A name with an apostrophe is quoted in DownloadSongReciver and isSongDownloaded.
    @Test
    public void apostropheNameIsStoredOnceAndFound() throws Exception {
        // The same apostrophe name downloaded twice must still leave one stored row.
        download("Em's");
        download("Em's");
        DatabaseHelper db = new DatabaseHelper(app());
        assertEquals(1, db.getDownloads(app()).size());
        // A stored row alone does not make isSongDownloaded true. It stays false until a file
        // named name-singer.mp3 exists in the nhacvang folder of external storage.
        assertFalse(AppPreferences.getInstance().isSongDownloaded("Em's", "X", db, app()));
        File f = new File(Environment.getExternalStorageDirectory(), "nhacvang/Em's-X.mp3");
        // mkdirs and createNewFile both return true only when they create something, so this also
        // asserts the folder and file did not exist before.
        assertTrue(f.getParentFile().mkdirs() && f.createNewFile());
        assertTrue(AppPreferences.getInstance().isSongDownloaded("Em's", "X", db, app()));
    }
}

/*
 * Drives HomeActivity against a MockWebServer catalogue. serve builds the path-to-body map, with
 * the menu JSON and category a's songs, and starts the server. openHome waits until the drawer and
 * the first category's song list are filled, and play completes a PlayService start as the host
 * would. The tests check the drawer contents and row colours, the offline and empty-menu overlay
 * with retry, the sleep-timer dialog and its alarm, the rate and feedback intents, and the
 * interstitial on broadcast and on back. server is static and is shut down after each test, so one
 * test's catalogue does not answer the next.
 */
package com.lanvania.nhactrutinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.adapter.MenuAdapter;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.reciver.AlamStopMusicReciver;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

/** HomeActivity: the menu, the sleep timer, rate and feedback, the ads, and the drawer's rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Eight drawer rows. Ids 1 and 2 are categories with key and page, -1 is a header row, and 10
     * to 50 sit at positions 3 to 7 with the artist, album, clock, rating and email icons. Tests
     * click by position, so reordering this JSON changes what performItemClick(5), (6) and (7)
     * open.
     */
    static final String MENU = "{\"data\":[{\"id\":1,\"title\":\"A\",\"key\":\"a\",\"page\":1},{\"id\":-1,\"title\":\"H\"},"
            + "{\"id\":2,\"title\":\"B\",\"key\":\"b\",\"page\":1},{\"id\":10,\"title\":\"Ca si\"},{\"id\":20,\"title\":\"Album\"},"
            + "{\"id\":30,\"title\":\"Hen gio\"},{\"id\":40,\"title\":\"Rate\"},{\"id\":50,\"title\":\"Mail\"}]}";
    static MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        // Nulled after shutdown, so a later test that never calls serve does not shut the same
        // server again.
        if (server != null) server.shutdown();
        server = null;
    }

    static String songs(String... names) {
        StringBuilder b = new StringBuilder("{\"data\":[");
        for (String n : names) {
            // The builder starts as {"data":[, which is 9 characters. So length > 9 holds only
            // once an entry is appended, and commas fall between entries: songs("A","B") gives
            // [{...A...},{...B...}] with no leading comma.
            b.append(b.length() > 9 ? "," : "").append("{\"name\":\"").append(n)
                    .append("\",\"singer\":\"X\",\"url\":\"http://localhost/").append(n).append(".mp3\"}");
        }
        return b.append("]}").toString();
    }

    /** Serves the menu, category a's songs and the given path/body pairs; returns the live map. */
    static Map<String, String> serve(String... pathBody) throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("/image/app/nhacvang/cate/category", MENU);
        m.put("/image/app/nhacvang/cate/a", songs("S1"));
        // pathBody is read in pairs, and a given path replaces a default with the same key. An odd
        // count throws ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < pathBody.length; i += 2) m.put(pathBody[i], pathBody[i + 1]);
        // The map handed to the server is the one returned. Tests edit it afterwards to change
        // answers between retries.
        server = TestSupport.serveCatalogue(m);
        return m;
    }

    static HomeActivity openHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // First the drawer adapter must exist, then the fragment list must show S1, the only song
        // served for category a.
        TestSupport.idleUntil(() -> menu(home).getAdapter() != null);
        songList(home, "S1");
        return home;
    }

    static ListView menu(HomeActivity home) {
        return home.findViewById(R.id.list_slidermenu);
    }

    /**
     * Searches only inside the fragment_home container, so a view with the same id elsewhere in
     * the activity is not picked up.
     */
    static <T extends View> T inFragment(HomeActivity home, int id) {
        return home.findViewById(R.id.fragment_home).findViewById(id);
    }

    static ListView songList(HomeActivity home, String first) throws Exception {
        // Polls until the list has an adapter whose item 0 is named first. A category switch thus
        // counts as done only when the new songs are in place, not when the list exists.
        TestSupport.idleUntil(() -> {
            ListView lv = inFragment(home, R.id.lvSong);
            return lv != null && lv.getAdapter() != null
                    && first.equals(((Song) lv.getAdapter().getItem(0)).getSongName());
        });
        return inFragment(home, R.id.lvSong);
    }

    /** The host's part: media info for the song, then delivers the started service intent. */
    static ServiceController<PlayService> play(String name) throws Exception {
        // ShadowMediaPlayer can only prepare a data source that has registered media info. Here
        // that is 200000 ms long with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/" + name + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        // Robolectric only records a startService request and never runs it, so the intent is
        // taken and PlayService is built with it by hand.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<PlayService> c = Robolectric.buildService(PlayService.class, svc).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> PlayService.getState() == PlayService.PlaybackState.Playing);
        assertEquals(name, AppConfig.getInstance().getCurrentSong().getSongName());
        return c;
    }

    /**
     * Works only for rows whose background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void homeFillsDrawerAndShowsFirstCategory() throws Exception {
        serve();
        HomeActivity home = openHome();
        // All 8 MENU entries, header included, become drawer rows.
        assertEquals(8, menu(home).getAdapter().getCount());
        assertEquals(1, songList(home, "S1").getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.rlNoConnect).getVisibility());
    }

    @Test
    public void offlineAndEmptyMenuShowOverlayUntilRetryLoads() throws Exception {
        Map<String, String> m = serve();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored later. A null active network makes the app see
        // itself as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View overlay = home.findViewById(R.id.rlNoConnect);
        TextView label = home.findViewById(R.id.lblRetry);
        View retry = home.findViewById(R.id.btnRetry);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(home.getString(R.string.no_connect_app), label.getText().toString());
        // Retry while still offline keeps the overlay and leaves the drawer without an adapter.
        retry.performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNull(menu(home).getAdapter());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Removing the path makes the menu request fail. The overlay then switches to the
        // no_result text instead of no_connect_app.
        m.remove("/image/app/nhacvang/cate/category");
        retry.performClick();
        TestSupport.idleUntil(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_result), label.getText().toString());
        assertNull(menu(home).getAdapter());

        // A well-formed but empty data array is treated the same as a failed load.
        m.put("/image/app/nhacvang/cate/category", "{\"data\":[]}");
        retry.performClick();
        TestSupport.idleUntil(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_result), label.getText().toString());
        assertNull(menu(home).getAdapter());

        // Once the menu is served again, retry hides the overlay and fills all 8 rows and category
        // a's list.
        m.put("/image/app/nhacvang/cate/category", MENU);
        retry.performClick();
        TestSupport.idleUntil(() -> menu(home).getAdapter() != null);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(8, menu(home).getAdapter().getCount());
        songList(home, "S1");
    }

    @Test
    public void sleepTimerStopsPlaybackAndHidesBar() throws Exception {
        serve();
        HomeActivity home = openHome();
        shadowOf(songList(home, "S1")).performItemClick(0);
        ServiceController<PlayService> service = play("S1");
        View bar = home.findViewById(R.id.bottomPLayBarHome);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Saved beforehand so the dialog can be checked to open with the stored 30 minutes.
        AppPreferences.getInstance().setAlarmTime(home, 30);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));

        // Position 5 is the clock row of MENU.
        shadowOf(menu(home)).performItemClick(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar slider = dialog.findViewById(R.id.sbAlam);
        assertEquals(30, slider.getProgress());
        assertEquals("Tắt nhạc sau : 30 phút", ((TextView) dialog.findViewById(R.id.lblAlam)).getText().toString());
        // Moving the slider and then cancelling must neither save 10 nor schedule an alarm.
        slider.setProgress(10);
        dialog.findViewById(R.id.btnCancelAlam).performClick();
        assertFalse(dialog.isShowing());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(30, AppPreferences.getInstance().getAlarmTime(home));

        shadowOf(menu(home)).performItemClick(5);
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sbAlam)).setProgress(45);
        // now is read before the click. The trigger must be 45 × 60000 = 2,700,000 ms after it,
        // within 5000 ms for the time the click takes.
        long now = System.currentTimeMillis();
        dialog.findViewById(R.id.btnOkAlam).performClick();
        assertEquals(45, AppPreferences.getInstance().getAlarmTime(home));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(45 * 60000, alarm.triggerAtTime - now, 5000);
        assertEquals(AlamStopMusicReciver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm's pending intent should stop PlayService and hide the bottom bar.
        alarm.operation.send();
        TestSupport.idleUntil(() -> bar.getVisibility() == View.GONE);
        assertEquals(PlayService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so the service is destroyed by hand before
        // its state is checked as Stopped.
        service.destroy();
        assertEquals(PlayService.PlaybackState.Stopped, PlayService.getState());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void rateOpensMarketAndFeedbackOpensChooser() throws Exception {
        serve();
        HomeActivity home = openHome();
        // Positions 6 and 7 are the rating and email rows.
        shadowOf(menu(home)).performItemClick(6);
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.lanvania.nhactrutinh", market.getDataString());
        shadowOf(menu(home)).performItemClick(7);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and its first recipient is the
        // feedback_to string.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.feedback_to), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Counts what Home asks of its interstitial, passing every call on to the app's own ad. */
    static class CountingAd extends InterstitialAd {
        final InterstitialAd ad;
        int shown;
        int loads;

        CountingAd(Context c, InterstitialAd ad) {
            super(c);
            this.ad = ad;
        }

        @Override public boolean isLoaded() { return ad.isLoaded(); }

        @Override public void show() { shown++; ad.show(); }

        @Override public void loadAd(AdRequest r) { loads++; ad.loadAd(r); }
    }

    @Test
    public void showAdmodAndDoubleBackShowAdAndBackFinishes() throws Exception {
        serve();
        HomeActivity home = openHome();
        // Swapped in by reflection after openHome, so only calls made from here on are counted.
        Field f = HomeActivity.class.getDeclaredField("interstitialAd");
        f.setAccessible(true);
        CountingAd ad = new CountingAd(home, (InterstitialAd) f.get(home));
        f.set(home, ad);

        // The SHOW_ADMOD broadcast should show the ad once and request exactly one new load.
        home.sendBroadcast(new Intent("com.lanvania.nhactrutinh.SHOW_ADMOD"));
        TestSupport.idleUntil(() -> ad.shown == 1);
        assertEquals(1, ad.loads);

        // The first back press only shows the exit toast.
        home.onBackPressed();
        assertEquals("Nhấn back lần nữa để thoát !", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets that press expire. The next press is then treated as a first press
        // again, giving a second toast with no finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // A press straight after the second toast finishes the activity. That finish also showed
        // the ad again and asked for another load, so both counts reach 2.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(2, ad.shown);
        assertEquals(2, ad.loads);
        assertTrue(ad.isLoaded());
    }

    @Test
    public void drawerRowsShowHeaderIconsAndSelection() throws Exception {
        serve("/image/app/nhacvang/cate/b", songs("B1"));
        HomeActivity home = openHome();
        ListView menu = menu(home);
        MenuAdapter a = (MenuAdapter) menu.getAdapter();
        // Row 1 is the id -1 entry, drawn as a header that shows its title.
        TextView header = a.getView(1, null, menu).findViewById(R.id.lblHeaderItemMenu);
        assertEquals("H", header.getText().toString());
        int[] icons = {R.string.ic_artist, R.string.ic_play_album, R.string.ic_clock, R.string.ic_rating, R.string.ic_email};
        // Rows 3 to 7 each show their icon string, in MENU order.
        for (int i = 0; i < icons.length; i++) {
            TextView icon = a.getView(3 + i, null, menu).findViewById(R.id.lblIconItem);
            assertEquals(home.getString(icons[i]), icon.getText().toString());
        }
        int gray = home.getResources().getColor(R.color.gray_less);
        int white = home.getResources().getColor(R.color.white);
        // The selected row uses gray_less and the others white. Row 0 starts selected because
        // category a is loaded first.
        assertEquals(gray, color(a.getView(0, null, menu)));
        // Selecting category b moves the gray to row 2 and whitens row 0, checked once B1 has
        // loaded.
        shadowOf(menu).performItemClick(2);
        songList(home, "B1");
        assertEquals(white, color(a.getView(0, null, menu)));
        assertEquals(gray, color(a.getView(2, null, menu)));

        View download = home.findViewById(R.id.llDownload);
        View playlist = home.findViewById(R.id.llPlaylist);
        // The Download and Playlist entries take the selected colour in turn. Either one clears
        // the drawer row's selection.
        download.performClick();
        assertEquals(gray, color(download));
        assertEquals(white, color(playlist));
        assertEquals(white, color(a.getView(2, null, menu)));
        playlist.performClick();
        assertEquals(gray, color(playlist));
        assertEquals(white, color(download));
    }
}

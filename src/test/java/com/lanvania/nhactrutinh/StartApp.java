/*
 * Launches the app through SplashActivity with a launcher intent and follows it to HomeActivity,
 * printing what each screen shows instead of asserting. After 2 s of looper time it builds Home
 * from the intent the splash started. It prints the drawer menu entries, then the songs of the
 * list Home loads first. It needs a catalogue server answering at the app's base URL. When none
 * answers, the menu stays empty and it prints a hint and returns without failing. It does not call
 * resetApp.
 */
package com.lanvania.nhactrutinh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.activity.SplashActivity;
import com.lanvania.nhactrutinh.model.Score;
import com.lanvania.nhactrutinh.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as the launcher does, on Robolectric, against the catalogue stand-in
 * (stubs/catalogue) at base_url, and prints what the screens show. Not part of the test run:
 * `mvn -B test -Dtest=StartApp` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lanvania.nhactrutinh",
                        "com.lanvania.nhactrutinh.activity.SplashActivity");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("SplashActivity: showing activity_splash");
        // 2000 ms of looper time runs the splash delay, after which the next activity intent and
        // the finishing flag can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("after 2 s: started " + next.getComponent().getShortClassName()
                + ", splash finishing = " + splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final ListView menu = home.findViewById(R.id.list_slidermenu);
        TestSupport.idleUntil(() -> menu.getAdapter() != null);
        // idleUntil returns after 5 s even when the adapter never arrives, so the null check
        // separates a missing server from a loaded menu.
        if (menu.getAdapter() == null) {
            System.out.println("HomeActivity: no menu; is the catalogue stand-in running? "
                    + "(java stubs/catalogue/CatalogueServer.java)");
            return;
        }
        System.out.println("HomeActivity title: " + home.getSupportActionBar().getTitle());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each drawer entry is a Score holding an id and a title.
            Score entry = (Score) menu.getAdapter().getItem(i);
            System.out.println("  menu " + entry.getScoreId() + ": " + entry.getTitle());
        }
        TestSupport.idleUntil(() -> home.findViewById(R.id.lvSong) != null
                && ((ListView) home.findViewById(R.id.lvSong)).getAdapter() != null);
        ListAdapter songs = ((ListView) home.findViewById(R.id.lvSong)).getAdapter();
        System.out.println("first entry's songs:");
        // songs may still be null when the wait timed out, and the loop then prints nothing.
        for (int i = 0; songs != null && i < songs.getCount(); i++) {
            Song song = (Song) songs.getItem(i);
            System.out.println("  " + song.getSongName() + " - " + song.getSinger());
        }
    }
}

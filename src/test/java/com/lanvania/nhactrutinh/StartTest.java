/*
 * Checks the splash timing from both sides. At 1900 ms of looper time nothing has started and the
 * splash is not finishing. After 200 ms more, 2100 ms in all, HomeActivity has been started and
 * the splash is finishing.
 */
package com.lanvania.nhactrutinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The launcher shows its layout for 2 s, then opens HomeActivity and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void splashOpensHomeAfterTwoSeconds() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lanvania.nhactrutinh",
                        "com.lanvania.nhactrutinh.activity.SplashActivity");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(android.R.id.content));
        // The action bar is hidden on the splash screen.
        assertFalse(splash.getSupportActionBar().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // getNextStartedActivity consumes the intent, so a null here means nothing at all was
        // started in the first 1900 ms.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

/*
 * Application subclass that lazily builds one Google Analytics tracker from the app_tracker XML
 * config; the synchronized getter makes concurrent callers share that single instance.
 */
package com.lanvania.nhactrutinh.app;

import android.app.Application;

import com.lanvania.nhactrutinh.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
    private Tracker analyticsTracker;

    synchronized public Tracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(this)
                    .newTracker(R.xml.app_tracker);
        }
        return this.analyticsTracker;
    }
}

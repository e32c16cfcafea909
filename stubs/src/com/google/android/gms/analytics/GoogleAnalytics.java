// Stand-in for Google Analytics' GoogleAnalytics entry point. It only hands out Trackers that log
// their hits; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // The tracker configuration resource is not read.
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

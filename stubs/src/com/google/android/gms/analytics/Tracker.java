// Stand-in for Google Analytics' Tracker. Each hit is written to android.util.Log with tag
// "Tracker" instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit " + hit);
    }
}

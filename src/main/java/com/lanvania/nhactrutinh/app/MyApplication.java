package com.lanvania.nhactrutinh.app;

import android.app.Application;
import android.content.Context;

import com.lanvania.nhactrutinh.R;
import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

public class MyApplication extends Application {
    private i analyticsTracker;

    /**
     * Built on first call and then reused; synchronized so concurrent first calls create only one
     * tracker.
     */
    synchronized public i getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = e.a((Context) this)
                    .a(R.xml.app_tracker);
        }
        return this.analyticsTracker;
    }
}

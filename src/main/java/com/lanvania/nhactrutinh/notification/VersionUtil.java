/*
 * True on API 16 or later; this gates PlayNotification's expanded layout.
 */
package com.lanvania.nhactrutinh.notification;

import android.os.Build;

public final class VersionUtil {

    public static final boolean isJellyBeanOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}

/*
 * Whatever broadcast it receives, it stops PlayService and then sends an implicit STOP_MUSIC_ALAM
 * broadcast so other receivers can react to the stop.
 */
package com.lanvania.nhactrutinh.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvania.nhactrutinh.service.PlayService;

public class AlamStopMusicReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent stopIntent = new Intent(context,PlayService.class);
        context.stopService(stopIntent);

        Intent change = new Intent("STOP_MUSIC_ALAM");
        context.sendBroadcast(change);
    }
}

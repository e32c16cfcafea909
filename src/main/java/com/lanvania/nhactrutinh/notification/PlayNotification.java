/*
 * Builds and posts the playback notification for PlayService, with a custom collapsed layout and,
 * on Jelly Bean or later, an expanded layout. Each show call rebuilds the RemoteViews from
 * scratch, fills in the song name, singer and optional bitmap, and wires the play, next, previous
 * and collapse buttons to PendingIntents that start PlayService with an action string. The
 * notification always uses id 1002, so showNotification, startForegroundNotification and
 * cancelNotification all address the same entry. Tapping the body opens HomeActivity in a new
 * task.
 */
package com.lanvania.nhactrutinh.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.activity.HomeActivity;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;

public class PlayNotification {

    private final PlayService playService;

    private final NotificationManager notificationManager;

    private Intent openAppIntent;

    private PendingIntent openAppPendingIntent;

    private RemoteViews collapsedView;

    private RemoteViews expandedView;

    /**
     * Last built notification; it is null until the first build and again after
     * cancelNotification.
     */
    private Notification notification = null;

    public PlayNotification(PlayService playService) {
        this.playService = playService;

        notificationManager = (NotificationManager) playService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Maps 1 to play, 2 to next, 3 to previous and 4 to stop, each as a service PendingIntent
     * carrying that action; any other value returns null. Each action has its own request code
     * (previous uses 4, stop uses 3), and with flags 0 an existing matching PendingIntent is
     * returned unchanged.
     */
    private final PendingIntent createActionIntent(int actionType){
        PendingIntent pendingIntent = null;
        switch (actionType){
            case 1:
                Intent startIntent = new Intent(playService,PlayService.class);
                startIntent.setAction("com.lanvania.nhactrutinh.ACTION_PLAY");
                pendingIntent = PendingIntent.getService(playService,1,startIntent,0);
                break;
            case 2:
                Intent nextIntent = new Intent(playService,PlayService.class);
                nextIntent.setAction("com.lanvania.nhactrutinh.ACTION_NEXT");
                pendingIntent = PendingIntent.getService(playService,2,nextIntent,0);
                break;
            case 3:
                Intent previousIntent = new Intent(playService,PlayService.class);
                previousIntent.setAction("com.lanvania.nhactrutinh.ACTION_PREVIOUS");
                pendingIntent = PendingIntent.getService(playService,4,previousIntent,0);
                break;
            case 4:
                Intent stopIntent = new Intent(playService,PlayService.class);
                stopIntent.setAction("com.lanvania.nhactrutinh.ACTION_STOP");
                pendingIntent = PendingIntent.getService(playService,3,stopIntent,0);
                break;
        }

        return pendingIntent;
    }

    private void bindCollapsedView(Song song ,Bitmap bitmap){
        collapsedView.setTextViewText(R.id.notification_base_line_one, song.getSongName());
        collapsedView.setTextViewText(R.id.notification_base_line_two,song.getSinger());

        // A null bitmap leaves whatever image the freshly inflated layout provides.
        if(bitmap != null){
            // Set the album art
            collapsedView.setImageViewBitmap(R.id.notification_base_image, bitmap);
        }
    }

    private void bindCollapsedControls(boolean playing){
        // Toggle play and pause button too

        // Link actions buttons to intents
        collapsedView.setOnClickPendingIntent(R.id.notification_base_play,createActionIntent(1));
        collapsedView.setOnClickPendingIntent(R.id.notification_base_next,createActionIntent(2));
        collapsedView.setOnClickPendingIntent(R.id.notification_base_previous,createActionIntent(3));
        collapsedView.setOnClickPendingIntent(R.id.notification_base_collapse,createActionIntent(4));

        // Shows the pause image while playing and the play image otherwise; the button sends
        // ACTION_PLAY in both states.
        int playPauseResource = playing ? R.mipmap.img_btn_pause : R.mipmap.img_btn_play;
        collapsedView.setImageViewResource(R.id.notification_base_play,playPauseResource);
    }

    private void bindExpandedView(Song song,Bitmap bitmap){
        // Set the info for the views that are visible in the expanded state
        expandedView.setTextViewText(R.id.notification_expanded_base_line_one, song.getSongName());
        expandedView.setTextViewText(R.id.notification_expanded_base_line_two,song.getSinger());

        if(bitmap != null) {
            // Set the album art
            expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, bitmap);
        }
    }

    private void bindExpandedControls(boolean playing){
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play,createActionIntent(1));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next,createActionIntent(2));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous,createActionIntent(3));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse,createActionIntent(4));

        int playPauseResource = playing ? R.mipmap.img_btn_pause : R.mipmap.img_btn_play;
        expandedView.setImageViewResource(R.id.notification_expanded_base_play,playPauseResource);
    }

    /**
     * Creates new RemoteViews on every call, so nothing from a previous song carries over.
     * bigContentView was added in API 16, which explains both the version check and the lint
     * suppression.
     */
    @SuppressLint("NewApi")
    private void buildNotification(Song song,Bitmap bitmap,boolean playing ){

        // Using RemoteViews to bind custom layouts into Notification
        collapsedView = new RemoteViews(playService.getPackageName(),R.layout.notification_base);

        bindCollapsedView(song,bitmap);

        openAppIntent = new Intent(playService,HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openAppPendingIntent = PendingIntent.getActivity(playService,0,openAppIntent,0);

        // Build the base notification with the collapsed view
        notification = new NotificationCompat.Builder(playService)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(openAppPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(collapsedView)
                .build();

        // Binds the buttons on the same collapsedView object that was handed to setContent.
        bindCollapsedControls(playing);

        if(VersionUtil.isJellyBeanOrLater()) {
            // can use expand views
            expandedView = new RemoteViews(playService.getPackageName(),R.layout.notification_base_expanded);
            notification.bigContentView = expandedView;

            bindExpandedControls(playing);
            bindExpandedView(song,bitmap);
        }
    }

    public void cancelNotification(){
        // stopForeground(true) drops the foreground state and its notification; the cancel also
        // covers one posted through showNotification while the service was not in the foreground.
        playService.stopForeground(true);
        notificationManager.cancel(1002);
        notification = null;
    }

    public void showCurrent(Bitmap bitmap,boolean playing){
        // Reads the current song from the AppConfig singleton; when there is none, nothing is
        // built, shown or changed.
        Song song = AppConfig.getInstance().getCurrentSong();
        if(song != null){
            startForegroundNotification(song,bitmap,playing);
        }
    }

    /**
     * Posts or replaces the entry with id 1002 without making the service foreground.
     */
    public void showNotification(Song song,Bitmap bitmap,boolean playing){
        buildNotification(song,bitmap,playing);
        notificationManager.notify(1002,notification);
    }

    /**
     * Uses id 1002 as well, so it replaces any notification shown earlier by either show method.
     */
    public void startForegroundNotification(Song song,Bitmap bitmap,boolean playing){
        buildNotification(song,bitmap,playing);
        playService.startForeground(1002,notification);
    }
}

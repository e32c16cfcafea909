/*
 * Finishes one step of the download queue that DownloadService and this receiver share through
 * AppConfig. It queries DownloadManager for the id that DownloadService stored in AppPreferences.
 * On success it updates the download table row for the file path, or inserts one if none exists.
 * Whatever the status, it then removes the queue head and either restarts DownloadService for the
 * next song or stops it once the queue is empty.
 */
package com.lanvania.nhactrutinh.reciver;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.database.PlaylistManager;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.DownloadService;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import java.util.ArrayList;

/**
 * Handles one finished download at a time. The song at index 0 of the download queue is taken to
 * be the one DownloadService started.
 */
public class DownloadSongReciver extends BroadcastReceiver {

    private DownloadManager downloadManager;
    private DatabaseHelper databaseHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both fields are set again on every broadcast, so nothing carries over between downloads.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        databaseHelper = new DatabaseHelper(context);
        handleDownloadComplete(context);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void handleDownloadComplete(Context context) {

        DownloadManager.Query query = new DownloadManager.Query();
        // The id saved by DownloadService.startDownload when it enqueued the current song.
        query.setFilterById(AppPreferences.getInstance().getDownloadingSongId(context));
        Cursor c = downloadManager.query(query);


        // An unknown id, or an empty queue as after the app's process was restarted, leaves
        // everything untouched.
        if (c.moveToFirst() && AppConfig.getInstance().getDownloadList().size() != 0) {
            // Only STATUS_SUCCESSFUL writes to the database; any other status goes straight to
            // removing the queue head below.
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:

                    String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Song currentSong = AppConfig.getInstance().getDownloadList().get(0);

                    // Must equal the destination DownloadService gives the request: external
                    // storage, then nhactrutinh/, then the song name with .mp3.
                    String uri = absolutePath+"/nhactrutinh/"+currentSong.getSongName()+".mp3";
                    // Doubling single quotes keeps a name with an apostrophe inside the SQL string
                    // literal, e.g. Don't becomes Don''t.
                    Cursor cursorDownload = databaseHelper.queryRaw(context, "SELECT  * FROM download where uri='"+uri.replace("'", "''")+"'");
                    int cursorCount = databaseHelper.countRows(cursorDownload);
                    // A row with this uri already exists, so the same song downloaded again
                    // updates that row instead of adding a second one.
                    if(cursorCount != 0) {
                        PlaylistManager.getInstance().updateDownload(context,currentSong,uri,databaseHelper);
                    }else {
                        PlaylistManager.getInstance().addDownload(context, currentSong, uri, databaseHelper);
                    }

                    databaseHelper.close();

                    Toast.makeText(context,"Đã tải xong bài hát :"+currentSong.getSongName(),Toast.LENGTH_LONG).show();
                    break;

            }

            ArrayList<Song> downloadQueue = AppConfig.getInstance().getDownloadList();
            // The head is dropped even when the download failed, so the next start moves on to the
            // following song.
            downloadQueue.remove(0);
            if(downloadQueue.size()!=0) {
                AppConfig.getInstance().setDownloadList(downloadQueue);
                Intent service = new Intent(context, DownloadService.class);
                // FLAGDOWNLOAD 0 makes DownloadService reload the queue and enqueue its new head.
                service.putExtra("FLAGDOWNLOAD", 0);
                context.startService(service);
            }else {
                Intent service = new Intent(context, DownloadService.class);
                context.stopService(service);
            }
        }
        c.close();
    }


}

/*
 * Starts one DownloadManager download for the head of the download queue that it shares with
 * DownloadSongReciver through AppConfig, and saves that download's id in AppPreferences. When the
 * download finishes, the receiver reads the id, drops the queue head and starts this service again
 * for the next song.
 */
package com.lanvania.nhactrutinh.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import java.io.File;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadService extends Service {

    private Song currentSong;
    private  ArrayList<Song> downloadQueue = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null){
            // Only FLAGDOWNLOAD 0 starts a download; a missing extra reads as -1, and that or any
            // other value is ignored.
            int cmd = intent.getIntExtra("FLAGDOWNLOAD",-1);
            if(cmd==0){
               loadDownloadQueue();
                // Index 0 is always the next song; DownloadSongReciver removes it when that
                // download ends. An empty queue makes get(0) throw.
                currentSong = downloadQueue.get(0);
                String url = currentSong.getUrl();
                // Only spaces are escaped, e.g. "a b.mp3" becomes "a%20b.mp3"; every other
                // character reaches Uri.parse unchanged.
                String newUrl = url.replaceAll(" ","%20");
                startDownload(currentSong,newUrl);
            }
        }
        // The base class returns a sticky mode, so the system may restart the service with a null
        // intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadDownloadQueue() {
        downloadQueue = AppConfig.getInstance().getDownloadList();
    }

    private void startDownload(Song song,String url){
        DownloadManager downloadManager = (DownloadManager) getSystemService(
                Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        // Downloads may use wifi or mobile data, but not a roaming connection.
        request.setAllowedOverRoaming(false);
        request.setTitle(song.getSongName());
        // DownloadSongReciver builds the same path to find or insert the database row for this
        // file.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "nhactrutinh/" + song.getSongName() + ".mp3")));

        long downloadId = downloadManager.enqueue(request);
        // Replaces any earlier id, so only the most recently enqueued download is tracked.
        AppPreferences.getInstance().setDownloadingSongId(this,downloadId);
    }
}

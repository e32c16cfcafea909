package com.lanvania.nhactrutinh.until;

import android.graphics.Bitmap;

import com.lanvania.nhactrutinh.model.KeyValue;
import com.lanvania.nhactrutinh.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by the screens and the services: the play queue, the index of the song
 * playing, the download queue, the action bar title and the playlist that is open.
 */
public class AppConfig {
    private static AppConfig instance;

    private ArrayList<Song> playQueue = new ArrayList<>();
    private int currentIndex = -1;
    private ArrayList<Song> downloadList = new ArrayList<>();
    private String title = "Nhạc Trữ Tình";
    private Bitmap currentBitmap;
    private String playlistName;
    private KeyValue playlistInfo;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public List<Song> getPlayQueue() {
        return playQueue;
    }

    /**
     * Keeps a copy, so adding to the queue never changes the list a screen shows.
     */
    public void setPlayQueue(List<Song> songs) {
        playQueue = new ArrayList<>(songs);
    }

    public int getPlaylistSize() {
        return playQueue.size();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Null when the index is outside the queue.
     */
    public Song getCurrentSong() {
        if (currentIndex < 0 || currentIndex >= playQueue.size()) {
            return null;
        }
        return playQueue.get(currentIndex);
    }

    public ArrayList<Song> getDownloadList() {
        return downloadList;
    }

    public void setDownloadList(ArrayList<Song> songs) {
        downloadList = songs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * The playlist PlaylistActivity shows: key is its id, value its name.
     */
    public KeyValue getPlaylistInfo() {
        return playlistInfo;
    }

    public void setPlaylistInfo(KeyValue playlistInfo) {
        this.playlistInfo = playlistInfo;
    }
}

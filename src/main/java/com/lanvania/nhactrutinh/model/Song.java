/*
 * Song entry that Gson fills from the JSON keys name, singer and url, while the setters also allow
 * filling it in code. PlayNotification shows its name and singer.
 */
package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

public class Song {

    @SerializedName(value = "name")
    private String songName;

    @SerializedName(value = "singer")
    private String singer;

    @SerializedName(value = "url")
    private String url;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

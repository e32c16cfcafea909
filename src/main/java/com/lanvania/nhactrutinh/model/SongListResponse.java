/*
 * Gson maps the JSON "data" array to a list of Song; a missing key leaves the list null.
 */
package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SongListResponse {

    @SerializedName(value = "data")
    private List<Song> items;

    public List<Song> getItems() {
        return items;
    }
}

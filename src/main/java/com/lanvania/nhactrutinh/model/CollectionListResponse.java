/*
 * Gson maps the JSON "data" array to a list of Artist; a missing key leaves the list null.
 */
package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectionListResponse {
    @SerializedName("data")
    private List<Artist> items;

    public List<Artist> getItems() {
        return items;
    }

}

/*
 * Gson maps the JSON "data" array to a list of Album; a missing key leaves the list null.
 */
package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryListResponse {

    @SerializedName(value = "data")
    private List<Album> items;

    public List<Album> getItems() {
        return items;
    }
}

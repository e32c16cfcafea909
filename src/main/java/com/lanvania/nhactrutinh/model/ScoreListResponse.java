/*
 * Gson maps the JSON "data" array to a list of Score; a missing key leaves the list null.
 */
package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScoreListResponse {

    @SerializedName(value = "data")
    private List<Score> items;

    public List<Score> getItems() {
        return items;
    }
}

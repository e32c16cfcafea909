/*
 * Read-only Gson model of one score entry that maps the JSON keys id, title, key and page to
 * fields. With no setters, values come only from deserialization, and a missing number stays 0.
 */
package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

public class Score {

    @SerializedName(value = "id")
    private int scoreId;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "key")
    private String key;

    @SerializedName(value = "page")
    private int pageNumber;

    public int getScoreId() {
        return scoreId;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getPageNumber() {
        return pageNumber;
    }

}

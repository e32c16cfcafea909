package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

/**
 * An album as read by Gson from "name" and "singer".
 */
public class Album {

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "singer")
    private String singer;

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }
}

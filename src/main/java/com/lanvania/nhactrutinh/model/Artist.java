package com.lanvania.nhactrutinh.model;

import com.google.gson.annotations.SerializedName;

/**
 * An artist as read by Gson from "name" and "image".
 */
public class Artist {

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "image")
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

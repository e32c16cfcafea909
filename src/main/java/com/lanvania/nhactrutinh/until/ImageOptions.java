package com.lanvania.nhactrutinh.until;

import com.lanvania.nhactrutinh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for ImageLoader: an empty URI shows the app icon.
 */
public class ImageOptions {

    /**
     * For a single large image, such as the now-playing background: kept in memory only.
     */
    public static DisplayImageOptions getDefault() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .build();
    }

    /**
     * For list and grid rows: the icon also stands in while loading and after a failure, and
     * images are kept on disk too.
     */
    public static DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}

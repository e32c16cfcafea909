/*
 * Retrofit service declarations for the music catalogue, each returning an unexecuted Call that
 * the caller enqueues or executes. Every path begins with a slash, so Retrofit resolves it from
 * the host root. fetchItems and fetchDetail share one URL template and differ only in the response
 * type they parse into.
 */
package com.lanvania.nhactrutinh.api;

import com.lanvania.nhactrutinh.model.CategoryListResponse;
import com.lanvania.nhactrutinh.model.CollectionListResponse;
import com.lanvania.nhactrutinh.model.ScoreListResponse;
import com.lanvania.nhactrutinh.model.SongListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MusicApi {

    @GET("/image/app/nhacvang/cate/{path}")
    Call<ScoreListResponse> fetchCategory(
            @Path("path") String path
    );

    @GET("/image/app/nhacvang/{root}/{path}")
    Call<CategoryListResponse> fetchItems(
            @Path("root") String root,
            @Path("path") String path
    );

    @GET("/image/app/nhacvang/singer/{path}")
    Call<CollectionListResponse> fetchSinger(
            @Path("path") String path
    );

    @GET("/image/app/nhacvang/{root}/{path}")
    Call<SongListResponse> fetchDetail(
            @Path("root") String root,
            @Path("path") String path
    );
}

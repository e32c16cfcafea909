package com.lanvania.nhactrutinh.api;

import com.lanvania.nhactrutinh.model.CategoryListResponse;
import com.lanvania.nhactrutinh.model.CollectionListResponse;
import com.lanvania.nhactrutinh.model.ScoreListResponse;
import com.lanvania.nhactrutinh.model.SongListResponse;

import d.b.f;
import d.b.s;
import d.b_2;

/**
 * Relative paths. fetchItems and fetchDetail share one template and differ only in the response
 * type parsed.
 */
public interface MusicApi {

    @f(a = "/image/app/nhacvang/cate/{path}")
    b_2<ScoreListResponse> fetchCategory(
            @s(a = "path") String path
    );

    @f(a = "/image/app/nhacvang/{root}/{path}")
    b_2<CategoryListResponse> fetchItems(
            @s(a = "root") String root,
            @s(a = "path") String path
    );

    @f(a = "/image/app/nhacvang/singer/{path}")
    b_2<CollectionListResponse> fetchSinger(
            @s(a = "path") String path
    );

    @f(a = "/image/app/nhacvang/{root}/{path}")
    b_2<SongListResponse> fetchDetail(
            @s(a = "root") String root,
            @s(a = "path") String path
    );
}

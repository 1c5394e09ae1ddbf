/*
 * Declares Retrofit GET endpoints for hot and searched songs, each resolved against the builder's
 * base URL. Query values go in as strings, and the Gson converter maps the reply to a result
 * entity wrapping a MusicInfoEntity list.
 */
package com.ku6.duanku.net;

import com.ku6.client.entity.DataTResultEntity;
import com.ku6.client.entity.MusicInfoEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;


public interface NetWorkConfig {

/***********************************Get**********************************************************/

    @GET("service/song/hot")
    Call<DataTResultEntity<List<MusicInfoEntity>>> getHotMusicResult(@Query("pn") String pn, @Query("rn") String rn);

    @GET("service/song/search")
    Call<DataTResultEntity<List<MusicInfoEntity>>> getMusicSearchResult(@Query("q") String q, @Query("pn") String pn, @Query("rn") String rn);

}

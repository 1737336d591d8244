/*
 * Retrofit declaration of a single GET call that fetches the newest version record from the
 * server.
 */
package com.prirevo.goban.api;

import com.prirevo.goban.api.models.Version;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IFirmwareUpdateApi {
    /**
     * 最近的盒棋版本
     */
    @GET("api/update/latest") Call<Version.LatestVersion> ReadLatestVersion();
}

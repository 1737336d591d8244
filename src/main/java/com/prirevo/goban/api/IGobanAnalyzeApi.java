/*
 * Retrofit calls for server-side game analysis. The start endpoints take an SGF path and begin
 * win-rate, scoring or win-rate-history work, while the get endpoints read results back by SGF
 * name.
 */
package com.prirevo.goban.api;

import com.prirevo.goban.api.models.Game;
import com.prirevo.goban.api.models.GameAnalyze;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IGobanAnalyzeApi {
    /**
     * 获取当前对局的获胜率折线
     */
    @GET("api/getwinrate") Call<GameAnalyze.ResultResponse> GetGameWinRate(@Query("sgfname") String sgfName);

    /**
     * 获取当前棋谱分析
     */
    @GET("api/getscore") Call<GameAnalyze.ResultResponse> GetGameScore(@Query("sgfname") String sgfName);

    /**
     * 开始计算胜率
     */
    @GET("api/starttowinrate") Call<Game.SimpleResponse> StartGameWinRateAnalyze(@Query("sgfpath") String sgfPath);

    /**
     * 开始评分
     */
    @GET("api/starttoscore") Call<Game.SimpleResponse> StartGameScoreAnalyze(@Query("sgfpath") String sgfPath);

    /**
     * Reads the history result by SGF name and pairs with the start call below, which takes a path
     * instead.
     */
    @GET("api/getwinratehistory") Call<GameAnalyze.WinRateResponse> GetGameWinRateHistory(@Query("sgfname") String sgfName);

    @GET("api/starttowinratehistory") Call<Game.SimpleResponse> StartGameWinRateHistory(@Query("sgfpath") String sgfPath);
}

/*
 * Retrofit interface for the online game server: user lookups, games between players joined by
 * colour, AI games created with a playout count, and move, last-move and undo calls keyed by game
 * id. A typical AI session creates a game, starts it against a named AI as black or white, sends
 * moves with newAiMove, and ends it with quitAiGame.
 */
package com.prirevo.goban.api;

import com.prirevo.goban.api.models.Game;
import com.prirevo.goban.api.models.Move;
import com.prirevo.goban.api.models.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 在线服务器
 */
public interface IWebGameApi {


    /**
     * Returns the raw body without conversion. It shares its URL template with getUserGames, which
     * parses the same route into User.UserResponse.
     */
    @GET("api/user/{name}") Call<ResponseBody> getUser(@Path("name") String name);

    /**
     * 用户主页上的所有对局
     */
    @GET("api/user/{id}") Call<User.UserResponse> getUserGames(@Path("id") String id);

    /**
     * 以执黑方加入网络对局
     */
    @POST("/api/game/{id}/start/black/{username}") Call<Game.InfoResponse> joinPCGameAsBlack(@Path("id") String id, @Path("username") String username);

    /**
     * 以执白方加入网络对局
     */
    @POST("/api/game/{id}/start/white/{username}") Call<Game.InfoResponse> joinPCGameAsWhite(@Path("id") String id, @Path("username") String username);

    /**
     * Reads the current state of a game by id, parsed into Game.GameResponse.
     */
    @GET("api/game/{id}") Call<Game.GameResponse> getGamePCStatus(@Path("id") String id);

    /**
     * 创建一个新的AI对局
     */
    @POST("api/game/ai/{id}") Call<Game.NewGameResponse> createNewAiGame(@Path("id") String id, @Query("playouts") int playouts);

    /**
     * 和某个AI开始下棋
     */
    @POST("api/game/ai/{id}/start/black/{ai_name}") Call<Game.InfoResponse> startWithAiBlack(@Path("id") String id, @Path("ai_name") String aiName);

    /**
     * 和某个AI开始下棋
     */
    @POST("api/game/ai/{id}/start/white/{ai_name}") Call<Game.InfoResponse> startWithAiWhite(@Path("id") String id, @Path("ai_name") String aiName);

    /**
     * 终结一个AI对局
     */
    @POST("api/game/ai/{id}/quit") Call<ResponseBody> quitAiGame(@Path("id") String id);

    /**
     * 创建一个临时对局
     */
    @POST("api/game/temp/{id}") Call<Game.NewGameResponse> createNewGame(@Path("id") String id);

    /**
     * 下一步棋
     */
    @POST("api/game/{id}/move") Call<Move.NewMoveResult> newMove(@Path("id") String id, @Query("x") int x, @Query("y") int y, @Query("index") int index);

    /**
     * 读取当前最新的一步棋
     */
    @GET("api/game/{id}/last") Call<Move.LastMoveResult> getLastMove(@Path("id") String id);

    /**
     * AI对局的走一步棋
     */
    @POST("api/game/ai/{id}/move") Call<Move.NewMoveResult> newAiMove(@Path("id") String id, @Query("x") int x, @Query("y") int y, @Query("index") int index);

    /**
     * 悔棋
     */
    @POST("api/game/{id}/undo") Call<Game.SimpleResponse> undo(@Path("id") String id);


    /**
     * 悔棋到某一个点
     */
    @POST("api/game/{id}/undoto/{index}") Call<Game.SimpleResponse> undoto(@Path("id") String id, @Path("index") int step);
}

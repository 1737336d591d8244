/*
 * Lazily builds one Retrofit implementation of IWebGameApi per WebGameApi instance and returns it
 * on every get call. The first get wires an OkHttp client that logs full request and response
 * bodies, stops waiting for a connection after 15 seconds and retries failed connections, with
 * Gson converting bodies. set replaces the cached service, so later get calls return it instead of
 * building one.
 */
package com.prirevo.gobantest.api

import com.prirevo.goban.api.IWebGameApi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class WebGameApi {
    private val baseUrl = "http://api.gameserver.example"

    private var mWebGameApiService: IWebGameApi? = null
    fun get(): IWebGameApi {
        // 单例
        if (this.mWebGameApiService == null) {
            val logging = HttpLoggingInterceptor()
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
            val mOkHttpClient = OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(15, TimeUnit.SECONDS)  // 连接超时15秒
                .retryOnConnectionFailure(true)
                .build()

            this.mWebGameApiService = Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(this.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IWebGameApi::class.java)
        }
        return this.mWebGameApiService!!
    }

    fun set(iWebGameApi: IWebGameApi) {
        this.mWebGameApiService = iWebGameApi
    }
}

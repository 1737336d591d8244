package com.prirevo.goban.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GobanAnalyzeApi {
    private val baseUrl = "http://api.analyze.example"

    /**
     * Built on the first call and cached, like WebGameApi.
     */
    private val service: IGobanAnalyzeApi by lazy {
        Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IGobanAnalyzeApi::class.java)
    }

    fun get(): IGobanAnalyzeApi = service
}

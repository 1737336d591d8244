package com.prirevo.goban.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GobanAnalyzeApi {
    private val baseUrl = "http://api.analyze.example"

    private var mGobanAnalyzeService: IGobanAnalyzeApi? = null

    /**
     * Built on the first call and cached, like WebGameApi.
     */
    fun get(): IGobanAnalyzeApi {
        if (this.mGobanAnalyzeService == null) {
            this.mGobanAnalyzeService = Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IGobanAnalyzeApi::class.java)
        }
        return this.mGobanAnalyzeService!!
    }

    fun set(iGobanAnalyzeApi: IGobanAnalyzeApi) {
        this.mGobanAnalyzeService = iGobanAnalyzeApi
    }
}

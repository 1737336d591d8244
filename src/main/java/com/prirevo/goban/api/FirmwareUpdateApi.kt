package com.prirevo.goban.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FirmwareUpdateApi {
    private val baseUrl = "https://firmware.example"

    /**
     * Built on the first call and cached, like WebGameApi.
     */
    private val service: IFirmwareUpdateApi by lazy {
        Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IFirmwareUpdateApi::class.java)
    }

    fun get(): IFirmwareUpdateApi = service
}

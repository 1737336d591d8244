package com.prirevo.goban.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FirmwareUpdateApi {
    private val baseUrl = "http://firmware.example"

    private var mFirmwareUpdateService: IFirmwareUpdateApi? = null

    /**
     * Built on the first call and cached, like WebGameApi.
     */
    fun get(): IFirmwareUpdateApi {
        if (this.mFirmwareUpdateService == null) {
            this.mFirmwareUpdateService = Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IFirmwareUpdateApi::class.java)
        }
        return this.mFirmwareUpdateService!!
    }

    fun set(iFirmwareUpdateApi: IFirmwareUpdateApi) {
        this.mFirmwareUpdateService = iFirmwareUpdateApi
    }
}

package com.melretra.ccd.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The single Retrofit client of the app API. The base URL can be overridden with the system
 * property ccd.api.base.
 */
object RequestClient {
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/api/"

    val apiInstance: Api by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(System.getProperty("ccd.api.base") ?: DEFAULT_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }

    @JvmName("api")
    fun getApiInstance(): Api = apiInstance
}

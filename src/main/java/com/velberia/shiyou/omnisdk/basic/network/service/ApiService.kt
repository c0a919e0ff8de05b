/*
 * Retrofit declarations of the SDK's generic HTTP calls. Each takes an absolute URL, which
 * overrides the base URL, and map values go through Retrofit's default string conversion.
 */
package com.velberia.shiyou.omnisdk.basic.network.service

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The SDK's HTTP calls on a full URL: parameters go in the query of a GET, in a form body of a
 * POST, and beside the files in the query of a multipart upload.
 */
interface ApiService {
    /**
     * Returning Response means status codes outside 2xx do not throw, so callers can read the
     * error body.
     */
    @GET
    suspend fun get(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun get(@Url url: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Response<ResponseBody>

    @FormUrlEncoded
    @POST
    suspend fun post(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Response<ResponseBody>

    /**
     * Sends the same request as post; only the name differs.
     */
    @FormUrlEncoded
    @POST
    suspend fun upload(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Response<ResponseBody>

    @Multipart
    @POST
    suspend fun uploadFile(
        @Url url: String,
        @Part files: List<MultipartBody.Part>,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Response<ResponseBody>

    /**
     * With Streaming the body is not buffered, so the caller reads it directly and must close it.
     */
    @Streaming
    @GET
    suspend fun fetchImage(@Url url: String): Response<ResponseBody>
}

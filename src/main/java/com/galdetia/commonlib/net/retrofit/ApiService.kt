/*
 * Retrofit builds the implementation. The RxJava2 adapter runs each request when its Observable is
 * subscribed, and Map bodies are written as JSON by Gson.
 */
package com.galdetia.commonlib.net.retrofit

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Every request takes its full address with @Url; answers arrive as JSONObject (RetrofitClient's
 * converter), downloads and exports as the raw body.
 */
interface ApiService {

    @GET
    fun get(@Url url: String, @HeaderMap headers: Map<String, String>, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<JSONObject>

    /**
     * Sends no header map, unlike the other JSON calls.
     */
    @POST
    fun postNoHeaderBodyHasParam(@Url url: String, @Body params: Map<String, @JvmSuppressWildcards Any>): Observable<JSONObject>

    @POST
    fun postHasHeaderHasParam(@Url url: String, @HeaderMap headers: Map<String, String>, @Body params: Map<String, @JvmSuppressWildcards Any>): Observable<JSONObject>

    @PUT
    fun putHasHeaderHasParam(@Url url: String, @HeaderMap headers: Map<String, String>, @Body params: Map<String, @JvmSuppressWildcards Any>): Observable<JSONObject>

    @HTTP(method = "DELETE", hasBody = true)
    fun deleteHasHeaderHasParam(@Url url: String, @HeaderMap headers: Map<String, String>, @Body params: Map<String, @JvmSuppressWildcards Any>): Observable<JSONObject>

    @Streaming
    @GET
    fun export(@Url url: String, @HeaderMap headers: Map<String, String>, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    /**
     * Text fields travel as named RequestBody parts, and the file comes as a prebuilt
     * MultipartBody.Part.
     */
    @Multipart
    @POST
    fun uploadFile(@Url url: String, @HeaderMap headers: Map<String, String>, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part): Observable<JSONObject>

    @Multipart
    @POST
    fun uploadFileList(@Url url: String, @HeaderMap headers: Map<String, String>, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part files: List<MultipartBody.Part>): Observable<JSONObject>

    @Streaming
    @GET
    fun download(@Url fileUrl: String): Observable<ResponseBody>
}

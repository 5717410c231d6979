/*
 * Wraps the Retrofit ApiService in one-call helpers for GET, POST, PUT, DELETE, file export and
 * multipart uploads. Each helper puts ServerSetting.apiHost in front of the path, gets an
 * Observable from ApiService and hands it to execute. execute subscribes on the IO scheduler and
 * delivers results to the caller's Observer on the Android main thread. The multipart helpers turn
 * plain parameters into text/plain parts alongside the file parts.
 */
package com.galdetia.commonlib.net.retrofit

import com.galdetia.commonlib.net.ServerSetting
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

object RetrofitHttpManager {
    /**
     * Created once from RetrofitClient.mRetrofit when the object first initializes; as an internal
     * var, code in the module can swap it for every helper.
     */
    internal var apiService = RetrofitClient.mRetrofit.create(ApiService::class.java)

    private fun <T> execute(observable: Observable<T>, observer: Observer<T>) {
        // Subscribing starts the request at once. Work and unsubscription run on IO threads, while
        // the observer's callbacks arrive on the main thread, so observers may update views
        // directly.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }
    fun appenHost(action:String):String{
        // Plain concatenation with no separator: an apiHost ending in "/api/" plus "user" gives
        // ".../api/user", so the slashes must come from the caller.
        return "${ServerSetting.apiHost}${action}"
    }

    /**
     * Declared as operator, so it can also be called as RetrofitHttpManager[url, headers, params,
     * observer].
     */
    operator fun get(
        url: String,
        headers: Map<String, String>,
        params: Map<String, Any>,
        observer: Observer<JSONObject>
    ) {
        val observable = apiService.get(appenHost(url),headers, params)
        execute(observable, observer)
    }
    fun postNoHeaderHasBodyParams(
        url: String,
        param: Map<String, Any>,
        observer: Observer<JSONObject>) {
        val observable = apiService.postNoHeaderBodyHasParam(appenHost(url),param)
        execute(observable, observer)
    }

    fun postHasHeaderHasParam(
        url: String,
        headers: Map<String, String>,
        param: Map<String, Any>,
        observer: Observer<JSONObject>
    ) {
        val observable = apiService.postHasHeaderHasParam(appenHost(url),headers, param)
        execute(observable, observer)
    }

    fun putHasHeaderHasParam(
        url: String,
        headers: Map<String, String>,
        param: Map<String, Any>,
        observer: Observer<JSONObject>
    ) {
        val observable = apiService.putHasHeaderHasParam(appenHost(url),headers, param)
        execute(observable, observer)
    }

    fun deleteHasHeaderHasParam(
        url: String,
        headers: Map<String, String>,
        param: Map<String, Any>,
        observer: Observer<JSONObject>
    ) {
        val observable = apiService.deleteHasHeaderHasParam(appenHost(url),headers, param)
        execute(observable, observer)
    }

    /**
     * 导出文件
     * @param url
     * @param headers
     * @param param
     * @param observer
     */
    fun exportFile(
        url: String,
        headers: Map<String, String>,
        param: Map<String, Any>,
        observer: Observer<ResponseBody>
    ) {
        // The observer receives the raw ResponseBody, so the file bytes are not parsed as JSON and
        // the observer must read them.
        val observable = apiService.export(appenHost(url),headers, param)
        execute(observable, observer)
    }

    /**
     * 上传文件
     * @param action
     * @param path
     * @param headers
     * @param param
     * @param observer
     */
    fun uploadFile(action:String,path:String,headers: Map<String, String>,
        param: HashMap<String, Any>,
        observer: Observer<JSONObject>){
        var file=File(path)
        // The file is read only when the request body is written, so a bad path surfaces as an
        // error in the observer.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The file goes under the form field name "filename" with its own name as the file name.
        val body = MultipartBody.Part.createFormData("filename", file.getName(), requestFile)
        //传递其他参数
        var partMap = HashMap<String, RequestBody>()
        param.entries.forEach {
            // Each extra parameter's toString value becomes its own text/plain part.
            partMap[it.key] = it.value.toString().toRequestBody()
        }
        val observable = apiService.uploadFile(appenHost(action),headers, partMap, body)
        execute(observable, observer)
    }

    /**
     * 上传文件列表
     * @param url
     * @param headers
     * @param param
     * @param keyList
     * @param paths
     * @param observer
     */
    fun uploadFileList(url:String,headers: Map<String, String>,param: HashMap<String, Any>,
                       keyList:ArrayList<String>,paths:ArrayList<String>,
        observer: Observer<JSONObject>){

        val files = arrayListOf<MultipartBody.Part>()
        // keyList and paths pair by index, so keyList must be at least as long as paths, or
        // keyList[index] throws.
        paths.forEachIndexed { index, s ->
            val file=File(s)
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val part =  MultipartBody.Part.createFormData(keyList[index], file.getName(), requestFile)
            files.add(part)
        }

        //传递其他参数
        var partMap = HashMap<String, RequestBody>()
        param.entries.forEach {
            if (it.key=="filenames"){
                // Only the "filenames" entry is sent as JSON, so a list such as ["a.png","b.png"]
                // becomes a JSON array part rather than its toString text.
                val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(it.value))
                partMap[it.key] = body
            }else {
                partMap[it.key] = it.value.toString().toRequestBody()
            }

        }
        val observable = apiService.uploadFileList(appenHost(url),headers, partMap, files)
        execute(observable, observer)
    }

    /**
     * Shared by both upload helpers to send simple values as text/plain parts.
     */
    private fun String.toRequestBody(): RequestBody =
        RequestBody.create(MediaType.parse("text/plain"), this)
}

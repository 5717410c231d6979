/*
 * Fetches pages of chat history over HTTP and exposes them through two lazily created LiveData
 * objects. Each loader sends its ids with last_id and a limit of 20. A successful JSONArray is
 * parsed with Gson into ChatContentData and set as the message value, replacing the previous page,
 * while a failure sets its text on the error LiveData.
 */
package com.galdetia.chatmodule

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import org.json.JSONArray

class ServiceDataViewModel : ViewModel() {

    /**
     * Page size sent as limit with every request.
     */
    private val LIMIT_NUM: Int = 20

    /**
     * 订单消息  和陪玩消息
     * */
    private var _msgData: MutableLiveData<ArrayList<ChatContentData>>? = null

    /**
     * Created on the first call and reused afterwards, so callbacks and observers share one
     * instance.
     */
    fun getMsgData(): MutableLiveData<ArrayList<ChatContentData>> {
        if (_msgData == null) {
            _msgData = MutableLiveData();
        }
        return _msgData!!;
    }


    private var _loadError: MutableLiveData<String>? = null

    fun getLoadError(): MutableLiveData<String> {
        if (_loadError == null) {
            _loadError = MutableLiveData();
        }
        return _loadError!!;
    }


    fun loadGMMsg(gm_id: Int, last_id: Int, lifecycle: Lifecycle) {
        // A null proxy skips the request, and then no callback runs. For example, gm_id 5 and
        // last_id 0 send gm_id=5, last_id=0 and limit=20.
        HttpProxy.getProxy()
            ?.get(
                HttpUrl.URL_AMBITION_GM_CHATS,
                hashMapOf("gm_id" to gm_id, "last_id" to last_id, "limit" to LIMIT_NUM),
                object : ICallBack<JSONArray>() {
                    override fun onSuccess(result: JSONArray?) {
                        // A null result becomes the text "null" through toString before Gson
                        // parses it, and setValue must run on the main thread.
                        getMsgData().setValue(
                            Gson().fromJson<ArrayList<ChatContentData>>(
                                result.toString(),
                                object : TypeToken<ArrayList<ChatContentData>>() {
                                }.type
                            )
                        )
                    }

                    override fun onFail(msg: String?) {
                        // A null failure message is posted as an empty string.
                        getLoadError().setValue(msg ?: "")
                    }
                },
                object : TypeReference<JSONArray>() {}.type, lifecycle
            )
    }


    /**
     * Same flow as loadGMMsg, with consultant_id and order_id sent in addition to last_id and
     * limit.
     */
    fun loadConsultantMsg(consultant_id: Int, order_id: Int, last_id: Int, lifecycle: Lifecycle) {
        HttpProxy.getProxy()
            ?.get(
                HttpUrl.URL_AMBITION_CONSULTANT_CHATS,
                hashMapOf(
                    "consultant_id" to consultant_id, "order_id" to order_id,
                    "last_id" to last_id, "limit" to LIMIT_NUM
                ),
                object : ICallBack<JSONArray>() {
                    override fun onSuccess(result: JSONArray?) {
                        getMsgData().setValue(
                            Gson().fromJson<ArrayList<ChatContentData>>(
                                result.toString(),
                                object : TypeToken<ArrayList<ChatContentData>>() {
                                }.type
                            )
                        )
                    }

                    override fun onFail(msg: String?) {
                        getLoadError().setValue(msg ?: "")
                    }
                },
                object : TypeReference<JSONArray>() {}.type, lifecycle
            )
    }
}

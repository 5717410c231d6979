/*
 * Fetches the subscription list and toggles a subscription, both on the forum-subscribe URL. It
 * uses GET for reading and POST for changing, and hands results or error messages back to
 * SubscribeView.
 */
package com.galdetia.dracarys_android.ui.mine.subscribe

import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.SubscribeBean
import com.galdetia.dracarys_android.net.CallBackImp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class SubscribePresenter : BasePresenter<SubscribeView>() {

    fun getSubscribeList() {
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_FORUM_SUBSCRIBE, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                // The "list" array is turned back into text and parsed by Gson into SubscribeBean
                // objects, using the TypeToken's generic type.
                view()?.getSubscribeList(Gson().fromJson(result?.getJSONArray("list").toString(), object : TypeToken<ArrayList<SubscribeBean>>() {}.type))
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    fun subscribeForum(be_subscribe: String) {
        HttpProxy.getProxy()?.post(HttpUrl.URL_FORUM_SUBSCRIBE, hashMapOf<String, Any>("be_subscribe" to be_subscribe), object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                // optString gives an empty string when "subscribe" is absent, so only a literal
                // "1" counts as subscribed.
                view()?.subscribeSuccess(result?.optString("subscribe") == "1")
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
}

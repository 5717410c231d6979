/*
 * Loads one paper's detail for StatisticPaperDetailView. A missing id stops before any request.
 * Otherwise it does a GET with user_paper_id and parses the JSON reply's "list" into beans and
 * "images" into strings. It then hands both to the view, and a failed request shows its message
 * instead. The view's lifecycle is passed with the request.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.detail

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONObject

class StatisticPaperDetailPresenter : BasePresenter<StatisticPaperDetailView>() {
    fun loadPaperDetail(user_paper_id: String?) {
        // With a null id no request is made, and only the message reaches the view.
        if (null == user_paper_id) {
            view()?.showMessage("试卷ID不存在!")
            return
        }
        HttpProxy.getProxy()?.get(HttpUrl.URL_CORRECT_MY, hashMapOf("user_paper_id" to user_paper_id), object : CallBackImp<JSONObject?>() {
            override fun onSuccess(result: JSONObject?) {
                result?.let {
                    // "list" is required: getJSONArray throws JSONException when it is absent,
                    // unlike "images" below.
                    var jsonArray = it.getJSONArray("list")

                    var imgArray = ArrayList<String>()
                    // "images" is optional; if it is missing or not a string array, imgArray stays
                    // the empty list created above.
                    try {
                        imgArray = Gson().fromJson<ArrayList<String>>(it.getString("images"), object : TypeToken<ArrayList<String>>() {}.type)
                    } catch (e: Exception) {
                        Logger.e("Test", "imgArray = $imgArray")
                    }
                    var paperDetailList = Gson().fromJson<ArrayList<TeachCorrectPaperDetailBean>>(jsonArray.toString(), object : TypeToken<ArrayList<TeachCorrectPaperDetailBean>>() {}.type)
                    // A null parse result, as when the array is JSON null, becomes an empty list
                    // so the view never gets null.
                    view()?.getPaperDetail(imgArray, paperDetailList?:ArrayList())
                }
            }

            override fun onFail(msg: String?) {
                // A null failure message is shown as an empty string.
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
}

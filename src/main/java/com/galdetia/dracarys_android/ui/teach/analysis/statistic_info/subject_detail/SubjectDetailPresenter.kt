/*
 * Fetches one student's subject report and turns it into the profile object and the subject-name
 * map that SubjectDetailView.showData expects. loadData checks the id, then requests the report
 * URL with user_id as its only parameter. The callback parses user_info with Gson and groups the
 * list array by subject_name. Failures go to showMessage, and a null success result shows nothing.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.subject_detail

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailBean
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailStuInfo
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class SubjectDetailPresenter :BasePresenter<SubjectDetailView>(){

    fun loadData(user_id:String?){
        // Stops before any request when the id is null or empty, showing a message instead.
        if (user_id.isNullOrEmpty()){
            view()?.showMessage("用户ID不能为空!")
            return
        }
        val jsonObjectCallBack = object:CallBackImp<JSONObject>(){
            override fun onSuccess(result: JSONObject?) {
                if (result != null) {
                    // getJSONObject and getJSONArray throw JSONException when user_info or list is
                    // missing, so the response must contain both keys.
                    val userInfo = result.getJSONObject("user_info")
                    val userData = Gson().fromJson(userInfo.toString(), StatisticSubjectDetailStuInfo::class.java)
                    val dataList = result.getJSONArray("list")

                    val dataMap=HashMap<String,ArrayList<StatisticSubjectDetailBean>> ()
                    val dataListTemp =
                        Gson().fromJson<ArrayList<StatisticSubjectDetailBean>>(
                            dataList.toString(),
                            object : TypeToken<ArrayList<StatisticSubjectDetailBean>>() {}.type
                        )
                    // Group the entries by subject name
                    dataListTemp.forEach {
                        // For entries with subject names A, B, A the map becomes A to [first,
                        // third] and B to [second]; within each subject the response order is
                        // kept.
                        if (!dataMap.containsKey(it.subject_name)){
                            dataMap[it.subject_name] = ArrayList()
                        }
                        dataMap[it.subject_name]!!.add(it)
                    }

                    view()?.showData(userData,dataMap)
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }

        }

        // The view's lifecycle is passed along with the request; if the view is already gone, null
        // is passed instead.
        HttpProxy.getProxy()?.get(HttpUrl.URL_STUDENT_REPORT_WEAK_STUDENT_SUBJECT,HashMap<String,Any>().apply {
            put("user_id",user_id)
        },jsonObjectCallBack,object:TypeReference<JSONObject>(){}.type,view()?.getLifeCycycle())
    }

}

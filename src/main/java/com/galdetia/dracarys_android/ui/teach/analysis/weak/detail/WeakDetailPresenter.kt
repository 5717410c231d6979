/*
 * Checks the filter set for one check point, requests that check point's report with a GET, and
 * turns the JSON into a KnowledgeDataBean plus a list of WeakDetailBean for the view. A request
 * goes from loadWeakDetail through HttpProxy to a CallBackImp. Its onSuccess parses knowledge_data
 * and user_data.list with Gson and then calls getWeakDetail, while onFail shows the message. Every
 * view() call is null-safe because no view may be attached when a step runs.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.detail

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.KnowledgeDataBean
import com.galdetia.dracarys_android.bean.WeakDetailBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONObject

/**
 * 描    述：薄弱知识点 考点详细 基础数据 - 班级学生
 * <p>
 * ================================================
 */

class WeakDetailPresenter : BasePresenter<WeakDetailView>() {
    /**
     * 班级学生版
     */
    fun loadWeakDetail(
        edu_school_id: String?, graduated_id: String?,
        subject_id: String?,
        grade_id: String?,
        begin_time: String?,
        end_time: String?,
        knowledge_id: String?,
    ) {

        // Checks run in the order school, subject, grade and stop at the first one missing. For
        // example, with a school but an empty subject, only "请选择科目" is shown and no request is
        // sent. graduated_id, the two times and knowledge_id are not required.
        if (edu_school_id.isNullOrEmpty()) {
            view()?.showMessage("请选择学校")
            return
        }

        if (subject_id.isNullOrEmpty()) {
            view()?.showMessage("请选择科目")
            return
        }

        if (grade_id.isNullOrEmpty()) {
            view()?.showMessage("请选择年级")
            return
        }


        val urlPath = HttpUrl.URL_STUDENT_REPORT_WEAK
        val params: HashMap<String, Any> = HashMap()

        // Only non-null values become parameters, so a null begin_time is left out entirely, while
        // an empty string is still sent.
        edu_school_id?.let { params["edu_school_id"] = it }
        graduated_id?.let { params["graduated_id"] = it }
        subject_id?.let { params["subject_id"] = it }
        grade_id?.let { params["grade_id"] = it }
        begin_time?.let { params["begin_time"] = it }
        end_time?.let { params["end_time"] = it }
        knowledge_id?.let { params["knowledge_id"] = it }
        // getProxy() is nullable, and if it returns null no request is made and no message
        // appears. The JSONObject type and the view's lifeCycycle go along with the request, and
        // lifeCycycle is null when no view is attached.
        HttpProxy.getProxy()?.get(urlPath,
            params,
            object : CallBackImp<JSONObject>(){
                override fun onSuccess(result: JSONObject?) {
                    // A null result produces neither data nor a message, so the screen keeps what
                    // it already shows.
                    if (result != null) {
                        val knowledge_data = result.getJSONObject("knowledge_data")

                        val gson = Gson()
                        val knowledgeBean: KnowledgeDataBean? =
                            gson.fromJson(
                                knowledge_data.toString(),
                                KnowledgeDataBean::class.java
                            )

                        val user_data = result.getJSONObject("user_data")
                        val user_list = user_data.getJSONArray("list")
                        // The TypeToken carries the generic element type, so Gson builds
                        // WeakDetailBean objects instead of maps.
                        val list = Gson().fromJson<ArrayList<WeakDetailBean>>(user_list.toString(), object :
                            TypeToken<ArrayList<WeakDetailBean>>() {}.type)

                        view()?.getWeakDetail(knowledgeBean!!, list)
                    }
                }

                // A null failure message is shown as an empty string.
                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            },
            object : TypeReference<JSONObject>() {}.type,
            view()?.lifeCycycle
        )
    }
}

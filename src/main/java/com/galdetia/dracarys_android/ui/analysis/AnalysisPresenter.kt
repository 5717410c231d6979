/*
 * Fetches analysis data through HttpProxy, parses it with Gson and passes the results to the
 * attached view. The list requests read the "list" array of the response, while the report request
 * parses the whole response. Each request is tied to the view's lifecycle, and every failure
 * reaches the view through showMessage. Success handlers cast view() to AnalysisView or
 * AnalysisReportView, so the attached view must implement the interface that matches the method
 * called.
 */
package com.galdetia.dracarys_android.ui.analysis

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.AnalysisReportBean
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperResultBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * @Description: 分析
 */
class AnalysisPresenter : BasePresenter<AnalysisContract.IAnalysis>() {

    /**
     * Kept across loadAnalysis calls, and null arguments never remove keys, so filters add up. For
     * example, loadAnalysis(subject_id = 2) then loadAnalysis(grade_id = 5) sends subject_id 2 and
     * grade_id 5.
     */
    var queryParam = hashMapOf<String, Any>()

    // 获取分析列表
    fun loadAnalysis(subject_id: Int? = null, grade_id: Int? = null, sort: String? = null) {
        subject_id?.also { queryParam["subject_id"] = it }
        grade_id?.also { queryParam["grade_id"] = it }
        sort?.also { queryParam["sort"] = it }
        // Written on every call, so this key always holds 3 whatever the other filters are.
        queryParam["judge_status"] = 3
        // When getProxy returns null, no request is sent and the view gets no callback.
        HttpProxy.getProxy()?.also {
            it.get(
                HttpUrl.URL_MINE_PAPER, queryParam, object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // A null result becomes an empty array, so the view receives an empty
                        // list.
                        val jsonArray = result?.getJSONArray("list") ?: JSONArray()
                        // The anonymous TypeToken keeps the full generic type, so Gson builds
                        // PaperResultBean elements instead of generic maps.
                        val list = Gson().fromJson<ArrayList<PaperResultBean>>(
                            jsonArray.toString(),
                            object : TypeToken<ArrayList<PaperResultBean>>() {}.getType()
                        )
                        (view() as AnalysisContract.AnalysisView).getAnalysisList(list)
                    }

                    override fun onFail(msg: String?) {
                        // A null message is shown as empty text.
                        view()?.showMessage(msg ?: "")
                    }

                }, object : TypeReference<JSONObject>() {}.getType(), view()?.getLifeCycycle()
            )
        }

    }

    //获取科目
    fun getRollsSubjects() {
        HttpProxy.getProxy()?.also {
            it.getNoParams(
                HttpUrl.URL_SUBJECT_LIST,
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        val jsonArray = result?.getJSONArray("list") ?: JSONArray()
                        val list = Gson().fromJson<ArrayList<PaperSubjectBean>>(jsonArray.toString(), object : TypeToken<ArrayList<PaperSubjectBean>>() {}.getType())
                        // Built in the same order as list, so names and beans can be matched by
                        // index.
                        val strList = arrayListOf<String>()
                        for (bean in list) {
                            // A bean without a name still takes a slot as an empty string, which
                            // keeps both lists the same length.
                            strList.add(bean.subject_name ?: "")
                        }
                        (view() as AnalysisContract.AnalysisView).getRollsSubject(strList, list)
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                },
                object : TypeReference<JSONObject>() {}.getType(),
                view()?.getLifeCycycle()
            )
        }
    }

    //获取班级
    fun getRollsClasses() {
        HttpProxy.getProxy()?.also {
            it.getNoParams(
                HttpUrl.URL_GRADE_LIST,
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        val jsonArray = result?.getJSONArray("list") ?: JSONArray()
                        val list = Gson().fromJson<ArrayList<PaperClassesBean>>(
                            jsonArray.toString(),
                            object : TypeToken<ArrayList<PaperClassesBean>>() {}.getType()
                        )
                        val strList = arrayListOf<String>()
                        for (bean in list) {
                            // Null grade names become empty strings, so strList stays
                            // index-aligned with list.
                            strList.add(bean.grade_name ?: "")
                        }
                        (view() as AnalysisContract.AnalysisView).getRollsClass(strList, list)
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                },
                object : TypeReference<JSONObject>() {}.getType(),
                view()?.getLifeCycycle()
            )

        }
    }

    // 获取分析报告
    fun loadAnalysisReport(userPaperId: Int) {
        // Read when the request is made, and the !! checks on user and id throw before any request
        // is sent if either is null.
        val user = UserManager.instance.getUser()
        HttpProxy.getProxy()?.also {
            it.get(
                HttpUrl.URL_USER_ANALYSIS,
                hashMapOf<String, Any>("user_id" to user!!.id!!, "user_paper_id" to userPaperId),
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // Unlike the list handlers, this parses the whole response object as one
                        // AnalysisReportBean.
                        val bean = Gson().fromJson(result.toString(), AnalysisReportBean::class.java)
                        val pointDescList = arrayListOf<String>()
                        val pointScoreRateList = arrayListOf<Double>()
                        // Both lists follow check_report order, so each description lines up with
                        // its rate.
                        bean.check_report.forEach {
                            pointDescList.add(it.check_point_desc)
                            // Dividing by 100f still gives a Double, so a sore of 85 becomes 0.85.
                            pointScoreRateList.add(it.sore.toDouble() / 100f)
                        }
                        (view() as AnalysisContract.AnalysisReportView).getAnalysisReport(
                            bean,
                            pointDescList,
                            pointScoreRateList
                        )
                    }

                    override fun onFail(msg: String?) {
                        // A failed report request leaves the report view untouched apart from the
                        // message.
                        view()?.showMessage(msg ?: "")
                    }

                }, object : TypeReference<JSONObject>() {}.getType(), view()?.getLifeCycycle()
            )
        }
    }

}

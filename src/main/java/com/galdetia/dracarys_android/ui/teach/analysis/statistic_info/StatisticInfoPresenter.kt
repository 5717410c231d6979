/*
 * Fetches filter options and student usage statistics for the statistic info screen and hands the
 * results to StatisticInfoView. loadUserType, loadGraduated and loadGrade each send one GET
 * request. Each fills a bean list and a matching list of display strings held on the presenter,
 * which the view can read afterwards. loadStatisticInfoList sends queryParam as the query and
 * passes the parsed rows to the view. Every request handles failure the same way: it shows the
 * server message, or a fixed Chinese fallback when that message is null or empty.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.StatisticStuInfoBean
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachGraduatedBean
import com.galdetia.dracarys_android.bean.TeachUserTypeBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class StatisticInfoPresenter : BasePresenter<StatisticInfoView>(){
    /**
     * Each StrList is built from its bean list in the same order, one string per bean, with a null
     * name stored as an empty string, so position i in the string list matches position i in the
     * bean list.
     */
    var userTypeList=ArrayList<TeachUserTypeBean>()
    var userTypeStrList=ArrayList<String>()
    var graduatedList=ArrayList<TeachGraduatedBean>()
    var graduatedStrList=ArrayList<String>()
    var gradeList=ArrayList<TeachGradeBean>()
    var gradeStrList=ArrayList<String>()

    /**
     * Query sent by loadStatisticInfoList; all six filters start as empty strings and are
     * overwritten by key, and page and limit are added on the first load and then stay in the map.
     */
    var queryParam=HashMap<String,Any>(
        mapOf(
            Pair("name_or_mobile",""),
            Pair("user_type",""),
            Pair("graduated_id",""),
            Pair("grade_id",""),
            Pair("timeBegin",""),
            Pair("timeEnd",""))
    )

    fun loadUserType(){
        /**
         * 1.拿到用户类型列表
         */
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_GRADE_USER_TYPE,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    result?.let {
                        // Replaces userTypeList with the parsed user_types array, while
                        // userTypeStrList below is only appended to.
                        userTypeList = Gson().fromJson(
                            it.getJSONArray("user_types").toString(),
                            object : TypeToken<java.util.ArrayList<TeachUserTypeBean>>() {}.type
                        )

                        // 转换列表，便于设置数据
                        userTypeList.forEach {
                            userTypeStrList.add(it.user_type_name ?: "")
                        }
                    }

                }

                override fun onFail(msg: String?) {
                    // A null or empty msg is replaced by the fixed user type failure text.
                    view()?.let { it.showMessage(if (msg.isNullOrEmpty()) "获取用户类型失败" else msg) }
                }
            }, object : TypeReference<JSONObject>(){}.type, view()?.lifeCycycle)
    }
    /**
     * 获取学年
     */
    fun loadGraduated(){
        // 获取入学年
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_TEACH_GRADUATED,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    result?.let {
                        // The response is an object whose values are year entries; each key's
                        // value is parsed on its own, in the order keys() yields them, and
                        // appended to graduatedList.
                        it.keys().forEach {
                            val graduated = Gson().fromJson<TeachGraduatedBean>(
                                result.getJSONObject(it).toString(),
                                TeachGraduatedBean::class.java
                            )

                            graduatedList.add(graduated)
                        }

                        // 转换列表，便于设置数据
                        graduatedList.forEach {
                            graduatedStrList.add(it.year_desc ?: "")
                        }
                    }

                }

                override fun onFail(msg: String?) {
                    view()?.let { it.showMessage(if (msg.isNullOrEmpty()) "获取学年失败" else msg) }
                }
            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
    /**
     * 获取年级
     */
    fun loadGrade() {
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_TEACH_GRADE,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // Grades arrive as an array under list; Gson turns its JSON text into
                    // TeachGradeBean entries that replace gradeList.
                    val list = result?.getJSONArray("list")

                    gradeList = Gson().fromJson(list.toString(), object :
                        TypeToken<ArrayList<TeachGradeBean>>() {}.type)

                    gradeList.forEach {
                        gradeStrList.add(it.grade_name ?: "")

                    }
                }

                override fun onFail(msg: String?) {
                    view()?.let { it.showMessage(if (msg.isNullOrEmpty()) "获取年级失败" else msg) }
                }
            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    fun loadStatisticInfoList(){

        // Written into queryParam on every call, so each request asks for page 1 with at most 100
        // rows, together with whatever filters are set.
        queryParam.put("page",1)
        queryParam.put("limit",100)
        HttpProxy.getProxy()?.get(HttpUrl.URL_STUDENT_REPORT_STATISTICS,queryParam,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    val list = result?.getJSONArray("list")

                    var statisticList = Gson().fromJson<java.util.ArrayList<StatisticStuInfoBean>>(list.toString(), object :
                        TypeToken<ArrayList<StatisticStuInfoBean>>() {}.type)

                    // Passes the rows on only if a view is still attached.
                    view()?.getStatisticInfoList(statisticList)

                }

                override fun onFail(msg: String?) {
                    view()?.let { it.showMessage(if (msg.isNullOrEmpty()) "获取使用统计失败" else msg) }
                }
            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
}

/*
 * Loads the subject and paper-status filter options, then paged paper lists for the statistics
 * screen, and passes results or error text to a StatisticPaperListView. loadSubjectAndStatus fills
 * matching bean and label lists from one response. loadStatisticPaperList sends queryParams with
 * page and limit added, and keeps pageNum and paperList in step for refresh versus load-more.
 * queryParams starts with empty user_id, subject_id and paper_status and is sent as it stands, so
 * any filter must be written into it before a load.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.StatisticPaperListBean
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailStuInfo
import com.galdetia.dracarys_android.bean.TeachPaperStatusBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

/**
 * 获取试卷列表 -- 教学分析 -- 学情分析
 */
class StatisticPaperPresenter : BasePresenter<StatisticPaperListView>() {

    /**
     * Each label list is filled in the same order as its bean list, so after one load index i of
     * subjectStrList names subjectList[i]; the status pair works the same way.
     */
    var subjectList = arrayListOf<TeachSubjectBean>()  //科目
    var subjectStrList = arrayListOf<String>()  //科目
    var statusList  = arrayListOf<TeachPaperStatusBean>()  //状态
    var statusStrList  = arrayListOf<String>()  //状态
    /**
     * page and limit are written into this same map on every list load, so they also stay in it
     * afterwards.
     */
    var queryParams = hashMapOf<String, Any>("user_id" to "", "subject_id" to "", "paper_status" to "")
    /**
     * Page number of the most recent list request; it is stepped back when a load-more returns
     * nothing or fails.
     */
    var pageNum = 1  //当前请求页
    var pageLimit = 10  //一页请求多少条
    var paperList = arrayListOf<StatisticPaperListBean>()  //试卷列表

    //加载科目和试卷状态
    fun loadSubjectAndStatus(){
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_PAPER_SUBJECT,
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // If the view is already gone, the response is dropped and no list is
                        // filled.
                        if (result != null && view() != null) {
                            //科目
                            val subJa = result.getJSONArray("subject")
                            subjectList = Gson().fromJson(subJa.toString(), object : TypeToken<ArrayList<TeachSubjectBean>>(){}.type)
                            // A null name becomes an empty label so that positions still match
                            // subjectList.
                            subjectList.forEach { subjectStrList.add(it.subject_name ?: "") }
                            //试卷状态
                            val statusJa = result.getJSONArray("paperStatus")
                            statusList = Gson().fromJson(statusJa.toString(), object : TypeToken<ArrayList<TeachPaperStatusBean>>(){}.type)
                            statusList.forEach { statusStrList.add(it.paper_status_desc ?: "") }
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                }, object : TypeReference<JSONObject>(){}.type, view()?.lifeCycycle)
    }

    //加载试卷列表
    fun loadStatisticPaperList(isRefresh: Boolean){
        // Example: after pages 1 and 2, a load-more asks for 3; an empty reply sets pageNum back
        // to 2, so the next attempt asks for 3 again.
        if (isRefresh) {
            pageNum = 1
        }else {
            pageNum++
        }
        queryParams["page"] = pageNum
        queryParams["limit"] = pageLimit
        HttpProxy.getProxy()?.get(HttpUrl.URL_STUDENT_REPORT_WEAK_STUDENT_PAPER, queryParams,
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        if (result != null) {
                            view()?.abortRefreshAnim(isRefresh)
                            //学生信息
                            val userData = Gson().fromJson<StatisticSubjectDetailStuInfo>(result.getJSONObject("user_info").toString(), StatisticSubjectDetailStuInfo::class.java)
                            //列表
                            val temList = Gson().fromJson<ArrayList<StatisticPaperListBean>>(result.getJSONArray("list").toString(), object :TypeToken<ArrayList<StatisticPaperListBean>>(){}.type)
                            // An empty refresh does not take this branch: it clears paperList and
                            // shows an empty list.
                            if (!isRefresh && (temList == null || temList.isEmpty())){  //加载更多但是没有更多的数据时
                                pageNum--
                                view()?.showMessage("到底部了，亲!")
                            }else {
                                // A refresh clears the list, so it holds just this page; on
                                // load-more the rows pile up and the whole list is passed to the
                                // view.
                                if (isRefresh) paperList.clear()
                                paperList.addAll(temList ?: arrayListOf())
                                view()?.showData(userData, paperList)
                            }
                        }
                    }

                    override fun onFail(msg: String?) {
                        // A failed refresh leaves pageNum at 1 and keeps the old paperList.
                        if (!isRefresh) pageNum--
                        view()?.abortRefreshAnim(isRefresh)
                        view()?.showMessage(msg ?: "")
                    }

                }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
}

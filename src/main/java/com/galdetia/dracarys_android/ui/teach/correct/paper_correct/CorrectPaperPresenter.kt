/*
 * Fetches a teacher's grade and subject lists and the pages of papers waiting to be corrected, and
 * sends the change to a paper's status, passing each result to the bound view. Grades are fetched
 * first and kept in a field, and the subject callback then sends subjects together with those
 * grades, so loadParentData has to start the chain. Paper pages build up in one shared list, with
 * pageNum tracking the last requested page. Each callback casts the view to the narrower contract
 * it needs before handing over the data.
 */
package com.galdetia.dracarys_android.ui.teach.correct.paper_correct

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.TeachCorrectPaperBean
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds grade, paging and paper-list state between requests, so a single instance has to serve the
 * whole screen for paging to stay consistent.
 */
class CorrectPaperPresenter:BasePresenter<CorrectPaperContract.ICorrectPaper>(){

    /**
     * Stays null until a grade request succeeds, and loadSubjects then hands the view an empty
     * list in its place.
     */
    var gradeList: ArrayList<TeachGradeBean>? = null
    /**
     * One-based page index that moves before each request and is moved back when a load-more
     * brings nothing.
     */
    var pageNum: Int = 1
    var pageLimit:Int = 10
    /**
     * Holds every page loaded since the last refresh, in request order.
     */
    var correctPaperList: ArrayList<TeachCorrectPaperBean> = ArrayList()

    /**
     * 加载默认父类数据 【年级】
     */
    fun loadParentData(){
        // Grades come first because the subject callback reads gradeList.
        loadGrade()
    }

    /**
     * 加载年级列表
     */
    fun loadGrade(){
        HttpProxy.proxy?.getNoParams(
            HttpUrl.URL_TEACH_GRADE,
            object : CallBackImp<JSONObject>() {

                override fun onSuccess(result: JSONObject?) {
                    // A null result becomes the text "null", which Gson turns into a null
                    // gradeList instead of throwing.
                    val gradeArr = result?.getJSONArray("list")
                    gradeList =  Gson().fromJson(
                        gradeArr.toString(),
                        object : TypeToken<java.util.ArrayList<TeachGradeBean>>() {}.type
                    )
                    // Subjects are requested only after grades succeed, so a grade failure leaves
                    // the subject list unloaded.
                    loadSubjects()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(if (msg.isNullOrEmpty()) "获取年级失败" else msg)
                }
            },
            object : TypeReference<JSONObject>() {}.type,
            view()?.lifeCycycle
        )
    }

    /**
     * 加载科目老师科目列表
     */
    fun loadSubjects(){
        HttpProxy.proxy?.getNoParams(
            HttpUrl.URL_PAPER_SUBJECT_TEACHER,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // A missing result falls back to an empty array, so the view gets empty lists
                    // instead of a crash.
                    val subjectArr = result?.getJSONArray("list") ?: JSONArray()
                    val subjectList: ArrayList<TeachSubjectBean> = Gson().fromJson(
                        subjectArr.toString(),
                        object : TypeToken<ArrayList<TeachSubjectBean>>() {}.type
                    )
                    //去除序号为0的科目
                    var noDockSubject = subjectList.firstOrNull { it.serial_no == 0 }
                    // Only the first subject with serial_no 0 is removed, and if none exists,
                    // removing null leaves the list unchanged.
                    subjectList.remove(noDockSubject)
                    // Names are built in the same order as subjectList, so index i in both lists
                    // refers to the same subject.
                    val subjectStrList: ArrayList<String> = arrayListOf()
                    subjectList.forEach {
                        // A null name becomes an empty string rather than being skipped, which
                        // keeps the two lists aligned.
                        subjectStrList.add(it.subject_name ?: "")
                    }
                    (view() as CorrectPaperContract.CorrectPaperView?)
                        ?.getSubjectsList(subjectList, subjectStrList, gradeList ?: ArrayList())
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            },
            object : TypeReference<JSONObject>() {}.type,
            view()?.lifeCycycle
        )
    }

    /**
     * 加载待批试卷列表
     * @param isRefresh：上下拉刷新状态
     * @param subject_id:科目id【必传】
     * @param ShowOnlyCanBeChecked:是否只展示能批改的试卷
     * @param keyword:用户id【学生名或者学号】
     */
    fun loadCorrectPaperList(
        isRefresh: Boolean,
        subject_id: String?,
        ShowOnlyCanBeChecked: String,
        keyword: String
    ){
        // This check runs before pageNum changes, so a rejected call leaves paging as it was.
        if (subject_id == null || subject_id.isEmpty()) {
            view()?.showMessage("科目不存在!")
            return
        }

        // For example, after pages 1 and 2 a load-more asks for page 3, while a refresh asks for
        // page 1 again.
        if (isRefresh) {
            pageNum = 1
        } else {
            pageNum++
        }

        HttpProxy.proxy?.get(
            HttpUrl.URL_CORRECT_LIST,
            hashMapOf(
                "subject_id" to subject_id,
                "user_id" to keyword,
                "ShowOnlyCanBeChecked" to ShowOnlyCanBeChecked,
                "page" to pageNum,
                "limit" to pageLimit
            ),
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    if(result == null) return
                    (view() as CorrectPaperContract.CorrectPaperChildView?)?.abortRefreshAnim(isRefresh)
                    var eduUserId = result.getString("edu_user_id")
                    var isEduAdmin = result.getBoolean("isEduAdmin")
                    val paperArr = result.getJSONArray("list")
                    val tempList: ArrayList<TeachCorrectPaperBean>? = Gson().fromJson(
                        paperArr.toString(),
                        object : TypeToken<ArrayList<TeachCorrectPaperBean>>() {}.type
                    )
                    // An empty refresh does not return here, so it clears the list and the view
                    // shows no papers.
                    if (!isRefresh) {
                        if (tempList == null || tempList.isNullOrEmpty()) {
                            // This undoes the increment, so after an empty page 3 pageNum is 2
                            // again and the next load-more retries page 3.
                            pageNum--
                            view()?.showMessage("到底部了，亲!")
                            return
                        }
                    }
                    // The list grows across pages and the whole list goes to the view each time.
                    // Page 3 of 10-item pages gives up to 30 items.
                    // A refresh that answers drops all cached papers first.
                    if (isRefresh) correctPaperList.clear()
                    correctPaperList.addAll(tempList ?: ArrayList())
                    (view() as CorrectPaperContract.CorrectPaperChildView?)
                        ?.getCorrectPaperList(eduUserId,isEduAdmin,correctPaperList)
                }

                override fun onFail(msg: String?) {
                    if (!isRefresh) {
                        // A failed load-more returns pageNum to the last loaded page; a refresh
                        // keeps it at 1.
                        pageNum--
                    }
                    (view() as CorrectPaperContract.CorrectPaperChildView?)?.abortRefreshAnim(isRefresh)
                    view()?.showMessage(msg ?: "")
                }

            },
            object : TypeReference<JSONObject>() {}.type,
            view()?.lifeCycycle
        )
    }

    /**
     * 修改试卷状态
     * @param user_paper_id:试卷id
     */
    fun submitStatusEdit(user_paper_id: String?){
        // An empty id is rejected before any request is sent.
        if (user_paper_id == null || user_paper_id.isEmpty()) {
            view()?.showMessage("试卷ID不能为空!")
            return
        }
        HttpProxy.proxy?.post(
            HttpUrl.URL_PAPERS_EDIT_PAPER_STATUS,
            hashMapOf(
                "user_paper_id" to user_paper_id
            ),
            object : CallBackImp<JSONObject>(){
                // The response body is ignored, and any success callback counts as a completed
                // edit.
                override fun onSuccess(result: JSONObject?) {
                    view()?.showMessage("修改成功")
                    (view() as CorrectPaperContract.CorrectPaperChildView?)?.editStatusSuccess()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            },
            object : TypeReference<JSONObject>() {}.type,
            view()?.lifeCycycle
        )
    }
}

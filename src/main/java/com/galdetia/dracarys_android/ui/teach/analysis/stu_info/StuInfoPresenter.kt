/*
 * Loads a teacher's students, their subjects and one student's weak-point data over HTTP, parses
 * each JSON array with Gson and passes the result to the attached view. loadBaseData starts a
 * chain: only after the student list succeeds does loadStuInfoList call loadSubjects, so subjects
 * always arrive after students. The parsed lists live in presenter fields that a later success
 * replaces. Every failure ends in the view's showMessage, and each request is tied to the view's
 * lifecycle object.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.stu_info

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.TeachStuInfo
import com.galdetia.dracarys_android.bean.TeachStuWeakDataInfo
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each callback casts view() to StuInfoListView or StuInfoListChildView, so the attached view must
 * implement the subtype that callback uses, or the cast throws.
 */
class StuInfoPresenter : BasePresenter<StuInfoContract.IStuInfoView>() {

    var stuList = arrayListOf<TeachStuInfo>()
    /**
     * Filled in the same order as stuList with each truename, and a null name becomes an empty
     * string, so index i here matches index i in stuList.
     */
    var stuStrList = arrayListOf<String>()
    var subjectList = arrayListOf<TeachSubjectBean>()

    /**
     * Loads only the students; subjects follow from that request's success handler.
     */
    fun loadBaseData() {
        loadStuInfoList()
    }

    fun loadSubjects() {
        HttpProxy.getProxy()?.apply {
            getNoParams(HttpUrl.URL_PAPER_SUBJECT_TEACHER,
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        result?.run {
                            val jsonList = result.getJSONArray("list") ?: JSONArray()
                            subjectList = Gson().fromJson<ArrayList<TeachSubjectBean>>(
                                jsonList.toString(),
                                object : TypeToken<ArrayList<TeachSubjectBean>>() {}.type
                            )
                            // Drop the entry with serial number 0 from the subject list
                            val selectItem = subjectList.firstOrNull {
                                it.serial_no == 0
                            }
                            // Only the first subject whose serial_no is 0 is removed; any other
                            // entries with 0 stay in the list.
                            selectItem?.let {
                                subjectList.remove(it)
                            }
                            (view() as StuInfoContract.StuInfoListView?)?.getSubjectList(subjectList)
                        }
                    }

                    override fun onFail(msg: String?) {
                        // A null failure message is shown as an empty string.
                        view()?.showMessage(msg ?: "")
                    }
                }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
            )
        }
    }

    fun loadStuInfoList() {
        HttpProxy.getProxy()?.apply {
            getNoParams(HttpUrl.URL_STUDENT_LIST,
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        result?.run {
                            val jsonList = getJSONArray("list")
                            stuList = Gson().fromJson<ArrayList<TeachStuInfo>>(
                                jsonList.toString(),
                                object : TypeToken<ArrayList<TeachStuInfo>>() {}.type
                            )
                            // Names are appended without clearing first.
                            stuList.forEach {
                                stuStrList.add(it.truename ?: "")
                            }
                            (view() as StuInfoContract.StuInfoListView?)?.getStuInfoList(stuList)
                            // Subjects are requested only once students have loaded, so a failed
                            // student request never loads subjects.
                            loadSubjects()
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
            )
        }
    }

    fun loadStuWeakInfoList(student_id: String?, subject_id: String?) {
        // A null or empty id stops here with a prompt and sends no request; the student is checked
        // before the subject.
        if (student_id.isNullOrEmpty()) {
            view()?.showMessage("请选择要查询的学员!")
            return
        }
        if (subject_id.isNullOrEmpty()) {
            view()?.showMessage("请选择要查询的科目!")
            return
        }
        HttpProxy.getProxy()?.apply {
            this.get(HttpUrl.URL_WEAK_INFO,
                hashMapOf<String, Any>(
                    "student_id" to student_id,
                    "subject_id" to subject_id
                ),
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        result?.run {
                            // The response must nest the array as list.data.user_weak.
                            val userInfo = getJSONObject("list").getJSONObject("data")
                            val jsonList = userInfo.getJSONArray("user_weak")
                            val list = Gson().fromJson<ArrayList<TeachStuWeakDataInfo>>(
                                jsonList.toString(),
                                object : TypeToken<ArrayList<TeachStuWeakDataInfo>>() {}.type
                            )
                            (view() as StuInfoContract.StuInfoListChildView?)?.getStuWeakDataList(list)
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
            )
        }
    }

}

/*
 * Fetches filter options and the paper list over HTTP and passes them to the attached ITestView.
 * The district, grade and subject requests run one after another, each started from the success
 * callback of the one before. The view gets all three lists at once, and their first entries start
 * a paper-list request. Query parameters and the chosen district and subject names live in fields,
 * so a later paper-list call reuses any value it does not pass again. A failed request shows its
 * message and ends the chain.
 */
package com.galdetia.dracarys_android.ui.test

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperDistrictBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.bean.PaperTypeBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

class TestPresenter: BasePresenter<ITestView>() {
    private var classFlag = false
    private var districtFlag = false
    private var subjectFlag = false
    /**
     * Entries are only ever added or overwritten, never removed, so a null argument keeps the last
     * value sent for that key.
     */
    private val paperParam by lazy { HashMap<String, Any>() }
    private var districtList = ArrayList<PaperDistrictBean>()
    private var districtStrList = ArrayList<String>()
    private var classList = ArrayList<PaperClassesBean>()
    private var classStrList = ArrayList<String>()
    private var subjectList = ArrayList<PaperSubjectBean>()
    private var subjectStrList = ArrayList<String>()
    /**
     * These names become the tags on every paper returned and persist between calls, like
     * paperParam.
     */
    private var districtName = ""
    private var subjectName = ""
    fun getPaperTypeList(paper_district_id: Int? = null, grade_id: Int? = null, subject_id: Int? = null, district_name: String? = null, subject_name: String? = null){
        paper_district_id?.let { paperParam["paper_district_id"] = it }
        grade_id?.let { paperParam["grade_id"] = it }
        subject_id?.let { paperParam["subject_id"] = it }
        district_name?.let { districtName = it }
        subject_name?.let { subjectName = it }
        // If HttpProxy.proxy is null, no request is made and the view gets no callback.
        HttpProxy.proxy?.run {
            this.get(HttpUrl.URL_PAPER_LIST, paperParam, object: CallBackImp<JSONObject>(){
                override fun onSuccess(result: JSONObject?) {
                    // If view() returns null when the response arrives, the result is dropped.
                    view()?.let {
                        // A null result becomes an empty array, so the view receives an empty
                        // list.
                        it.getPaperTypeListResult(Gson().fromJson<ArrayList<PaperTypeBean>>(
                            (result?.getJSONArray("list") ?: JSONArray()).toString(), object : TypeToken<ArrayList<PaperTypeBean>>(){}.type
                        ).apply {
                            // Every paper gets the same two tags, district then subject. For
                            // example, the names "North" and "Math" give each paper the tags
                            // [North, Math].
                            forEach { paper ->
                                paper.subjectTags = arrayListOf(this@TestPresenter.districtName, this@TestPresenter.subjectName)
                            }
                        })
                    }
                }

                override fun onFail(msg: String?) {
                    // A null message is shown as an empty string.
                    view()?.showMessage(msg ?: "")
                }

            }, object : TypeReference<JSONObject>(){}.type, view()?.lifeCycycle
            )
        }
    }

    // Loads districts, then grades, then subjects, then the paper list for the first entries.
    fun getRollsDistricts() {
        HttpProxy.proxy?.run {
            this.getNoParams(HttpUrl.URL_DISTRICT_LIST, object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    view()?.let {
                        districtList = Gson().fromJson(
                            (result?.getJSONArray("list") ?: JSONArray()).toString(), object : TypeToken<ArrayList<PaperDistrictBean>>(){}.type
                        )
                        // The name list is cleared and rebuilt so that a repeated call does not
                        // add duplicates, and index i matches districtList[i].
                        districtStrList.clear()
                        districtList.forEach { bean ->
                            districtStrList.add(bean.paper_district_name ?: "")
                        }
                        // Grades are requested only after districts succeed.
                        getRollsClasses()
                    }
                }

                // A failure here ends the chain, so the view receives none of the three lists.
                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }

            }, object : TypeReference<JSONObject>(){}.type, view()?.lifeCycycle
            )
        }
    }

    fun getRollsClasses() {
        HttpProxy.proxy?.run {
            this.getNoParams(HttpUrl.URL_GRADE_LIST, object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    view()?.let {
                        classList = Gson().fromJson(
                            (result?.getJSONArray("list") ?: JSONArray()).toString(), object : TypeToken<ArrayList<PaperClassesBean>>(){}.type
                        )
                        classStrList.clear()
                        classList.forEach { bean ->
                            classStrList.add(bean.grade_name ?: "")
                        }
                        // Subjects are requested only after grades succeed.
                        getRollsSubjects()
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }

            }, object : TypeReference<JSONObject>(){}.type, view()?.lifeCycycle
            )
        }
    }

    fun getRollsSubjects() {
        HttpProxy.proxy?.run {
            this.getNoParams(HttpUrl.URL_SUBJECT_LIST, object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    view()?.let {
                        subjectList = Gson().fromJson(
                            (result?.getJSONArray("list") ?: JSONArray()).toString(), object : TypeToken<ArrayList<PaperSubjectBean>>(){}.type
                        )
                        subjectStrList.clear()
                        subjectList.forEach { bean ->
                            subjectStrList.add(bean.subject_name ?: "")
                        }
                        // The view receives all three lists only here, after the last request
                        // succeeds.
                        it.getRollsDistrictsResult(districtList, districtStrList)
                        it.getRollsClassesResult(classList, classStrList)
                        it.getRollsSubjectsResult(subjectList, subjectStrList)
                        // These lines matter when a list is empty. firstOrNull then gives null, so
                        // getPaperTypeList would keep the old name, but the names have already
                        // been reset to "" here.
                        districtName = this@TestPresenter.districtStrList.firstOrNull() ?: ""
                        subjectName = this@TestPresenter.subjectStrList.firstOrNull() ?: ""
                        // If a list is empty, its id is null and the previous value in paperParam
                        // is still sent.
                        getPaperTypeList(
                            districtList.firstOrNull()?.paper_district_id,
                            classList.firstOrNull()?.grade_id,
                            subjectList.firstOrNull()?.subject_id,
                            districtStrList.firstOrNull(),
                            subjectStrList.firstOrNull()
                        )
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }

            }, object : TypeReference<JSONObject>(){}.type, view()?.lifeCycycle
            )
        }
    }
}

/*
 * Loads the lookup data for weak-point analysis and the weak-point list itself, turning each JSON
 * response into bean lists plus parallel display-name lists and handing them to the attached view.
 * loadBaseData starts two independent requests: school years, which are only kept for the getters,
 * and schools. A successful school response starts the grade request, and a successful grade
 * response in turn starts the subject request. A failure or null school result ends that chain, so
 * later steps never load. loadWeakList is called separately with the user's selections and checks
 * them before requesting, and every request carries the view's lifecycle and a matching JSON type
 * reference.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import com.google.gson.Gson
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.CheckPointDataBean
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachGraduatedBean
import com.galdetia.dracarys_android.bean.TeachSchoolBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

class WeakAnalysisPresenter : BasePresenter<WeakAnalysisContract.IWeakAnalysisView>() {

    /**
     * Kept in step with schoolStrList: the name at index i belongs to the bean at index i, and
     * only loadSchool fills either list.
     */
    private var schoolList: ArrayList<TeachSchoolBean> = arrayListOf()

    private var schoolStrList: ArrayList<String> = arrayListOf()

    /**
     * Replaced wholesale by each grade load, unlike the school and year lists, which are cleared
     * and refilled in place; a list handed to setGradeList is therefore not updated by later
     * loads.
     */
    private var gradeList: ArrayList<TeachGradeBean> = arrayListOf()

    private var gradeStrList: ArrayList<String> = arrayListOf()

    /**
     * Filled by loadGraduated and never sent to the view, so the getters are the only way out for
     * school-year data.
     */
    private var graduatedList: ArrayList<TeachGraduatedBean> = arrayListOf()

    private var graduatedStrList: ArrayList<String> = arrayListOf()

    fun getSchoolList(): ArrayList<TeachSchoolBean> {
        return schoolList
    }

    /**
     * Later school loads clear and append to the list passed here, so the caller's own list object
     * is modified.
     */
    fun setSchoolList(schoolList: ArrayList<TeachSchoolBean>) {
        this.schoolList = schoolList
    }

    fun getSchoolStrList(): ArrayList<String> {
        return schoolStrList
    }

    fun setSchoolStrList(schoolStrList: ArrayList<String>) {
        this.schoolStrList = schoolStrList
    }

    fun getGradeList(): ArrayList<TeachGradeBean> {
        return gradeList
    }

    fun setGradeList(gradeList: ArrayList<TeachGradeBean>) {
        this.gradeList = gradeList
    }

    fun getGradeStrList(): ArrayList<String> {
        return gradeStrList
    }

    fun setGradeStrList(gradeStrList: ArrayList<String>) {
        this.gradeStrList = gradeStrList
    }

    fun getGraduatedList(): ArrayList<TeachGraduatedBean> {
        return graduatedList
    }

    fun setGraduatedList(graduatedList: ArrayList<TeachGraduatedBean>) {
        this.graduatedList = graduatedList
    }

    fun getGraduatedStrList(): ArrayList<String> {
        return graduatedStrList
    }

    fun setGraduatedStrList(graduatedStrList: ArrayList<String>) {
        this.graduatedStrList = graduatedStrList
    }

    /**
     * 加载基础数据
     */
    fun loadBaseData() {
        // Nothing here orders the two responses; grades and subjects hang off the school request
        // only, not off the school years.
        loadGraduated()
        loadSchool()
    }

    /**
     * 加载学校
     */
    fun loadSchool() {
        //先加载学校
        HttpProxy.getProxy()?.getNoParams(
            HttpUrl.URL_PAPER_SCHOOL_LIST,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    if (result != null) {
                        // Expects {"list": {key: school, ...}}, an object of keyed children rather
                        // than an array, so each child is parsed on its own and the order is
                        // whatever JSONObject's key iterator gives.
                        val data = result.getJSONObject("list")
                        val iterator = data.keys()
                        schoolList.clear()
                        schoolStrList.clear()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            val child = data.getJSONObject(key)
                            val bean = Gson().fromJson<TeachSchoolBean>(
                                child.toString(),
                                TeachSchoolBean::class.java
                            )
                            // Entries are appended to the lists emptied above, so a repeated
                            // load holds each school once.
                            schoolList.add(bean)
                        }
                        // A school with no name gets "" so both lists keep the same length; three
                        // beans always give three strings.
                        schoolList.forEach { schoolStrList.add(it.school_name ?: "") }
                        (view() as WeakAnalysisContract.WeakAnalysisListView?)
                            ?.getSchooLList(schoolList, schoolStrList)
                        //加载年级数据
                        loadGrade()
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(if (msg.isNullOrEmpty()) "获取学校失败" else msg)
                }
            }, SchoolJsonTypeRef().type, view()?.getLifeCycycle()
        )
    }

    /**
     * 加载学年
     */
    fun loadGraduated() {
        HttpProxy.getProxy()?.getNoParams(
            HttpUrl.URL_TEACH_GRADUATED,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    if (result != null) {
                        // Unlike schools, the year objects sit directly under the top-level keys
                        // with no "list" wrapper; {"a":{...},"b":{...}} yields two beans.
                        val iterator = result.keys()
                        graduatedList.clear()
                        graduatedStrList.clear()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            val child = result.getJSONObject(key)
                            val bean = Gson().fromJson<TeachGraduatedBean>(
                                child.toString(),
                                TeachGraduatedBean::class.java
                            )
                            graduatedList.add(bean)
                        }
                        graduatedList.forEach { graduatedStrList.add(it.year_desc ?: "") }
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(if (msg.isNullOrEmpty()) "获取学年失败" else msg)
                }
            }, GraduatedJsonTypeRef().type, view()?.getLifeCycycle()
        )
    }

    /**
     *加载年级
     */
    fun loadGrade() {
        HttpProxy.getProxy()?.getNoParams(
            HttpUrl.URL_TEACH_GRADE,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    val gradeListJson = result?.getJSONArray("list")
                    // The whole "list" array is read in one Gson call through GradeListType,
                    // creating a new gradeList instead of clearing the old one.
                    gradeList = Gson().fromJson(gradeListJson.toString(), GradeListType().type)
                    gradeStrList.clear()
                    // gradeStrList is cleared in place and rebuilt from the new list, with "" for
                    // a missing grade_name.
                    gradeList.forEach { gradeStrList.add(it.grade_name ?: "") }
                    (view() as WeakAnalysisContract.WeakAnalysisListView?)
                        ?.getGradeList(gradeList, gradeStrList)
                    //加载科目
                    loadSubjects()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(if (msg.isNullOrEmpty()) "获取年级失败" else msg)
                }
            }, GradeJsonTypeRef().type, view()?.getLifeCycycle()
        )
    }

    /**
     *加载科目
     */
    fun loadSubjects() {
        HttpProxy.getProxy()?.getNoParams(
            HttpUrl.URL_PAPER_SUBJECT_TEACHER,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    if (result != null) {
                        val subjectListJson = result.getJSONArray("list") ?: JSONArray()
                        // Subjects live only in these local lists and are passed straight to the
                        // view; the presenter keeps no copy, so there is no getter for them.
                        val subjectList: ArrayList<TeachSubjectBean> =
                            Gson().fromJson(subjectListJson.toString(), SubjectListType().type)
                        val subjectStrList = arrayListOf<String>()
                        subjectList.forEach { subjectStrList.add(it.subject_name ?: "") }
                        (view() as WeakAnalysisContract.WeakAnalysisListView?)
                            ?.getSubjectsList(subjectList, subjectStrList)
                    }
                }

                override fun onFail(msg: String?) {
                    // Unlike the other loads, a failure here shows no default text: a null message
                    // becomes an empty string.
                    view()?.showMessage(msg ?: "")
                }
            }, SubjectJsonTypeRef().type, view()?.getLifeCycycle()
        )
    }

    /**
     *加载弱项列表
     */
    fun loadWeakList(param: HashMap<String, Any>) {
        // Checks run in the order school, subject, grade and stop at the first missing one, so
        // only one prompt is shown per call; a key present but mapped to null counts as missing.
        if (param["edu_school_id"] == null) {
            view()?.showMessage("请选择学校")
            return
        }
        if (param["subject_id"] == null) {
            view()?.showMessage("请选择科目")
            return
        }
        if (param["grade_id"] == null) {
            view()?.showMessage("请选择年级")
            return
        }
        HttpProxy.getProxy()?.get(
            HttpUrl.URL_STUDENT_REPORT_WEAK_LIST,param,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    if (result != null) {
                        // A response without "list" ends here without calling the view at all.
                        if (!result.has("list")) return
                        val weakListJson = result.getJSONArray("list")
                        // Elements are read as CheckPointDataBean through WeakListType and
                        // delivered to the child list view, not the list view used by the lookup
                        // loads.
                        val weakList: ArrayList<CheckPointDataBean> =
                            Gson().fromJson(weakListJson.toString(), WeakListType().type)
                        (view() as WeakAnalysisContract.WeakAnalysisChildListView?)?.getWeakList(weakList)
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(if (msg.isNullOrEmpty()) "获取弱点数据失败" else msg)
                }
            }, WeakJsonTypeRef().type, view()?.getLifeCycycle()
        )
    }

}

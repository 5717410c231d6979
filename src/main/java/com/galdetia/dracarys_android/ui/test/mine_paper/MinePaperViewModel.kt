/*
 * Loads the current user's papers and the subject and grade lists used to filter them, publishing
 * each result or error through LiveData for an observing screen. getPaperList merges its arguments
 * into queryParam, which persists between calls. Every request goes through HttpProxy with a
 * lifecycle, and every success parses the response's "list" array with Gson. The subject and grade
 * calls publish names beside beans so a picker can map a chosen index back to its bean.
 */
package com.galdetia.dracarys_android.ui.test.mine_paper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperResultBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONArray
import org.json.JSONObject

class MinePaperViewModel : ViewModel() {
    /**
     * Shared by all three requests; a failure without a message posts an empty string.
     */
    var errorMsg = MutableLiveData<String>()
    var resultList = MutableLiveData<ArrayList<PaperResultBean>>()
    var subjectList = MutableLiveData<ArrayList<Any>>()
    var classList = MutableLiveData<ArrayList<Any>>()
    /**
     * Lives as long as the ViewModel, so a filter passed once stays in later requests until passed
     * as -1; sort is never removed.
     */
    var queryParam = hashMapOf<String, Any>()

    fun getPaperList(
        lifecycle: Lifecycle,
        subject_id: Int? = null,
        grade_id: Int? = null,
        judge_status: Int? = null,
        sort: String? = null,
    ) {
        // With no logged-in user the request still goes out, with user_id as an empty string.
        val user_id = UserManager.getInstance().user?.id ?: ""
        //grade_id年级id   subject_id科目id     judge_status状态 0未提交1未批改2正在批改3已出成绩  sort排序
        if (subject_id != null) queryParam["subject_id"] = subject_id //科目id
        if (grade_id != null) queryParam["grade_id"] = grade_id//年级id
        if (judge_status != null) queryParam["judge_status"] = judge_status //状态 0未提交1未批改2正在批改3已出成绩
        if (sort != null) queryParam["sort"] = sort //排序
        // -1 means all: the value was just stored above, so the key is present and gets removed.
        // Example: after subject_id = 3, a call with grade_id = 2 sends both; a later subject_id =
        // -1 leaves grade_id 2 alone.
        if (grade_id != null && grade_id == -1 && queryParam.containsKey("grade_id"))
            queryParam.remove("grade_id")
        if (subject_id != null && subject_id == -1 && queryParam.containsKey("subject_id"))
            queryParam.remove("subject_id")
        if (judge_status != null && judge_status == -1 && queryParam.containsKey("judge_status"))
            queryParam.remove("judge_status")
        queryParam["user_id"] = user_id //用户id
        HttpProxy.getProxy()?.get(HttpUrl.URL_MINE_PAPER, queryParam,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // A null result falls back to an empty array and so an empty list; a result
                    // without "list" makes getJSONArray throw JSONException.
                    val jsonArray = result?.getJSONArray("list") ?: JSONArray()
                    val list = Gson().fromJson<ArrayList<PaperResultBean>>(
                        jsonArray.toString(),
                        object : TypeToken<ArrayList<PaperResultBean>>() {}.type
                    )
                    resultList.value = list
                }

                override fun onFail(msg: String?) {
                    errorMsg.value = msg ?: ""
                }
            }, object : TypeReference<JSONObject>() {}.type, lifecycle)
    }


    fun getRollsSubjects(lifecycle: Lifecycle) {
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_SUBJECT_LIST,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    val jsonArray = result?.getJSONArray("list") ?: JSONArray()
                    val list = Gson().fromJson<ArrayList<PaperSubjectBean>>(
                        jsonArray.toString(),
                        object : TypeToken<ArrayList<PaperSubjectBean>>() {}.type
                    )
                    val nameList = arrayListOf<String>()
                    list.forEach {
                        nameList.add(it.subject_name ?: "")
                    }
                    // Index 0 holds the names and index 1 the beans in the same order; a null name
                    // becomes an empty string so indexes stay aligned.
                    subjectList.value = arrayListOf(nameList, list)
                }

                override fun onFail(msg: String?) {
                    errorMsg.value = msg ?: ""
                }
            }, object : TypeReference<JSONObject>() {}.type, lifecycle)
    }

    fun getRollsClasses(lifecycle: Lifecycle) {
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_GRADE_LIST,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    val jsonArray = result?.getJSONArray("list") ?: JSONArray()
                    val list = Gson().fromJson<ArrayList<PaperClassesBean>>(
                        jsonArray.toString(),
                        object : TypeToken<ArrayList<PaperClassesBean>>() {}.type
                    )
                    val nameList = arrayListOf<String>()
                    list.forEach {
                        nameList.add(it.grade_name ?: "")
                    }
                    // Same two-part shape as subjectList, with grade names and PaperClassesBean
                    // items.
                    classList.value = arrayListOf(nameList, list)
                }

                override fun onFail(msg: String?) {
                    errorMsg.value = msg ?: ""
                }
            }, object : TypeReference<JSONObject>() {}.type, lifecycle)
    }


}

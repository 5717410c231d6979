/*
 * Loads a paged list of questions in either wrong-answer or collection mode over HTTP, along with
 * the subject and grade options used as filters, and publishes each result through LiveData.
 * getCollectionsList keeps the page number and the accumulated question list across calls. A
 * refresh resets both, while a load-more request advances the page and rolls it back if the page
 * comes back empty or fails. The subject and grade loaders each publish a two-element list holding
 * the names and the parsed beans.
 */
package com.galdetia.dracarys_android.ui.test.quest_collects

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
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

/**
 * @desc 收藏与错题的viewModel
 */
class CollectionsListViewModel : ViewModel() {
    var errorMsg = MutableLiveData<String>()
    var subjectList = MutableLiveData<ArrayList<Any>>()
    var classList = MutableLiveData<ArrayList<Any>>()
    var resultList = MutableLiveData<ArrayList<QuestionData>>()
    var dataLoadFinish = MutableLiveData<Boolean>()
    /**
     * Shared across calls, so a subject, grade or sort filter stays in effect for later requests
     * until the caller passes -1 for subject or grade.
     */
    var queryParam = hashMapOf<String, Any>()
    private var pageNum = 1
    private var pageLimit = 10
    private var questList = arrayListOf<QuestionData>()

    /**
     * @desc 获取收藏与错题列表
     * @param type   0-错题集  1-收藏
     */
    fun getCollectionsList(
        type: Int, lifecycle: Lifecycle,
        subject_id: Int? = null, grade_id: Int? = null, sort: String? = null,
        isRefresh: Boolean
    ) {
        // Example: after pages 1 and 2 are loaded, pageNum is 2, so a load-more request asks for
        // page 3, while a refresh asks for page 1 again.
        if (isRefresh) {
            pageNum = 1
            questList.clear()
        } else {
            pageNum++
        }
        queryParam["page"] = pageNum
        queryParam["limit"] = pageLimit
        val user_id = UserManager.getInstance().user?.id ?: ""
        subject_id?.let {
            queryParam["subject_id"] = it
        }
        grade_id?.let {
            queryParam["grade_id"] = it
        }
        sort?.let {
            queryParam["sort"] = it
        }
        // A value of -1 means no filter. It was just stored above, so it is removed here and the
        // server never receives -1.
        if (subject_id != null && subject_id == -1) {
            if (queryParam.containsKey("subject_id")) {
                queryParam.remove("subject_id")
            }
        }
        if (grade_id != null && grade_id == -1) {
            if (queryParam.containsKey("grade_id")) {
                queryParam.remove("grade_id")
            }
        }
        queryParam["user_id"] = user_id
        // Only TYPE_WRONG selects the error-list URL; every other type value uses the collections
        // URL.
        val url = if (CollectionsListActivity.TYPE_WRONG == type) HttpUrl.URL_ERROR_LIST else HttpUrl.URL_COLLECTIONS_LIST

        HttpProxy.proxy?.get(url, queryParam, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                // Carries whether this was a refresh rather than a success flag, so the observer
                // knows which loading indicator to stop.
                dataLoadFinish.value = isRefresh
                // A null result gives an empty array. The "list" key is read with org.json
                // getJSONArray, which throws if the key is missing.
                val arr = result?.getJSONArray("list") ?: JSONArray()
                val temp = Gson().fromJson<ArrayList<QuestionData>>(
                    arr.toString(), object : TypeToken<ArrayList<QuestionData>>() {}.type
                )
                // An empty load-more page undoes the increment. For example, if page 3 returns
                // nothing, pageNum drops back to 2, and the next load-more asks for page 3 again.
                if (!isRefresh) {
                    if (temp.isNullOrEmpty()) {// 加载更多
                        pageNum--
                    }
                }
                questList.addAll(temp ?: arrayListOf())
                // Always posts the same questList instance, which holds every page loaded since
                // the last refresh.
                resultList.value = questList
            }

            override fun onFail(msg: String?) {
                dataLoadFinish.value = isRefresh
                // A failed load-more rolls the page back like an empty one; a failed refresh keeps
                // the cleared list.
                if (!isRefresh) {// 加载更多
                    pageNum--
                }
                errorMsg.value = msg ?: ""
            }
        }, object : TypeReference<JSONObject>() {}.type, lifecycle)
    }

    fun getRollsSubjects(lifecycle: Lifecycle) {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_SUBJECT_LIST, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                val arr = result?.getJSONArray("list") ?: JSONArray()
                val temp = Gson().fromJson<ArrayList<PaperSubjectBean>>(
                    arr.toString(), object : TypeToken<ArrayList<PaperSubjectBean>>() {}.type
                )
                val resultList = arrayListOf<String>()
                for (item in temp) {
                    resultList.add(item.subject_name ?: "")
                }
                // Index 0 holds the display names and index 1 holds the beans, in the same order,
                // so a name's position identifies its bean.
                subjectList.value = arrayListOf<Any>(resultList, temp)
            }

            override fun onFail(msg: String?) {
                errorMsg.value = msg ?: ""
            }
        }, object : TypeReference<JSONObject>() {}.type, lifecycle = lifecycle)
    }

    fun getRollsClasses(lifecycle: Lifecycle) {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_GRADE_LIST, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                val arr = result?.getJSONArray("list") ?: JSONArray()
                val temp = Gson().fromJson<ArrayList<PaperClassesBean>>(
                    arr.toString(), object : TypeToken<ArrayList<PaperClassesBean>>() {}.type
                )
                val resultList = arrayListOf<String>()
                for (item in temp) {
                    resultList.add(item.grade_name ?: "")
                }
                // Same layout as subjectList: grade names at index 0 and the matching
                // PaperClassesBean list at index 1.
                classList.value = arrayListOf<Any>(resultList, temp)
            }

            override fun onFail(msg: String?) {
                errorMsg.value = msg ?: ""
            }
        }, object : TypeReference<JSONObject>() {}.type, lifecycle = lifecycle)
    }
}

/*
 * Fetches a teacher's subjects and a paged list of papers to correct, turning the "list" array of
 * each JSON reply into beans with Gson and handing them to the attached view. The subject reply
 * reaches the view twice, as beans and as a parallel list of names. Papers pile up in
 * correctPaperList across calls. pageNum is shared between each request and its callbacks, so a
 * second load started before the first answers changes the page the first one later undoes.
 */
package com.galdetia.dracarys_android.ui.teach.correct.correct_list

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.TeachCorrectListBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

class TeachCorrectListPresenter: BasePresenter<TeachCorrectListContract.ICorrectPaperList>() {

    /**
     * The page last asked for. It stays at that value after a successful load, so the next
     * load-more asks for the page after it.
     */
    var pageNum = 1
    /**
     * Sent as "limit" with every request.
     */
    var pageLimit = 10
    /**
     * The same list instance goes to the view on every success, so the view sees appended pages
     * rather than a fresh list.
     */
    var correctPaperList = arrayListOf<TeachCorrectListBean>()

    fun loadSubjects() {
        HttpProxy.proxy?.getNoParams(
            HttpUrl.URL_PAPER_SUBJECT_TEACHER, object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // A null result falls back to an empty array, so the view is still called,
                    // with two empty lists.
                    val listJson = result?.getJSONArray("list") ?: JSONArray()
                    val list =
                        Gson().fromJson<ArrayList<TeachSubjectBean>>(
                            listJson.toString(),
                            object :
                                TypeToken<java.util.ArrayList<TeachSubjectBean>>() {}.type
                        )
                    // Names line up with list by index. Three beans always give three strings.
                    val array = arrayListOf<String>()
                    list.forEach {
                        // A null subject_name becomes an empty string so that the positions still
                        // match.
                        array.add(it.subject_name ?: "")
                    }

                    (view() as TeachCorrectListContract.CorrectPaperListView?)?.getSubjectsList(list, array)

                }

                override fun onFail(msg: String?) {
                    // A null message is shown as an empty string.
                    view()?.showMessage(msg.orEmpty())
                }
            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
        )
    }

    /**
     * Refresh goes back to page 1 and, once it answers, clears what is stored. Otherwise pageNum
     * moves forward before the request and moves back on failure or on an empty page, so the next
     * call asks for the same page again.
     */
    fun loadCorrectList(isRefresh: Boolean, subject_id: String) {
        if (isRefresh) {
            pageNum = 1
        } else {
            // Example: after page 3 has loaded, this asks for page 4. If page 4 comes back empty,
            // pageNum returns to 3.
            pageNum++
        }
        HttpProxy.proxy?.get(
            HttpUrl.URL_CORRECT_SHEET_LIST, hashMapOf<String, Any>(
                "subject_id" to subject_id,
                "page" to pageNum,
                "limit" to pageLimit
            ), object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    result?.let {
                        (view() as TeachCorrectListContract.CorrectPaperListChildView?)?.abortRefreshAnim(isRefresh)
                        // getJSONArray throws if the reply has no "list" key.
                        val listArray = it.getJSONArray("list")
                        val list =
                            Gson().fromJson<ArrayList<TeachCorrectListBean>>(
                                listArray.toString(),
                                object :
                                    TypeToken<java.util.ArrayList<TeachCorrectListBean>>() {}.type
                            )
                        // Only load-more treats an empty page as the end. An empty refresh falls
                        // through, clears the stored papers and hands the view an empty list.
                        if (!isRefresh && (list == null || list.isEmpty())) {
                            pageNum--
                            view()?.showMessage("到底部了，亲!")
                            return
                        }
                        // Clearing waits for the reply, so the old items stay in place while a
                        // refresh is in flight.
                        if (isRefresh) correctPaperList.clear()
                        // If Gson yields null, nothing is added, but the view is still handed the
                        // list.
                        correctPaperList.addAll(list ?: arrayListOf())
                        (view() as TeachCorrectListContract.CorrectPaperListChildView?)?.getCorrectPaperList(correctPaperList)
                    }
                }

                override fun onFail(msg: String?) {
                    // A refresh already set pageNum to 1, so there is nothing to undo.
                    if (!isRefresh) {
                        pageNum--
                    }
                    (view() as TeachCorrectListContract.CorrectPaperListChildView?)?.abortRefreshAnim(isRefresh)
                    view()?.showMessage(msg.orEmpty())
                }
            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
        )
    }

}

/*
 * Fetches course categories, a paged course list and the viewing history over HTTP, parses each
 * JSON reply with Gson into bean lists, and passes the result to the attached view cast to the
 * matching CourseViewContract sub-interface. getCourseList keeps paging state in pageNum and
 * collects every page fetched since the last refresh in courseList. A refresh should come first,
 * because a first call with isRefresh false would request page 2. deleteHistory re-fetches the
 * history once a delete succeeds, and every failure goes to showMessage.
 */
package com.galdetia.dracarys_android.ui.course

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.bean.CourseCategoryBean
import com.galdetia.dracarys_android.bean.HistoryCourseBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

class CoursePresenter : BasePresenter<CourseViewContract.ICourse>() {
    /**
     * Number of the last page requested: set back to 1 on refresh, raised before a load-more, and
     * lowered again if that page comes back empty or fails.
     */
    var pageNum = 1
    var pageLimit = 10
    /**
     * All courses fetched since the last refresh, in page order; the whole list, not just the new
     * page, is handed to the view each time.
     */
    var courseList = ArrayList<CourseBean>()
    fun loadCourseCategory() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_COURSE_CATEGORY, object : CallBackImp<JSONArray>() {
            override fun onSuccess(result: JSONArray?) {
                val list = Gson().fromJson<ArrayList<CourseCategoryBean>>(
                    result?.toString(),
                    object : TypeToken<ArrayList<CourseCategoryBean>>() {}.type
                )
                // Throws ClassCastException if the attached view is not a CourseView.
                view()?.apply {
                    (this as CourseViewContract.CourseView).getCategoryListResult(list)
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONArray>() {}.type, view()?.lifeCycycle)

    }

    /**
     * A null title is sent as an empty string; isRefresh true starts again from page 1 with an
     * empty list.
     */
    fun getCourseList(category_id: Int, title: String? = "", isRefresh: Boolean) {
        if (isRefresh) {
            pageNum = 1
            courseList.clear()
        } else {
            // Example: after page 1 is loaded, a load-more sets pageNum to 2 before the request is
            // sent.
            pageNum++
        }
        HttpProxy.proxy?.get(HttpUrl.URL_COURSE_LIST,
            hashMapOf(
                "course_category" to category_id,
                "title" to (title ?: ""),
                "page" to pageNum,
                "limit" to pageLimit
            ),
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // The refresh or load-more animation is stopped before the reply is parsed.
                    view()?.apply {
                        (this as CourseViewContract.CourseListView).abortRefreshAnim(
                            isRefresh
                        )
                    }
                    val list = Gson().fromJson<ArrayList<CourseBean>>(
                        result?.getJSONArray("list").toString(),
                        object : TypeToken<ArrayList<CourseBean>>() {}.type
                    )
                    // A null parse result adds nothing.
                    courseList.addAll(list ?: ArrayList<CourseBean>())

                    // no more data: stay on the previous page
                    if (!isRefresh) {
                        // Example: if page 3 comes back empty, pageNum drops back to 2, so the
                        // next load-more asks for page 3 again.
                        if (null == list || list.isEmpty()) {
                            pageNum--
                        }
                    }

                    view()?.apply {
                        (this as CourseViewContract.CourseListView).getCourseListResult(courseList)
                    }
                }

                override fun onFail(msg: String?) {
                    // Undoes the increment so a retry asks for the same page; a failed refresh
                    // leaves pageNum at 1 with courseList already cleared.
                    if (!isRefresh) {
                        pageNum--
                    }
                    view()?.apply {
                        (this as CourseViewContract.CourseListView).abortRefreshAnim(
                            isRefresh
                        )
                    }
                    view()?.showMessage(msg ?: "")
                }
            },
            object : TypeReference<JSONObject>() {}.type,
            view()?.lifeCycycle
        )
    }


    fun loadCourseHistory() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_COURSE_HISTORY,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    val list = Gson().fromJson<ArrayList<HistoryCourseBean>>(
                        result?.getJSONArray("list").toString(),
                        object : TypeToken<ArrayList<HistoryCourseBean>>() {}.type
                    )
                    view()?.apply {
                        (this as CourseViewContract.CourseHistoryView).getHistoryResult(list)
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            },
            object : TypeReference<JSONObject>() {}.type,
            view()?.lifeCycycle)
    }

    /**
     * All ids are posted under one "id" key; on success loadCourseHistory runs again, so the view
     * gets the updated history.
     */
    fun deleteHistory(ids: ArrayList<Int>) {
        if (ids.isEmpty()) {
            return
        }
        HttpProxy.proxy?.post(HttpUrl.URL_DELETE_COURSE_HISTORY,
            hashMapOf("id" to ids),
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    loadCourseHistory()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            },
            object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
}

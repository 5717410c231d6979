/*
 * Sends the course detail screen's network requests through HttpProxy and passes each parsed
 * result to the attached view. Every request passes the view's lifecycle and a JSONObject
 * TypeReference. On success the presenter casts view() to the contract interface that owns the
 * callback, so the view must implement DetailView for the detail, favourite and order calls and
 * OtherView for the other-courses call. Failures are shown through showMessage, and if
 * HttpProxy.proxy is null nothing is sent.
 */
package com.galdetia.dracarys_android.ui.course.detail

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.bean.CourseDetailBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONObject

/**
 *  desc: 课程详情下的逻辑实现
 */
class CourseDetailPresenter : BasePresenter<CourseDetailContract.IDetail>() {

    /**
     * 获取课程详情
     */
    fun loadCourseDetail(id: Int) {
        // The view is looked up when the request is built and again when a callback fires, so a
        // view that is detached in between receives nothing.
        HttpProxy.proxy?.run {
            this.get(
                url = HttpUrl.URL_COURSE_DETAIL,
                params = hashMapOf("id" to id),
                callback = object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // Gson maps the whole response object onto CourseDetailBean, and apply
                        // makes the parsed bean the receiver `this` inside the block.
                        Gson().fromJson(
                            result.toString(),
                            CourseDetailBean::class.java
                        ).apply {
                            view()?.let { (it as CourseDetailContract.DetailView).getCourseDetail(this) }
                        }
                    }

                    override fun onFail(msg: String?) {
                        // A null failure message is shown as an empty string.
                        view()?.showMessage(msg?:"")
                    }
                },
                type = object : TypeReference<JSONObject>() {}.type,
                lifecycle = this@CourseDetailPresenter.view()?.lifeCycycle,
            )
        }
    }

    /**
     * 获取当前分类下其他课程
     */
    fun loadOtherCourse(course_category: Int) {
        HttpProxy.proxy?.run {
            this.get(
                url = HttpUrl.URL_COURSE_OTHER,
                params = hashMapOf("course_category" to course_category),
                callback = object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // Only the response's list array is parsed into CourseBean items, using a
                        // TypeToken so that Gson keeps the generic element type.
                        Gson().fromJson<ArrayList<CourseBean>>(
                            result?.getJSONArray("list").toString(),
                            object : TypeToken<ArrayList<CourseBean>>() {}.type
                        ).apply {
                            view()?.let { (it as CourseDetailContract.OtherView).getOtherCourse(this) }
                        }

                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg?:"")
                    }
                },
                type = object : TypeReference<JSONObject>() {}.type,
                lifecycle = this@CourseDetailPresenter.view()?.lifeCycycle,
            )
        }
    }

    /**
     * 收藏课程
     */
    fun collectionCourse(id: Int) {
        HttpProxy.proxy?.run {
            // Favouriting is sent as a POST carrying the course id, and the col_id in the reply
            // sets the new state.
            this.post(
                url = HttpUrl.URL_COLLECTION_COURSE,
                params = hashMapOf("id" to id),
                callback = object : CallBackImp<JSONObject>() {
                    // The course counts as favourited only when col_id is neither empty nor the
                    // text "null". For example, a col_id of 12 gives true, while a JSON null,
                    // which JSONObject.getString turns into "null", gives false.
                    override fun onSuccess(result: JSONObject?) {
                        //col_id判断收藏状态
                        view()?.let {
                            (it as CourseDetailContract.DetailView).collectionCourse(
                                !result?.getString("col_id").isNullOrEmpty() && !TextUtils.equals(
                                    "null",
                                    result?.getString("col_id")
                                )
                            )
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg?:"")
                    }
                },
                type = object : TypeReference<JSONObject>() {}.type,
                lifecycle = this@CourseDetailPresenter.view()?.lifeCycycle,
            )
        }
    }
    /**
     * 下单课程
     */
    fun orderCourse(course_id: Int) {
        HttpProxy.proxy?.run {
            this.post(
                url = HttpUrl.URL_COURSE_ORDER,
                params = hashMapOf("course_id" to course_id),
                callback = object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // The response body is not read, so any successful reply counts as a
                        // placed order.
                        view()?.let { (it as CourseDetailContract.DetailView).orderSuccess() }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg?:"")
                    }
                },
                type = object : TypeReference<JSONObject>() {}.type,
                lifecycle = this@CourseDetailPresenter.view()?.lifeCycycle,
            )
        }
    }


    /**
     * 统计点击课程记录
     */
    fun statisticCourseRecord(id: Int?) {
        // A null id skips the request entirely.
        if (id==null) return
        HttpProxy.proxy?.run {
            this.post(
                url = HttpUrl.URL_STATISTIC_COURSE_RECORD,
                params = hashMapOf("id" to id),
                callback = object : CallBackImp<JSONObject>() {
                    // Both callbacks are empty, so this record request never reaches the view.
                    override fun onSuccess(result: JSONObject?) {
                    }

                    override fun onFail(msg: String?) {
                    }
                },
                type = object : TypeReference<JSONObject>() {}.type,
                lifecycle = this@CourseDetailPresenter.view()?.lifeCycycle,
            )

        }
    }

}

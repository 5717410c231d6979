/*
 * Fetches the collected courses or news from fixed endpoints, parses each JSONArray reply into a
 * bean list with Gson and passes it to the attached view. Each success path casts view() to the
 * course or news view, so a caller should run the load that matches the view it attached. Failures
 * go to showMessage, and the request is bound to the view's lifeCycycle.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.bean.NewsInfoBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray

class CollectionPresenter : BasePresenter<CollectionContract.IConllection>() {

    fun loadCourseCollection() {
        HttpProxy.getProxy()?.getNoParams(
            url = HttpUrl.URL_COL_COURSE,
            callBack = object : CallBackImp<JSONArray>() {
                override fun onSuccess(result: JSONArray?) {
                    // The view can detach while the request is in flight, so the result is dropped
                    // when view() is null.
                    if (view() != null) {
                        // The reply is turned back into JSON text and read through a TypeToken so
                        // Gson keeps CourseBean as the element type.
                        val list: ArrayList<CourseBean> = Gson().fromJson(result.toString(),
                            object : TypeToken<ArrayList<CourseBean>>(){}.type)
                        (view() as CollectionContract.CourseCollectionView).getCourseList(list)
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }

            },
            type = object : TypeReference<JSONArray>() {}.type,
            lifecycle = view()?.lifeCycycle
        )
    }

    fun loadNewsCollection() {
        HttpProxy.getProxy()?.getNoParams(
            url = HttpUrl.URL_COL_NEWS,
            callBack = object : CallBackImp<JSONArray>() {
                override fun onSuccess(result: JSONArray?) {
                    if (view() != null) {
                        val list: ArrayList<NewsInfoBean> = Gson().fromJson(result.toString(),
                            object : TypeToken<ArrayList<NewsInfoBean>>(){}.type)
                        (view() as CollectionContract.NewsCollectionView).getNewsList(list)
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            },
            type = object : TypeReference<JSONArray>() {}.type,
            lifecycle = view()?.lifeCycycle
        )
    }

}

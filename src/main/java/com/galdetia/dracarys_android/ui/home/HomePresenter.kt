/*
 * Builds the home banner list locally and fetches news through HttpProxy, passing the results to
 * the attached HomeView. loadBanner reads the saved login way from IoUtils and adds the test
 * banner first, only for students. getNewsCategory fetches the categories and then calls
 * getNewsList for the first one. getNewsList parses the "list" array and hands it to the view
 * together with the category title. Failed requests are reported through showMessage, and each
 * request is passed view()?.lifeCycycle.
 */
package com.galdetia.dracarys_android.ui.home

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.widget.banner.BannerBean
import com.galdetia.commonlib.widget.banner.BannerType
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.bean.NewsCategoryBean
import com.galdetia.dracarys_android.bean.NewsInfoBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class HomePresenter : BasePresenter<HomeView>() {
    fun loadBanner() {
        // The saved login way may be absent; a null value means the test banner is skipped.
        var loginWay: LoginWayItemBean? = IoUtils.getInstance().getParcelable(
            IoUtils.KEY_LOGIN_WAY,
            LoginWayItemBean::class.java
        )
        // The order of adding is the display order: students get four banners starting with the
        // test one, and everyone else gets three.
        var list = arrayListOf<BannerBean>()
        // The test banner is only offered to students
        if (LoginWayType.STUDENT == loginWay?.loginType) {
            list.add(BannerBean(BannerType.BANNER_TEST, R.mipmap.banner_test))
        }
        list.add(BannerBean(BannerType.BANNER_FORM, R.mipmap.banner_form))
        list.add(BannerBean(BannerType.BANNER_ZHONG, R.mipmap.banner_zhong))
        list.add(BannerBean(BannerType.BANNER_YE, R.mipmap.banner_ye))
        // If no view is attached, the list is dropped.
        view()?.showBannerList(list)
    }

    fun getNewsCategory() {
        HttpProxy.getProxy()?.getNoParams(
            HttpUrl.URL_NEWS_CATEGORY,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // The "list" array is turned back into a string and parsed by Gson; the
                    // TypeToken keeps the element type, NewsCategoryBean.
                    var list = Gson().fromJson<ArrayList<NewsCategoryBean>>(
                        result?.getJSONArray("list").toString(),
                        object : TypeToken<ArrayList<NewsCategoryBean>>() {}.type
                    )
                    // Load the news of the first category
                    if (null != list && list.isNotEmpty() && view() != null) {
                        // Only the first category's id and title are used, and the title is passed
                        // on to the view with its news.
                        getNewsList(list[0].category_id, list[0].category_title)
                    }
                }

                override fun onFail(msg: String?) {
                    // A null message is shown as an empty string.
                    view()?.showMessage(msg ?: "")
                }
            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
        )
    }

    fun getNewsList(category_id: Int, category_name: String) {
        // category_id is the only request parameter.
        var params: HashMap<String, Any> = hashMapOf()
        params.put("category_id", category_id)
        HttpProxy.getProxy()?.get(
            HttpUrl.URL_NEWS_LIST,
            params,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    var list = Gson().fromJson<ArrayList<NewsInfoBean>>(
                        result?.getJSONArray("list").toString(),
                        object : TypeToken<ArrayList<NewsInfoBean>>() {}.type
                    )
                    // A null parse result is replaced by an empty list, so the view never receives
                    // null.
                    view()?.getNewsList(category_name, list ?: arrayListOf())
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
        )
    }

}

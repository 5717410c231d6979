/*
 * Callbacks that HomePresenter uses to push home content: the banner list, and a category title
 * with its news.
 */
package com.galdetia.dracarys_android.ui.home

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.commonlib.widget.banner.BannerBean
import com.galdetia.dracarys_android.bean.NewsInfoBean

interface HomeView : IBaseView {
    fun showBannerList(list: ArrayList<BannerBean>)
    fun getNewsList(title: String, list: ArrayList<NewsInfoBean>)
}

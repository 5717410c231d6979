/*
 * Declares the callbacks a presenter reports to on the category screen, the news list and the
 * detail screen. The three screen views reach IBaseView through IInfoView, and only the list view
 * also mixes in IRefreshView.
 */
package com.galdetia.dracarys_android.ui.information

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.NewsCategoryBean
import com.galdetia.dracarys_android.bean.NewsInfoBean

class InformationContract{

    interface InfoMainView : IInfoView {
        fun getNewsCategoryResult(list: ArrayList<NewsCategoryBean>)
    }

    interface InfoListView : IInfoView, IRefreshView {
        fun getNewsInfoListResult(list: ArrayList<NewsInfoBean>)
    }

    interface InfoDetailView : IInfoView {
        fun getNewsDeatilResult(bean: NewsInfoBean)
        fun doLikesSuccess()
        fun doCollectionSuccess()
    }

    interface IInfoView : IBaseView

    interface IRefreshView {
        fun abortRefreshAnim(isRefresh: Boolean)
    }

}

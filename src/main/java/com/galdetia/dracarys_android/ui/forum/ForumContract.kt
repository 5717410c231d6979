/*
 * Declares the callbacks that forum presenters call on their views. Small capability interfaces
 * for posting, liking, loading categories and ending refresh are combined into one view interface
 * per screen.
 */
package com.galdetia.dracarys_android.ui.forum

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.ForumBean
import com.galdetia.dracarys_android.bean.ForumCategoryBean
import com.galdetia.dracarys_android.bean.ForumDetailBean

interface ForumContract {
    interface IForum : IBaseView

    interface IPostView {
        fun postForumSuccess()
    }

    interface ILikesView {
        fun doLikesSuccess()
    }

    interface ICategoryView {
        fun getForumCatogryList(strList: ArrayList<String>, list: ArrayList<ForumCategoryBean>)
    }

    interface IRefreshView {
        fun abortRefreshAnim(isRefresh: Boolean)
    }

    /**
     * Gets the likes and refresh callbacks through ForumListView, restates getForumList and adds
     * subscribeSuccess with a single boolean.
     */
    interface ForumHomePage : ForumListView {
        override fun getForumList(list: ArrayList<ForumBean>)
        fun subscribeSuccess(isSubscribe :Boolean)

    }

    interface ForumDetailView : IForum, IPostView, ILikesView {
        fun getForumDetail(bean: ForumDetailBean)
    }

    interface ForumListView : IForum, ILikesView, IRefreshView {
        fun getForumList(list: ArrayList<ForumBean>)
    }

    interface ForumView : IForum , ICategoryView

    interface ForumPostView : IForum , ICategoryView , IPostView
}

/*
 * Declares the view callbacks CoursePresenter calls. ICourse is the base type the presenter is
 * bound to, and each sub-interface serves one request (categories, paged list with refresh
 * animation, history); the presenter casts its view to whichever sub-interface that request needs.
 */
package com.galdetia.dracarys_android.ui.course

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.bean.CourseCategoryBean
import com.galdetia.dracarys_android.bean.HistoryCourseBean

interface CourseViewContract : IBaseView {
    interface IRefreshView {
        fun abortRefreshAnim(isRefresh: Boolean)
    }

    interface ICourse : IBaseView

    interface CourseView : ICourse {
        fun getCategoryListResult(list: ArrayList<CourseCategoryBean>)
    }

    interface CourseListView : ICourse, IRefreshView {
        fun getCourseListResult(list: ArrayList<CourseBean>)
    }

    interface CourseHistoryView : ICourse {
        fun getHistoryResult(list: ArrayList<HistoryCourseBean>)
    }
}

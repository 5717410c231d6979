/*
 * Declares the callbacks that the course detail presenter calls: each part of the screen extends
 * IDetail, and the presenter casts its view to DetailView or OtherView first.
 */
package com.galdetia.dracarys_android.ui.course.detail

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.bean.CourseDetailBean

/**
 *  desc: 详情页面接口
 */
interface CourseDetailContract {
    interface IDetail : IBaseView
    interface DetailView : IDetail {
        fun getCourseDetail(bean: CourseDetailBean)
        fun collectionCourse(isCollection: Boolean)
        fun orderSuccess()
    }

    interface OtherView : IDetail {
        fun getOtherCourse(list: ArrayList<CourseBean>)
    }

    /**
     * Declares no callbacks of its own, so a directory view gets only what IDetail supplies.
     */
    interface DirectoryView : IDetail {}

}

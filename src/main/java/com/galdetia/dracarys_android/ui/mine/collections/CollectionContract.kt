/*
 * Declares the view callbacks for the collection screens: a shared IConllection base on IBaseView,
 * and course and news views that each receive a parsed bean list.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.bean.NewsInfoBean

interface CollectionContract {
    interface IConllection : IBaseView {

    }

    interface CourseCollectionView : IConllection {
        fun getCourseList(list: ArrayList<CourseBean>)
    }

    interface NewsCollectionView : IConllection {
        fun getNewsList(list: ArrayList<NewsInfoBean>)
    }
}

/*
 * Declares the view callbacks the correction-list presenter calls: subjects with tab titles for
 * the pager, and paper lists plus a loading-done signal for each page.
 */
package com.galdetia.dracarys_android.ui.teach.correct.correct_list

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.TeachCorrectListBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean

interface TeachCorrectListContract: IBaseView {
    /** 批改列表好父类View*/
    interface ICorrectPaperList: IBaseView
    /** 批改列表Fragment View */
    interface CorrectPaperListView: ICorrectPaperList {
        fun getSubjectsList(list: ArrayList<TeachSubjectBean>, strList: ArrayList<String>)
    }

    /** 批改列表中子View */
    interface CorrectPaperListChildView: ICorrectPaperList {
        fun getCorrectPaperList(list: ArrayList<TeachCorrectListBean>)
        fun abortRefreshAnim(isRefresh: Boolean)
    }
}

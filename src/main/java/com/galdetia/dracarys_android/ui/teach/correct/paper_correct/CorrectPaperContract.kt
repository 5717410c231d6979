/*
 * Declares the view callbacks for the paper-correction screen. A parent view receives subjects,
 * their display strings and grades. A child view receives the records together with the user
 * context that the adapter needs, is told when refreshing ends, and is notified when a status edit
 * succeeds.
 */
package com.galdetia.dracarys_android.ui.teach.correct.paper_correct

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.TeachCorrectPaperBean
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean

interface CorrectPaperContract {
    interface ICorrectPaper : IBaseView

    interface CorrectPaperView : ICorrectPaper {
        /**
         * Delivers subjects, their display strings and the grade list.
         */
        fun getSubjectsList(
            list: ArrayList<TeachSubjectBean>,
            strList: ArrayList<String>,
            gradeList: ArrayList<TeachGradeBean>
        )
    }

    /**
     * Both views extend ICorrectPaper, so they share the IBaseView contract.
     */
    interface CorrectPaperChildView : ICorrectPaper {
        /**
         * Supplies the values that CorrectPaperAdapter.updateData takes.
         */
        fun getCorrectPaperList(
            edu_user_id: String?,
            isEduAdmin: Boolean?,
            list: ArrayList<TeachCorrectPaperBean>
        )
        fun abortRefreshAnim(isRefresh: Boolean)
        fun editStatusSuccess()
    }
}

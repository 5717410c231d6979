/*
 * Declares the view callbacks for weak-point analysis. A parent view receives subject, school and
 * grade options, each as a bean list paired with a list of strings. A child view receives the
 * checkpoint list. Both extend IWeakAnalysisView, which is the view type the fragment's presenter
 * base takes.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.CheckPointDataBean
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachSchoolBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean

interface WeakAnalysisContract {

    interface IWeakAnalysisView : IBaseView

    interface WeakAnalysisListView : IWeakAnalysisView {
        fun getSubjectsList(subjectList: ArrayList<TeachSubjectBean>, subjectStrList: ArrayList<String>)
        fun getSchooLList(schoolList: ArrayList<TeachSchoolBean>, schoolStrList: ArrayList<String>)
        fun getGradeList(gradeList: ArrayList<TeachGradeBean>, gradeStrList: ArrayList<String>)
    }

    interface WeakAnalysisChildListView : IWeakAnalysisView {
        fun getWeakList(list: ArrayList<CheckPointDataBean>)
    }
}

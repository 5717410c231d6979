package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.subject_detail

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailBean
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailStuInfo

interface SubjectDetailView:IBaseView {
    /**
     * dataMap maps each subject name to that subject's entries. Each key becomes one tab.
     */
    fun showData(userData:StatisticSubjectDetailStuInfo,dataMap:HashMap<String,ArrayList<StatisticSubjectDetailBean>>)
}

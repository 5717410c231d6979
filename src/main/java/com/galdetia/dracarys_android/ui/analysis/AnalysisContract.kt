/*
 * Declares the callbacks that AnalysisPresenter delivers results through, one interface per
 * screen. Both extend IAnalysis, so one presenter typed on IAnalysis serves either screen by
 * casting its view to the matching interface.
 */
package com.galdetia.dracarys_android.ui.analysis

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.AnalysisReportBean
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperResultBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean

import java.util.ArrayList

interface AnalysisContract {

    // 分析页面
    interface IAnalysis : IBaseView
    interface AnalysisView : IAnalysis {
        fun getAnalysisList(list: ArrayList<PaperResultBean>)
        /**
         * strList holds each subject_name in the same order as list, so index i of one matches
         * index i of the other.
         */
        fun getRollsSubject(strList: ArrayList<String>, list: ArrayList<PaperSubjectBean>)
        fun getRollsClass(strList: ArrayList<String>, list: ArrayList<PaperClassesBean>)
    }


    // 分析报告
    interface AnalysisReportView : IAnalysis{
        /**
         * pointScoreRateList runs parallel to pointDescList, each entry being a check point's sore
         * divided by 100.
         */
        fun getAnalysisReport(bean: AnalysisReportBean, pointDescList: ArrayList<String>, pointScoreRateList: ArrayList<Double>)
    }

}

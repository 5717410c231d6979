/*
 * Callback through which the presenter hands a paper's image strings and per-question details to
 * the screen.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.detail

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean

interface StatisticPaperDetailView:IBaseView {
    fun getPaperDetail(other_answer: ArrayList<String>, list: ArrayList<TeachCorrectPaperDetailBean>)
}

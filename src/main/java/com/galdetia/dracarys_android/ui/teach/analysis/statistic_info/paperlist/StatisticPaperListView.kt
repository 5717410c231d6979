/*
 * Contract for delivering list results to the screen: showData passes the student's info plus
 * their papers, and abortRefreshAnim stops the indicator that matches isRefresh.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.StatisticPaperListBean
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailStuInfo

/**试卷列表视图*/
interface StatisticPaperListView : IBaseView {
    fun showData(userData: StatisticSubjectDetailStuInfo, list: java.util.ArrayList<StatisticPaperListBean>)
    fun abortRefreshAnim(isRefresh: Boolean)
}

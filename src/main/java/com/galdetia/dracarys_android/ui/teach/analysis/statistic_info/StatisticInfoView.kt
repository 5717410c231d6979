/*
 * Callbacks the statistic screen implements to receive parsed student statistic rows.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.StatisticStuInfoBean

interface StatisticInfoView: IBaseView {
    fun getStatisticInfoList(list: ArrayList<StatisticStuInfoBean>)
}

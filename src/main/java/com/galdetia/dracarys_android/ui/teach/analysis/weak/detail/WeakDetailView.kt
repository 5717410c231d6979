/*
 * Declares the callback through which WeakDetailPresenter hands the parsed check point and its
 * student rows to the screen; showMessage comes from IBaseView.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.detail

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.KnowledgeDataBean
import com.galdetia.dracarys_android.bean.WeakDetailBean

import java.util.ArrayList

interface WeakDetailView : IBaseView {

    /**
     * 获取考点数据
     */
    fun getWeakDetail(knowledgeBean: KnowledgeDataBean,list: ArrayList<WeakDetailBean>)

}

/*
 * Callbacks the presenter uses to stop refresh or load-more animations, deliver the accumulated
 * paper list and confirm a comment update.
 */
package com.galdetia.dracarys_android.ui.teach.correct.mine_correct

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.TeachMineCorrectBean

interface MineCorrectPaperView : IBaseView{
    fun abortRefreshAnim(isRefresh:Boolean)

    fun getMineCorrectPaperList(list:ArrayList<TeachMineCorrectBean>)

    fun submitPaperCommentSuccess()
}

/*
 * Callbacks the user-info screen implements: receiving the avatar and profile rows, and learning
 * that a submit succeeded.
 */
package com.galdetia.dracarys_android.ui.mine.userInfo

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.UserInfoItemBean

interface UserInfoView : IBaseView{
    fun getUserInfo(headerImg:String,list:ArrayList<UserInfoItemBean>)
    /**
     * 提交成功后回调
     */
    fun submitSuccess()
}

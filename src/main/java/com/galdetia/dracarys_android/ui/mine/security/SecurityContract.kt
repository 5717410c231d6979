/*
 * Declares the view callbacks the presenter drives for the three security screens.
 * AccountSecurityView covers user info, WeChat binding and log-off. CodeView reports
 * verification-code outcomes and is combined into the mobile-binding and password-change views.
 */
package com.galdetia.dracarys_android.ui.mine.security

import com.galdetia.commonlib.base.IBaseView

interface SecurityContract {

    interface ISecurityView: IBaseView

    interface AccountSecurityView: ISecurityView {
        fun getUserInfo(mobile: String?, wechat_name: String?)
        fun bindWxSuccess()
        fun logoffSuccess()
    }

    /**
     * CodeView does not extend ISecurityView, so it is used only combined with it.
     */
    interface CodeView {
        fun sendCodeSuccess()
        fun sendCodeFail()
    }

    interface ModifyLoginView: ISecurityView, CodeView {
        fun modifySuccess()
    }

    interface BindMobileView: ISecurityView, CodeView {
        fun bindSuccess()
    }

}

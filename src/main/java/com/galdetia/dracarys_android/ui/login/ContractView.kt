/*
 * Declares the view callbacks that login-flow presenters report to. ILogin extends IBaseView and
 * is the common base. CodeView adds code-sending results, and WxLoginView adds the WeChat login
 * result. Each screen interface combines these with its own success callback.
 */
package com.galdetia.dracarys_android.ui.login

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.UserInfoItemBean

interface ContractView {
    interface ILogin : IBaseView {

    }

    /**
     * CodeView does not extend ILogin; here it is only mixed into screen interfaces that already
     * do.
     */
    interface CodeView {
        fun sendCodeSuccess()

        fun sendCodeFail()
    }

    interface WxLoginView : ILogin {
        fun loginByWxSuccess(isBind: Boolean, unionid: String)
    }

    /** 登录页 */
    interface LoginByMobileView : ILogin, CodeView, WxLoginView {
        fun loginSuccess()
    }

    interface LoginByAccountView : ILogin, WxLoginView {
        fun loginSuccess()
    }

    /** 微信手机号绑定 */
    interface WxBindPhoneView : ILogin, CodeView {
        fun bindSuccess()
    }

    interface BindStuView : ILogin {
        fun bindSuccess()
    }

    /** 注册 */
    interface RegistView : ILogin, CodeView {
        fun registSuccess()
    }

    interface WritePersonInfoView : ILogin {
        fun getItem(list: ArrayList<UserInfoItemBean>)//获取基础个人信息（收集模版）成功后回调

        fun submitSuccess() //提交收集完个人信息后回调
    }
}

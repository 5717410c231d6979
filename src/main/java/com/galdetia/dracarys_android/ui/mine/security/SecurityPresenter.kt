/*
 * Runs an account-security screen: each public method checks its inputs locally, then sends one
 * request through HttpProxy with a CallBackImp that reports back to the attached view. The
 * callbacks call view() again when they run. Results go either to the shared showMessage or, by
 * cast, to one of the narrower contract views (account, bind-mobile, code, modify-login), so the
 * attached view must implement the interface that a method reports to. Every request passes the
 * view's lifeCycycle, and a failure shows the server message, or an empty string when that is
 * null.
 */
package com.galdetia.dracarys_android.ui.mine.security

import android.text.TextUtils
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.AppManagerUtils
import com.galdetia.commonlib.utils.CommenUtils
import com.galdetia.dracarys_android.net.CallBackImp
import com.galdetia.dracarys_android.ui.mine.security.SecurityContract.AccountSecurityView
import com.galdetia.dracarys_android.ui.mine.security.SecurityContract.BindMobileView
import com.galdetia.dracarys_android.ui.mine.security.SecurityContract.CodeView
import com.galdetia.dracarys_android.ui.mine.security.SecurityContract.ISecurityView
import com.galdetia.dracarys_android.ui.mine.security.SecurityContract.ModifyLoginView
import com.galdetia.dracarys_android.wxutils.WxUserInfoBean
import org.json.JSONObject

class SecurityPresenter : BasePresenter<ISecurityView>() {

    /**
     * Fetches the profile with no parameters and passes the mobile and wechat_name fields to the
     * account view. A missing or non-string field becomes an empty string, so {"mobile":123} gives
     * "" for both values.
     */
    fun loadUserInfo(){

        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_GET_USER_INFO, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                (view() as AccountSecurityView).getUserInfo(result?.opt("mobile") as? String ?: "", result?.opt("wechat_name") as? String ?: "")
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    /**
     * The checks run in order and stop at the first failure: empty mobile, then a format rejected
     * by CommenUtils.isPhoneFormat, then an empty code. The request is posted only when all three
     * pass.
     */
    fun bindMobile(mobile: String?, code: String?) {
        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            return
        } else if (!CommenUtils().isPhoneFormat(mobile)) {
            view()?.showMessage("手机号格式不正确")
            return
        } else if (code.isNullOrEmpty()) {
            view()?.showMessage("验证码不能为空")
            return
        }

        HttpProxy.getProxy()?.post(HttpUrl.URL_BIND_MOBILE, hashMapOf("mobile" to mobile, "code" to code),
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        view()?.apply {
                            showMessage("手机号绑定成功")
                            (view() as BindMobileView).bindSuccess()
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    /**
     * Unlike the other methods, every failure path here, local or server, also calls sendCodeFail,
     * and a success calls sendCodeSuccess. The caller therefore hears back on every outcome. The
     * safe cast skips these calls when the view is not a CodeView, while the message is still
     * shown. The request goes through postUnAuth rather than post.
     */
    fun sendCode(mobile: String?, type: String) {
        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            (view() as? CodeView)?.sendCodeFail()
            return
        } else if (!CommenUtils().isPhoneFormat(mobile)) {
            view()?.showMessage("手机号格式不正确")
            (view() as? CodeView)?.sendCodeFail()
            return
        }

        HttpProxy.getProxy()?.postUnAuth(HttpUrl.URL_SEND_CODE, hashMapOf("mobile" to mobile, "type" to type), object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                view()?.showMessage("验证码已发送!")
                (view() as? CodeView)?.sendCodeSuccess()
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
                (view() as? CodeView)?.sendCodeFail()
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    /**
     * Checks mobile, code, password and confirmation in that order, then compares the two
     * passwords with TextUtils.equals, which treats two nulls as equal. The confirmation value is
     * still sent as confirm_pwd.
     */
    fun modifyPwd(mobile: String?, code: String?, pwd: String?, confirm_pwd: String?) {
        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            return
        } else if (!CommenUtils().isPhoneFormat(mobile)) {
            view()?.showMessage("手机号格式不正确")
            return
        }else if(code.isNullOrEmpty()) {
            view()?.showMessage("验证码不能为空")
            return
        } else if(pwd.isNullOrEmpty()) {
            view()?.showMessage("密码不能为空")
            return
        } else if(confirm_pwd.isNullOrEmpty()) {
            view()?.showMessage("确认密码不能为空")
            return
        } else if(!TextUtils.equals(pwd, confirm_pwd)) {
            view()?.showMessage("2次密码输入不一致, 请重新输入")
            return
        }

        HttpProxy.getProxy()?.post(HttpUrl.URL_RESET_PWD, hashMapOf("mobile" to mobile,
                "code" to code, "password" to pwd, "confirm_pwd" to confirm_pwd), object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                view()?.apply {
                    showMessage("密码修改成功")
                    (view() as ModifyLoginView).modifySuccess()
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    /**
     * Sends the WeChat profile fields unchanged, with no local checks. Success shows no message
     * and only calls bindWxSuccess on the account view.
     */
    fun bindWx(info: WxUserInfoBean) {
        HttpProxy.getProxy()?.post(HttpUrl.URL_BIND_WX, hashMapOf("unionid" to info.unionid,
                "openid" to info.openid, "headimgurl" to info.headimgurl, "nickname" to info.nickname,
                "country" to info.country, "province" to info.province, "city" to info.city, "sex" to info.sex),
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        view()?.apply {
                            (view() as AccountSecurityView).bindWxSuccess()
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    /**
     * On success, local user data is cleared before the view is notified, so the logged-off state
     * is already in place when logoffSuccess runs.
     */
    fun accountLogOff(){
        HttpProxy.getProxy()?.deleteHasHeaderNoParam(HttpUrl.URL_DELETE_USER, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                AppManagerUtils.clearUserData()
                view()?.showMessage("账户已注销")
                view()?.apply {
                    (view() as AccountSecurityView).logoffSuccess()
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
}

/*
 * Shows the SMS-code login form for the role passed in the arguments, with the same title, WeChat
 * and registration handling as the password screen. initView reads loginWay, sets the title, wires
 * the clicks, builds a countdown on the send-code button and registers the WeChat receiver that
 * onDestroyView removes. Tapping send-code disables the button and asks the presenter for a code.
 * The presenter then calls sendCodeSuccess to start the countdown, or sendCodeFail to restore the
 * button. Login sends phone, code and role type, and the answer comes back through loginSuccess or
 * loginByWxSuccess.
 */
package com.galdetia.dracarys_android.ui.login

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.CountDownTimerUtils
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.wxutils.WxManager
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import kotlinx.android.synthetic.main.fragment_login_by_mobile.*

class LoginByMobileFragment : BasePFragment<LoginPresenter, ContractView.ILogin>(),
    ContractView.LoginByMobileView, View.OnClickListener {
    var loginWay: LoginWayItemBean? = null
    // This is set only in initView. sendCodeSuccess and sendCodeFail dereference it with !!, so
    // they must not run before initView.
    var countUtil: CountDownTimerUtils? = null
    var wxReceiver: WxResultReceiver? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_login_by_mobile
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            loginWay = it.getParcelable("param_login_way")
        }
        (view_nav as NavigationStyleBar).setTitle(
            when (loginWay?.loginType) {
                LoginWayType.STUDENT -> {
                    "学生登录"
                }
                LoginWayType.TEACHER -> {
                    "教师登录"
                }
                LoginWayType.PARENT -> {
                    "家长登录"
                }
                LoginWayType.BUSINESS -> {
                    "企业登录"
                }
                else -> {
                    "登录"
                }
            }
        )
        tv_send_code.setOnClickListener(this)
        tv_regist.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        fl_to_wx.setOnClickListener(this)
        fl_to_pwd.setOnClickListener(this)
        // The countdown drives the same tv_send_code that onClick disables.
        countUtil = CountDownTimerUtils(tv_send_code, 60000, 1000)
        //注册微信授权结果接收器
        registerWxOuthResult()
    }

    override fun loginSuccess() {
        // MainActivity opens first, then LoginActivity closes the login pages. The cast requires
        // LoginActivity to be the host.
        startActivity(
            Intent(requireContext(), MainActivity::class.java)
        )
        (requireActivity() as LoginActivity).exitPager(false)
    }

    override fun loginByWxSuccess(isBind: Boolean, unionid: String) {
        // When bound, this finishes as a normal login. Otherwise the unionid is handed to the
        // phone-binding screen.
        if (isBind) {
            loginSuccess()
        } else {
            val rootView = getRootView()
            rootView?.let {
                Navigation.findNavController(it).navigate(
                    R.id.action_loginByMobileFragment_to_wxBindPhoneFragment,
                    bundleOf("unionid" to unionid)
                )
            }
        }
    }

    override fun sendCodeSuccess() {
        // Starts the countdown on the button, which onClick has already disabled.
        countUtil!!.start()
    }

    override fun sendCodeFail() {
        // Undoes the click: the button is re-enabled, the countdown stops, and onFinish is called
        // directly so its end handling runs at once.
        tv_send_code.isEnabled = true
        countUtil!!.cancel()
        countUtil!!.onFinish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            tv_send_code.id -> {
                // Disabled before the request so further taps cannot send another code while it is
                // pending. sendCodeFail is what re-enables it here.
                tv_send_code.isEnabled = false
                presenter?.sendCode(et_phone.text.toString(), "login")
            }
            tv_regist.id -> {
                val rootView = getRootView()
                rootView?.let {
                    Navigation.findNavController(it).navigate(
                        R.id.action_loginByMobileFragment_to_registerFragment,
                        bundleOf("param_login_way" to loginWay)
                    )
                }
            }
            tv_login.id -> {
                SystemUi.hideKeyBoard(v)
                // Phone and code are sent as typed. The type is null when no loginWay was passed.
                presenter?.loginByMobile(
                    et_phone.text.toString(),
                    et_code.text.toString(),
                    loginWay?.loginType?.type
                )
            }
            fl_to_wx.id -> {
                // The result returns later through wxReceiver, not from this call.
                WxManager.getInstance().takeWxAuthorized()
            }
            fl_to_pwd.id -> {
                val rootView = getRootView()
                rootView?.let {
                    // Switching to password login forwards loginWay so the role is kept.
                    Navigation.findNavController(it).navigate(
                        R.id.action_loginByMobileFragment_to_loginByAccountFragment,
                        bundleOf("param_login_way" to loginWay)
                    )
                }
            }

        }
    }

    private fun registerWxOuthResult() {
        wxReceiver = WxResultReceiver()
        val filter = IntentFilter(
            WxResultReceiver.WX_ACTION_USERINFO
        );
        wxReceiver?.setWxLoginResultListener {
            Log.e("Test", "##############################ui线程更新wxInfo##########################...${it}")
            // A null user-info result is dropped. Otherwise the presenter receives it with the
            // role type.
            it?.let {
                presenter?.loginByWx(it, loginWay?.loginType?.type)
            }
        }
        wxReceiver?.let {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            requireContext().registerReceiver(
                it,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView, which runs with each new view.
        requireContext().unregisterReceiver(wxReceiver)
    }
}

/*
 * Shows the password login form for the role passed in the fragment arguments, and also offers
 * WeChat authorization, registration and a switch to code login. initView reads the
 * LoginWayItemBean, titles the bar by its type, wires the clickable views to onClick and registers
 * a receiver for WeChat user-info broadcasts, which onDestroyView unregisters. Clicks send phone
 * and password, or the WeChat result, to the presenter together with the role's type. The
 * presenter answers through loginSuccess or loginByWxSuccess. Each navigation forwards the same
 * loginWay bundle, so the next screen keeps the role.
 */
package com.galdetia.dracarys_android.ui.login

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.wxutils.WxManager
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import kotlinx.android.synthetic.main.fragment_login_by_account.*

class LoginByAccountFragment : BasePFragment<LoginPresenter, ContractView.ILogin>(),
    ContractView.LoginByAccountView, View.OnClickListener {

    // showPwd reads this before flipping it. It starts false, so the first tap masks the password
    // and the second shows plain text.
    var showPassword: Boolean = false
    // Stays null when the arguments lack param_login_way. The title then falls back to the plain
    // login text, and a null type reaches the presenter.
    var loginWay: LoginWayItemBean? = null
    // Created in registerWxOuthResult and unregistered in onDestroyView.
    var wxReceiver: WxResultReceiver? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_by_account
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
        // All five views share this fragment as listener, and onClick tells them apart by view id.
        tv_login.setOnClickListener(this)
        iv_pwd_state.setOnClickListener(this)
        tv_regist.setOnClickListener(this)
        fl_to_wx.setOnClickListener(this)
        fl_to_code.setOnClickListener(this)
        //注册微信授权结果接收器
        registerWxOuthResult()
    }

    override fun onClick(v: View) {
        when (v.id) {
            iv_pwd_state.id -> {
                showPwd()
            }
            tv_login.id -> {
                SystemUi.hideKeyBoard(v)
                // Both fields go to the presenter exactly as typed, empty text included, because
                // no check is made here.
                presenter?.loginByAccount(
                    et_phone.text.toString(),
                    et_pwd.text.toString(),
                    loginWay?.loginType?.type
                )
            }
            tv_regist.id -> {
                val rootView = getRootView()
                rootView?.let {
                    // The registration screen receives the same loginWay bundle, so it keeps the
                    // selected role.
                    Navigation.findNavController(it).navigate(
                        R.id.action_loginByAccountFragment_to_registerFragment,
                        bundleOf("param_login_way" to loginWay)
                    )
                }
            }
            fl_to_wx.id -> {
                // This call only starts authorization. The user info arrives later as a broadcast
                // handled by wxReceiver.
                WxManager.getInstance().takeWxAuthorized()
            }
            fl_to_code.id -> {
                val rootView = getRootView()
                rootView?.let {
                    Navigation.findNavController(it).navigate(
                        R.id.action_loginByAccountFragment_to_loginByMobileFragment,
                        bundleOf("param_login_way" to loginWay)
                    )
                }
            }
        }
    }

    /**
     * 显示密码
     */
    fun showPwd() {
        // Both branches move the cursor to the end after swapping the transformation method, and
        // both flip the flag.
        if (showPassword) {
            iv_pwd_state.setImageResource(R.drawable.ic_public)
            et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // 光标移到末尾
            et_pwd.setSelection(et_pwd.text.toString().length)
            showPassword = !showPassword
        } else {
            iv_pwd_state.setImageResource(R.drawable.ic_private)
            et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            et_pwd.setSelection(et_pwd.text.toString().length)
            showPassword = !showPassword
        }
    }

    fun registerWxOuthResult() {
        wxReceiver = WxResultReceiver()
        val filter = IntentFilter(
            WxResultReceiver.WX_ACTION_USERINFO
        );
        // A null result is ignored. Otherwise the info goes to the presenter with the role type.
        wxReceiver?.setWxLoginResultListener {
            Log.e("Test", "##############################ui线程更新wxInfo##########################...${it}")
            it?.let {
                presenter?.loginByWx(it, loginWay?.loginType?.type)
            }
        }
        wxReceiver?.let {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
            requireContext().registerReceiver(
                it,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun loginSuccess() {
        // MainActivity is started first, then LoginActivity closes the login pages. The cast
        // requires LoginActivity to be the host.
        startActivity(
            Intent(requireContext(), MainActivity::class.java)
        )
        (requireActivity() as LoginActivity).exitPager(false)
        Logger.e("Test", "登录成功.");
    }

    override fun loginByWxSuccess(isBind: Boolean, unionid: String) {
        // A bound WeChat account finishes like a password login. An unbound one goes to phone
        // binding, carrying the unionid.
        if (isBind) {
            loginSuccess()
        } else {
            val rootView = getRootView()
            rootView?.let {
                Navigation.findNavController(it).navigate(
                    R.id.action_loginByAccountFragment_to_wxBindPhoneFragment,
                    bundleOf("unionid" to unionid)
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        wxReceiver?.let {
            requireContext().unregisterReceiver(it)
        }
    }
}

/*
 * Runs a phone-number sign-up screen. It reads the chosen login way from the arguments, titles the
 * nav bar by that role, and sends verification-code and register requests through the presenter.
 * The presenter answers through sendCodeSuccess, sendCodeFail and registSuccess: the first starts
 * a 60-second countdown on the send-code button, and the second re-enables the button and stops
 * the countdown. On success a parent goes to the bind-students screen and every other role goes to
 * the personal-info screen.
 */
package com.galdetia.dracarys_android.ui.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.CountDownTimerUtils
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType

class RegisterFragment : BasePFragment<LoginPresenter, ContractView.ILogin>(), ContractView.RegistView, View.OnClickListener{

    /**
     * Created at the end of initView, and the presenter callbacks and onDestroyView dereference it
     * with !!, so they expect initView to have run.
     */
    var countUtil: CountDownTimerUtils? = null // 计数器

    /**
     * Stays null when no "param_login_way" argument is passed; the title then falls back to the
     * generic one, and register sends "app" as an empty string.
     */
    var loginWay: LoginWayItemBean? = null

    override fun getLayoutId(): Int = R.layout.fragment_register

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.apply {
            loginWay = this.getParcelable<LoginWayItemBean>("param_login_way")
        }
        val navBar = requireView().findViewById<NavigationStyleBar>(R.id.view_nav)
        registBackEvent()
        navBar.setTitle(when(loginWay?.loginType){
            LoginWayType.STUDENT -> "学生注册"
            LoginWayType.PARENT -> "家长注册"
            LoginWayType.TEACHER -> "教师注册"
            LoginWayType.BUSINESS -> "企业注册"
            else -> "注册"
        })
        navBar.setBackOnClickListener {
            getRootView()?.apply {
                Navigation.findNavController(this).popBackStack()
            }
        }
        // 发送验证码
        requireView().findViewById<TextView>(R.id.tv_send_code).setOnClickListener(this)
        // 注册
        requireView().findViewById<TextView>(R.id.tv_regist).setOnClickListener(this)

        // 倒计时
        countUtil = CountDownTimerUtils(requireView().findViewById<TextView>(R.id.tv_send_code),
            60000, 1000)

    }

    /**
     * 注册成功
     * 跳转分家长和学生
     */
    override fun registSuccess() {
        getRootView()?.apply {
            val navController = Navigation.findNavController(this)
            // Only PARENT goes to binding students; STUDENT, TEACHER, BUSINESS and a null loginWay
            // all go to the personal-info screen.
            if (loginWay?.loginType == LoginWayType.PARENT) {
                navController.navigate(R.id.action_registerFragment_to_bindStudentsFragment)
            } else {
                navController.navigate(R.id.action_registerFragment_to_writePersonInfoFragment)
            }
        }
    }

    /**
     * 发送验证码成功
     */
    override fun sendCodeSuccess() {
        countUtil!!.start()
    }

    /**
     * Undoes what the send-code click did, so the user can request a code again at once instead of
     * waiting out the countdown.
     */
    override fun sendCodeFail() {
        requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = true
        countUtil!!.cancel()
        countUtil!!.onFinish()
    }



    /**
     * 返回键监听
     */
    fun registBackEvent() {
        // The root view must be focusable in touch mode and hold focus, or it never receives key
        // events and this back-key listener never fires.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { view, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Navigation.findNavController(getRootView()!!).popBackStack()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            requireView().findViewById<TextView>(R.id.tv_send_code).id ->{
                // Disabling the button before the request stops repeated taps while it is pending;
                // the "register" argument is passed to the presenter with the phone number as
                // typed.
                requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = false
                presenter?.sendCode(
                    requireView().findViewById<EditText>(R.id.et_phone).text.toString(),
                "register")

            }
            requireView().findViewById<TextView>(R.id.tv_regist).id ->{
                SystemUi.hideKeyBoard(v)
                // 注册
                presenter?.register(hashMapOf(
                    "mobile" to requireView().findViewById<EditText>(R.id.et_phone).text.toString(),
                    "code" to requireView().findViewById<EditText>(R.id.et_code).text.toString(),
                    "password" to requireView().findViewById<EditText>(R.id.et_pwd).text.toString(),
                    "confirm_pwd" to requireView().findViewById<EditText>(R.id.et_repwd).text.toString(),
                    "app" to (loginWay?.loginType?.typeDesc ?: "")
                ))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown is cancelled with the view so that no ticks touch the destroyed button,
        // and onFinish is invoked directly so its finished state is applied at once.
        countUtil!!.cancel()
        countUtil!!.onFinish()
    }
}

/*
 * Runs the account security screen: it loads the user's mobile and WeChat nickname through the
 * presenter and sends taps on four rows to password change, mobile binding, WeChat authorization
 * or an account deletion prompt. WeChat results come back as a broadcast, not as an activity
 * result. The receiver is registered in initView and unregistered in onDestroy, and a non-null
 * user info from it goes to presenter.bindWx. Mobile binding is started for a result, and
 * bindWxSuccess likewise triggers loadData, so the displayed bindings refresh after either change.
 * A successful log-off exits the app through BaseApp and opens LoginActivity.
 */
package com.galdetia.dracarys_android.ui.mine.security

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.widget.CommonTipsDialog
import com.galdetia.dracarys_android.wxutils.WxManager
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import com.galdetia.dracarys_android.wxutils.WxUserInfoBean

class AccountSecurityActivity
    : BasePActivity<SecurityPresenter, SecurityContract.ISecurityView>()
    , View.OnClickListener
    , SecurityContract.AccountSecurityView {

    override fun getLayoutID(): Int = R.layout.activity_account_security

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("账号安全")

        // Registered during setup so the receiver is already listening when the user later starts
        // WeChat authorization.
        registerWxOuthResult()
        loadData()
    }

    fun loadData() {
        getPresenter()?.loadUserInfo()
    }

    override fun bindListener() {
        findViewById<ConstraintLayout>(R.id.cl_edity_pwd).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_bind_mobile).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_bind_wx).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_account_logoff).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            // Each branch compares the tapped view's id with the id of one of the four rows wired
            // in bindListener.
            findViewById<ConstraintLayout>(R.id.cl_edity_pwd).id -> {
                startActivity(Intent(this, ModifyPwdActivity::class.java))
            }
            findViewById<ConstraintLayout>(R.id.cl_bind_mobile).id -> {
                // CODE_REQUEST_REFRESH is the code onActivityResult checks before reloading.
                startActivityForResult(
                    Intent(this, BindMobileActivity::class.java)
                    , CODE_REQUEST_REFRESH)
            }
            findViewById<ConstraintLayout>(R.id.cl_bind_wx).id -> {
                // No result comes back here; the outcome arrives through wxReceiver.
                WxManager.getInstance().takeWxAuthorized()
            }
            findViewById<ConstraintLayout>(R.id.cl_account_logoff).id -> {
                CommonTipsDialog("是否注销账户"
                    , "该账户关联的所有数据及账号将会被删除！"
                    , _submitTxt ="注销账户"
                    , _submitColor = R.color.color_ff4040
                    , _cancelTxt = "取消")
                    .setListener { isConfirm ->
                        if (isConfirm)
                            // Only a confirmed dialog calls accountLogOff; cancelling does
                            // nothing.
                            getPresenter()?.accountLogOff()
                    }
                    .show(supportFragmentManager, "")
            }
        }
    }

    override fun getUserInfo(mobile: String?, wechat_name: String?) {
        findViewById<TextView>(R.id.tv_mobile).text = mobile?:""
        findViewById<TextView>(R.id.tv_wx_nickname).text = wechat_name?:""
        // A row is enabled only when its value is an empty string. For example, mobile "" enables
        // binding, while a null mobile gives null == 0, which is false. A non-empty mobile also
        // disables the row.
        findViewById<ConstraintLayout>(R.id.cl_bind_mobile).isEnabled = mobile?.length == 0
        findViewById<ConstraintLayout>(R.id.cl_bind_wx).isEnabled = wechat_name?.length == 0
    }

    override fun bindWxSuccess() {
        //绑定微信成功回调
        loadData()
    }

    override fun logoffSuccess() {
        //注销账号成功
        (ApplicationHolder.getmApplication() as BaseApp).exitApp()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    //处理返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed, so a cancelled bind or another request code does not trigger a
        // reload.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_REQUEST_REFRESH) {
            loadData()
        }
    }

    // Kept as a field so onDestroy can unregister the same instance.
    var wxReceiver: WxResultReceiver? = null
    fun registerWxOuthResult() {
        //注册授权返回广播
        wxReceiver = WxResultReceiver()
        val filter = IntentFilter(WxResultReceiver.WX_ACTION_USERINFO)
        wxReceiver?.setWxLoginResultListener { info: WxUserInfoBean? ->
            Log.e("Test", "##############################ui线程更新wxInfo##########################..." + info)
            // A null result is ignored and nothing is bound.
            if (info != null) {
                getPresenter()?.bindWx(info)
            }
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        registerReceiver(wxReceiver, filter, RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips unregistering if registration never happened.
        wxReceiver?.let {
            unregisterReceiver(it)
        }
    }

    // An instance value shared by startActivityForResult and onActivityResult; both must use the
    // same code.
    val CODE_REQUEST_REFRESH = 0x00010001

}

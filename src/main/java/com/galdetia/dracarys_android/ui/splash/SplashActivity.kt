/*
 * Decides on launch whether the user must first accept the agreements. A stored first-install
 * flag, which defaults to true, shows AgreementDialog; otherwise navigation starts at once.
 * Accepting clears the flag, so later launches skip the dialog, while refusing finishes the
 * activity. Navigation runs through the update check, then waits 130 ms and opens either the login
 * screen or the main screen before finishing the splash.
 */
package com.galdetia.dracarys_android.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.downloader.CheckVersionUtils
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.H5Activity
import com.galdetia.dracarys_android.ui.login.LoginActivity

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {

    override fun getLayoutID(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
        val isNeedShowAgreement = IoUtils.getInstance().getBoolean(IoUtils.KEY_IS_FIRST_INSTALL,true)
        if (isNeedShowAgreement){
            val agreementDialog = AgreementDialog(object : IPrivacyAgreement {
                override fun refuse() {
                    finish()
                }

                override fun confirm() {
                    IoUtils.getInstance().setBoolean(IoUtils.KEY_IS_FIRST_INSTALL,false)
                    toActivity()
                }

                // Each document link opens a bundled asset page in H5Activity while the dialog
                // stays up behind it.
                override fun toAgreement() {
                    H5Activity.toH5Activity(
                        this@SplashActivity,
                        "用户协议",
                        "file:///android_asset/agreement.html"
                    )
                }

                override fun toPrivacy() {
                    H5Activity.toH5Activity(
                        this@SplashActivity,
                        "隐私政策",
                        "file:///android_asset/privacy.html"
                    )
                }

                override fun toPermission() {
                    H5Activity.toH5Activity(
                        this@SplashActivity,
                        "权限说明",
                        "file:///android_asset/permission.html"
                    )
                }
            })
            agreementDialog.show(supportFragmentManager,"")
        }else{
            toActivity()
        }
    }

    fun toActivity() {
        // The lambda is passed to checkUpdate as its callback together with the activity's
        // lifecycle, so CheckVersionUtils decides when it runs.
        CheckVersionUtils.getInstance().checkUpdate(this@SplashActivity,lifecycle){
            //延迟130毫秒
            val mHandler = Handler(mainLooper)
            mHandler.postDelayed({ //当前用户是否存在（是否登录）
                // A null token means no logged-in user, so the login screen opens. Any non-null
                // token goes to MainActivity.
                if (TokenManager.getInstance().token == null) {
                    startActivity(Intent(this,LoginActivity::class.java))
                } else {
                    //跳转到MainActivity
                    startActivity(Intent(this,MainActivity::class.java))
                }
                this.finish()
            }, 130)
        }
    }
}

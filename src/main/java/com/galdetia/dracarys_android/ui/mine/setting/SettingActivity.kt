/*
 * Builds the settings screen. initView sets the title and version label and asks the presenter
 * whether a newer build exists, and bindListener routes every row's click to onClick. onClick
 * opens screens, shows toasts, clears the cache or starts logout. Results come back through the
 * SettingView callbacks, which the presenter calls when its network requests finish.
 */
package com.galdetia.dracarys_android.ui.mine.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.downloader.CheckVersionUtils
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.commonlib.widget.toast.ToastUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.H5Activity
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.ui.mine.security.AccountSecurityActivity

class SettingActivity : BasePActivity<SettingPresenter, SettingView>(), View.OnClickListener,
    SettingView {

    override fun initView(savedInstanceState: Bundle?) {
        val navigationBar = findViewById<NavigationStyleBar>(R.id.view_nav)
        navigationBar.setTitle("设置")

        findViewById<TextView>(R.id.tv_vname).text = "v1.2.0"
        // The presenter answers later through checkUpdateResult. If presenter is null, no check
        // runs and tv_hasnew keeps its layout visibility.
        presenter?.checkUpdate()
    }

    /**
     * All eight rows share this activity as their listener, so onClick needs a branch for each id
     * registered here.
     */
    override fun bindListener() {
        findViewById<ConstraintLayout>(R.id.cl_security).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_about).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_version).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_clear).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loginout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_user_agreement).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_privacy).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_permission).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each branch looks the view up again and takes its id, which equals the resource id
            // it was found by. A click is therefore matched against the same ids registered in
            // bindListener.
            findViewById<ConstraintLayout>(R.id.cl_security).id -> {
                startActivity(Intent(this, AccountSecurityActivity::class.java))
            }

            findViewById<ConstraintLayout>(R.id.cl_about).id -> {
                ToastUtil.showText("关于我们暂无介绍,后期会补上哦")
            }

            findViewById<ConstraintLayout>(R.id.cl_version).id -> {
                // This runs the shared version checker, bound to this activity's lifecycle, rather
                // than the presenter request made in initView.
                CheckVersionUtils().checkUpdate(this, this.lifecycle, false)
            }

            findViewById<ConstraintLayout>(R.id.cl_clear).id -> {
                // Only the contents are deleted, and the cache folders themselves stay.
                // listOfNotNull drops externalCacheDir when it is null, and a folder whose
                // listFiles returns null is skipped.
                listOfNotNull(cacheDir, externalCacheDir).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
                ToastUtil.showBlack(this, "清理缓存成功")
            }

            findViewById<TextView>(R.id.tv_loginout).id -> {
                presenter?.loginOut()
            }

            findViewById<ConstraintLayout>(R.id.cl_user_agreement).id -> {
                H5Activity.toH5Activity(
                    this,
                    "用户协议",
                    "file:///android_asset/agreement.html"
                )
            }

            findViewById<ConstraintLayout>(R.id.cl_privacy).id -> {
                H5Activity.toH5Activity(
                    this,
                    "隐私政策",
                    "file:///android_asset/privacy.html"
                )
            }

            findViewById<ConstraintLayout>(R.id.cl_permission).id -> {
                H5Activity.toH5Activity(
                    this,
                    "权限说明",
                    "file:///android_asset/permission.html"
                )
            }
        }
    }


    /**
     * Called after the presenter has cleared user data. exitApp runs first, then the login screen
     * is started from this activity.
     */
    override fun loginOutSuccess() {
        val application = ApplicationHolder.getmApplication() as BaseApp
        application.exitApp()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun checkUpdateResult(hasUpdate: Boolean) {
        findViewById<TextView>(R.id.tv_hasnew).setViewVisibilityV_G(hasUpdate)
    }

    override fun getLayoutID() = R.layout.activity_setting
}

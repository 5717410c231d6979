/*
 * Checks the server for a newer app version and shows an update dialog. The server response is
 * parsed into `UpdateInfo` with Gson and its `version_code` is compared with
 * `VersionManager.vcode`. From that, the code picks a forced dialog, a normal one, or an "already
 * latest" one. For silent checks, a timestamp kept in `IoUtils` limits non-forced prompts to one
 * per `CHECK_INTERVAL`. `listener` is called whenever the flow ends without starting a download,
 * except after a forced prompt. Before downloading, the code checks that the system downloads
 * provider is enabled; if it is not, the code opens that provider's settings page.
 */
package com.galdetia.commonlib.downloader

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle

import com.google.gson.Gson
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.AppManagerUtils
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.widget.toast.ToastUtil

import org.json.JSONObject

class CheckVersionUtils {
    companion object {
        fun getInstance(): CheckVersionUtils = instance
        @get:JvmName("instance")
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            CheckVersionUtils()
        }
    }
    /**
     * 1000 × 60 × 60 = 3,600,000 ms, which is one hour.
     */
    private  val CHECK_INTERVAL = 1000 * 60 * 60

    /**
     * `silenceCheck` is true by default. When it is false, the user sees a dialog even if no
     * update exists.
     */
    fun checkUpdate(context:Context,
                    lifecycle: Lifecycle,
                    silenceCheck: Boolean? = true,
                    listener:(()->Unit)? = null){
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_APP_VERSION,object : ICallBack<JSONObject>() {
            override fun onSuccess(result:JSONObject?) {
                val info = Gson().fromJson(result.toString(),UpdateInfo::class.java)
                analysizeUpdateInfo(context,info,silenceCheck,listener)
            }
            override fun onFail(msg: String?) {
                ToastUtil.showText(msg ?: "获取版本信息失败")
                listener?.invoke()
            }
        },object:TypeReference<JSONObject>(){}.type,lifecycle)
    }


    private fun analysizeUpdateInfo(context:Context,
                                    updateInfo: UpdateInfo,
                                    silenceCheck: Boolean? = true,
                                    listener:(()->Unit)? = null){
        val isForce: Int? = updateInfo.last_force
        // Defaults for missing fields. A missing `version_code` becomes 1, so an update is offered
        // only if the local `vcode` is below 1.
        val downLoadUrl: String = updateInfo.update_url ?: ""
        val upgradeInfo: String = updateInfo.upgrade_info ?: "修复若干bug"
        val upgradeTitle: String = updateInfo.upgrade_title ?: "更新提示"
        val newVersionCode: Int = updateInfo.version_code ?: 1
        // For example, local `vcode` 5 and server 6 take the update path; server 5 or lower does
        // not.
        if (VersionManager.vcode < newVersionCode) {
            // Only `last_force == 1` forces the update; null or any other value gives the normal
            // dialog.
            if (isForce  == null || isForce != 1) {
                // 不是强制更新时，需要防止重复提示更新
                val lastCheckTime: Long = IoUtils.getInstance().getLong(IoUtils.KEY_APP_CHECK_UPDATE)
                val currentTime = System.currentTimeMillis()
                // Example: a silent check 1,800,000 ms after the stored time is under 3,600,000.
                // It calls `listener` and returns without showing a dialog.
                if (silenceCheck == true && (currentTime - lastCheckTime) < CHECK_INTERVAL) {
                    listener?.invoke()
                    return
                }
                // 保存当前的检查时间
                if (silenceCheck == true) {
                    // Only silent checks store the time. A manual check is never throttled and
                    // does not reset the throttle.
                    IoUtils.getInstance().setLong(IoUtils.KEY_APP_CHECK_UPDATE, System.currentTimeMillis())
                }
                this.normalUpdate(context, upgradeTitle, downLoadUrl, upgradeInfo, listener)
            } else {
                this.forceUpdate(context, upgradeTitle, downLoadUrl, upgradeInfo)
            }
        } else {
            // A manual check with no newer version confirms to the user that the app is up to
            // date.
            if (!silenceCheck!!) {
                this.noneUpdate(context, listener)
            } else {
                listener?.invoke()
            }
        }
    }

    /**
     * This dialog cannot be cancelled and has only the update button. `listener` is never called
     * from here, so the flow cannot go on until the user updates.
     */
    private fun forceUpdate(context:Context, title: String, downUrl: String, updateinfo: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(title)
        alertDialog.setMessage(updateinfo)
        alertDialog.setPositiveButton("立即更新") { _, _ ->
            if (!canDownloadState(context)) {
                showDownloadSetting(context)
                return@setPositiveButton
            }
            // User data is cleared before the new APK download starts.
            AppManagerUtils.clearUserData()
            MyDownLoadUtil().downLoadApk(context,downUrl)
        }.setCancelable(false).create().show()
    }

    private fun normalUpdate(context:Context, title: String, downUrl: String, updateinfo: String,
                             listener:(()->Unit)? = null) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(title)
        alertDialog.setMessage(updateinfo)
        alertDialog.setPositiveButton("立即更新") { _, _ ->
            if (!canDownloadState(context)) {
                showDownloadSetting(context)
                return@setPositiveButton
            }
            AppManagerUtils.clearUserData()
            MyDownLoadUtil().downLoadApk(context,downUrl)
        }.setNegativeButton("暂不更新") { _, _ ->
            listener?.invoke()
        }.setCancelable(false).create().show()
    }

    private fun noneUpdate(context:Context, listener:(()->Unit)? = null) {
        AlertDialog.Builder(context).setTitle("版本更新").setMessage("当前已是最新版本无需更新")
            .setPositiveButton("确定") { dialog, _ ->
                listener?.invoke()
                dialog.dismiss()
            }.setCancelable(false).create().show()
    }


    private fun showDownloadSetting(context:Context) {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        // Targets the app-details settings page of the downloads provider, where the user can
        // enable it again.
        intent.data = Uri.parse("package:" + "com.android.providers.downloads")
        if (intentAvailable(context,intent)) {
            context.startActivity(intent)
        }
    }
    /**
     * True when at least one activity can handle the intent. Checking first means `startActivity`
     * is never called for an intent that nothing handles.
     */
    private fun intentAvailable(context: Context,intent: Intent) =
            context.packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size > 0

    /**
     * Returns false when the downloads provider is in any of the three disabled states, or when
     * the lookup throws. Otherwise it returns true.
     */
    private fun canDownloadState(context: Context): Boolean {
        try {
            val state: Int = context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }
}

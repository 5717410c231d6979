/*
 * Shares the app by first fetching version info from HttpUrl.URL_APP_VERSION through HttpProxy,
 * then opening a ShareDialog whose link embeds the returned update url. The request is tied to the
 * caller's Lifecycle, and the dialog is built inside the success callback with the Context passed
 * to shareApp. A missing or empty url, or a failed request, shows a toast instead of the dialog.
 */
package com.galdetia.dracarys_android.wxutils

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.google.gson.Gson
import com.galdetia.commonlib.downloader.UpdateInfo
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.widget.toast.ToastUtil
import org.json.JSONObject

/**
 *
 *  分享工具类
 */

class ShareUtils {
    companion object {
        /**
         * A lazy singleton created under a lock on first access. The JVM getter is renamed to
         * sharedInstance so it does not clash with getInstance().
         */
        @get:JvmName("sharedInstance")
        val instance: ShareUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShareUtils() }

        fun getInstance() = instance
    }

    fun shareApp(context: Context, lifecycle: Lifecycle) {
        // When getProxy() returns null, run is skipped and no request or toast happens.
        HttpProxy.getProxy()?.run {
            getNoParams(
                HttpUrl.URL_APP_VERSION, object : ICallBack<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        val data = Gson().fromJson(result.toString(), UpdateInfo::class.java)
                        // An absent update_url becomes an empty string, so both the null case and
                        // the empty case reach the check below.
                        var downLoadUrl = data?.update_url ?:""

                        if(downLoadUrl.isEmpty()){
                            ToastUtil.showText("分享信息加载失败")
                            return
                        }
                        // The dialog offers all three channels. Both WeChat shares and copy-link
                        // use a share page that carries the update url as its url parameter.
                        ShareDialog(context)
                            .setShareType(ShareType.URL)
                            .setShareChaneel(
                                arrayListOf(
                                    ShareChannel.TYPE_WX,
                                    ShareChannel.TYPE_WX_CIRCLE,
                                    ShareChannel.TYPE_COPY_LINK
                                )
                            )
                            .setData(
                                "善考宝-中学生都在用的一站式学习备考平台",
                                "我发现了一款宝藏APP！能答疑、能刷题还有很多宝藏资料！快来看吧！",
                                "https://share.example/cz2/index.html?url=$downLoadUrl"
                            ).display()
                    }

                    override fun onFail(msg: String?) {
                        ToastUtil.showText(msg?:"分享信息加载失败")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                lifecycle
            )
        }

    }


}

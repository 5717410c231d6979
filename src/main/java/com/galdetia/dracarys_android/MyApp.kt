/*
 * Sets up app-wide services once when the application is created and exposes the running instance
 * through instance(). onCreate stores the instance, initialises the Retrofit client, installs a
 * Retrofit-backed proxy in HttpProxy, registers default refresh header and footer factories, and
 * starts toast, version and crash handling.
 */
package com.galdetia.dracarys_android

import com.hjq.toast.ToastUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.crash.CrashHandler
import com.galdetia.commonlib.downloader.VersionManager
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.retrofit.RetrofitClient
import com.galdetia.commonlib.net.retrofit.RetrofitHttpProxy
import kotlin.properties.Delegates

class MyApp : BaseApp() {
    companion object {
        /**
         * Delegates.notNull makes instance() throw IllegalStateException if it is called before
         * onCreate has set it.
         */
        private var instance: MyApp by Delegates.notNull()

        fun instance(): MyApp {
            return instance
        }
    }

    override fun onCreate() {
            super.onCreate()
            instance = this
            RetrofitClient.init()
            HttpProxy.instance(RetrofitHttpProxy())
        setRefreshLayout();
            ToastUtils.init(this)
            VersionManager.setVcode(BuildConfig.VERSION_CODE)
            CrashHandler.instance?.init(this)
    }

    fun setRefreshLayout() {
        //设置 Header 为 MaterialHeader
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.colorPrimary)
            MaterialHeader(context).setColorSchemeResources(R.color.colorPrimary)
        }

        //设置 Footer 为 经典样式
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->

            ClassicsFooter.REFRESH_FOOTER_NOTHING = "— 我是有底线的 —"
            // The footer's no-more-data text is set on a static field, so it applies to every
            // ClassicsFooter this factory creates.
            ClassicsFooter(context).setTextSizeTitle(14f).setDrawableSize(20f)
        }
    }

}

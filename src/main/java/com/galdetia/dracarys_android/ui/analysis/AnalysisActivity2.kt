/*
 * Hosts a bundled local web page in a WebView and builds the page URL from the current student and
 * the stored token. initWebView sets up the settings, registers this activity as the JavaScript
 * object "dracaryApp" and installs the chrome and page clients. If no student is bound, it shows a
 * toast and loads nothing. Network images stay blocked until a page finishes loading. The back key
 * first steps back through the WebView history, and the page can trigger the same path through
 * webBack. An optional webViewListener receives title updates and back-history updates from the
 * clients.
 */
package com.galdetia.dracarys_android.ui.analysis

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.net.StudentInfoManager
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.dracarys_android.R
import kotlinx.android.synthetic.main.activity_analysis2.*

class AnalysisActivity2 : BaseActivity() {

    // Collects every cookie passed to setCookie. On each call, all stored entries are written
    // again for the given url.
    private val cookieMap = HashMap<String, String>()
    var webViewListener: WebViewListener? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_analysis2
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Starts each initView with no stored cookies.
        cookieMap.clear()
        initWebView()
    }


    fun initWebView() {
        wv?.apply {
            WebView.setWebContentsDebuggingEnabled(true)
            this.setBackgroundColor(Color.TRANSPARENT)
            this.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true//设置使用够使用localStorage
                // Images from the network are held back until onPageFinished turns them back on.
                blockNetworkImage = true
                cacheMode = WebSettings.LOAD_NO_CACHE;
                databaseEnabled = true
                allowFileAccess = true
                setGeolocationEnabled(true)//设置定位的权限标志
            }
            //添加js监听 这样html就能调用客户端
            addJavascriptInterface(this@AnalysisActivity2, "dracaryApp")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            this.webChromeClient = MyWebChromeClient()
            this.webViewClient = MyWebViewClient()

            CookieManager.getInstance().also {
                it.setAcceptCookie(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    it.setAcceptThirdPartyCookies(wv, true)
                }
            }
        }
        var url: String
        val currentStudentInfo = StudentInfoManager.getInstance().getCurrentStudentInfo()
        val info = TokenManager.getInstance().getToken()
        // Returns before loadUrl, so the WebView stays empty when no student is bound.
        if (currentStudentInfo == null) {
            ToastUtils.show("暂未绑定学生，无报告数据可查")
            return;
        } else {
            url = "file:///android_asset/dist/index.html#/analyse?token=${info?.token}&userId=${currentStudentInfo.id}&platform=${currentStudentInfo.platform}"
        }
        // The log hides the token by replacing its exact substring with "***".
        Logger.e("Test", "url===" + url.replace("token=${info?.token}", "token=***"))
        wv.apply {
            loadUrl(url)
        }
    }

    /**
     * Cookie注入
     * @param url
     * @param key
     * @param value
     */
    fun setCookie(url: String, key: String, value: String) {
        // Session cookies are removed and then every entry in the map is set again, so cookies
        // from earlier calls come back. flush writes them to storage.
        this.cookieMap[key] = value
        val cookieManager = CookieManager.getInstance()
        cookieManager?.run {
            this.setAcceptCookie(true)
            this.removeSessionCookies(null)
            for ((key, value) in cookieMap) {
                this.setCookie(url, "$key=$value")
            }
            this.flush()
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            webViewListener?.apply {
                receivedTitle(title)
            }
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback?
        ) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }
    }


    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val header = HashMap<String, String>()
            // Any URL that does not start with "http" is consumed and not loaded. This test also
            // covers "https". Other URLs load in this same WebView with an empty header map.
            if (!url.startsWith("http") && !url.startsWith("https")) return true
            view.loadUrl(url, header)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            Log.e("CookieStr", "CookieStr==" + CookieManager.getInstance().getCookie(url))
            // Turns images back on after each page finishes, undoing the block set in initWebView.
            wv?.settings?.apply {
                blockNetworkImage = false
                if (!loadsImagesAutomatically) {
                    loadsImagesAutomatically = true
                }
            }
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Log.e("Tst", "request_url=== $failingUrl")
            // After any reported load error, the whole WebView is hidden.
            wv?.visibility = View.GONE
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)

            view?.apply {
                // Sends canGoBack() as the flag on every resource load, so true means back history
                // exists.
                val pageRoot = this.canGoBack()
                webViewListener?.isPageRoot(pageRoot)
            }
        }
    }

    // Page scripts call this method off the UI thread, so the back handling is posted to the UI
    // thread.
    @JavascriptInterface
    fun webBack() {
        runOnUiThread {
            onBackPressed()
        }
    }

    interface WebViewListener {
        fun isPageRoot(flag: Boolean)
        fun receivedTitle(title: String?)
    }

    // Steps back through the web history first and finishes the activity only when no history is
    // left.
    override fun onBackPressed() {
        if (wv.canGoBack()) {
            wv!!.goBack()
        } else {
            finish()
        }
    }
}

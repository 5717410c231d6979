/*
 * Shows a web page in a WebView under a navigation bar, with the title and address taken from the
 * launching intent. initView reads the extras and calls initWebView, which configures settings,
 * attaches the two inner clients and loads the address. The clients report back history and page
 * title through the optional webViewListener, hide the WebView on load errors and re-enable images
 * once a page finishes. Page scripts reach the activity as dracaryApp, where webBack runs the same
 * back logic as the back key.
 */
package com.galdetia.dracarys_android.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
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
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.dracarys_android.R

class H5Activity : BaseActivity() {
    companion object {
        val PARAM_URL = "param_url"

        val PARAM_TITLE = "param_title"

        /**
         * Packs the title and address under the same keys that initView reads back.
         */
        fun toH5Activity(context: Context, title: String, url: String) {
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_URL, url)
            context.startActivity(intent)
        }
    }

    /**
     * isPageRoot receives the result of canGoBack(), so true means there is history to go back to.
     */
    interface WebViewListener{
        fun isPageRoot(flag: Boolean)
        fun receivedTitle(title: String?)
    }

    /**
     * Stays null unless a caller sets it. Every call through it is null-safe, so with no listener
     * the events are dropped.
     */
    var webViewListener: WebViewListener? = null
    /**
     * Pairs accumulated across setCookie calls. Each call rewrites all of them, and initView
     * clears the map.
     */
    private val cookieMap: HashMap<String, String> = HashMap()

    override fun getLayoutID(): Int {
        return R.layout.activity_h5
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra falls back to an empty string instead of failing.
        val title: String = intent.getStringExtra(PARAM_TITLE) ?: ""

        val url: String = intent.getStringExtra(PARAM_URL) ?: ""
        val nav: NavigationStyleBar = findViewById(R.id.view_nav)
        nav.setTitle(title)
        cookieMap.clear()
        initWebView(url)
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val map = HashMap<String, String>()

            // Links starting with http, which also covers https, load in this WebView with an
            // empty header map. Any other scheme still returns true, so it is neither loaded here
            // nor handed on.
            return if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url, map)
                true
            } else {
                true
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            val CookieStr = CookieManager.getInstance().getCookie(url)
            Log.e("CookieStr", "CookieStr==" + CookieStr)
            // Lifts the image block set in initWebView, so images load only after the page itself
            // has finished.
            findViewById<WebView?>(R.id.wv)?.let {
                it.getSettings().setBlockNetworkImage(false)
                if(!it.getSettings().getLoadsImagesAutomatically()) {
                    it.getSettings().setLoadsImagesAutomatically(true)
                }
            }
            super.onPageFinished(view, url)

        }

        // 请求失败时隐藏WebView
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Log.e("Tst", "request_url=== " + failingUrl)
            // Nothing in this class makes the WebView visible again after this.
            findViewById<WebView?>(R.id.wv)?.setVisibility(View.GONE)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            // Runs on every resource load, so the listener can be called many times per page with
            // the same value.
            if (view != null) {
                //判断是否存在webView的历史记录
                if (view.canGoBack()) {
                    webViewListener?.isPageRoot(true)
                } else {
                    webViewListener?.isPageRoot(false)
                }
            }
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Forwards the document title, which may be null.
            webViewListener?.receivedTitle(title)
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback?
        ) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

    }

    fun initWebView(url: String) {
        findViewById<WebView?>(R.id.wv)?.run {
            // Remote debugging follows the app's debuggable flag, so only debuggable builds expose
            // pages to the browser dev tools.
            WebView.setWebContentsDebuggingEnabled(
                (this@H5Activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
            setBackgroundColor(Color.TRANSPARENT)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true//启用DOM存储
            settings.setBlockNetworkImage(true)//设置暂时不加载图片
            settings.cacheMode = WebSettings.LOAD_NO_CACHE//设置不缓存
            settings.databaseEnabled = true
            settings.allowFileAccess = true
            settings.setGeolocationEnabled(true) // 启用地理定位
            // Exposes this activity to page scripts as dracaryApp. Only methods marked
            // @JavascriptInterface, here webBack, can be called.
            addJavascriptInterface(this@H5Activity, "dracaryApp")

            //允许运行混合着Http和Https的网站
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            webChromeClient = MyWebChromeClient()
            webViewClient = MyWebViewClient()


            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Also lets third-party pages set cookies in this WebView.
                cookieManager.setAcceptThirdPartyCookies(this@H5Activity.findViewById(R.id.wv), true)
            }
        }
        // Runs after both clients are attached, so the first load already goes through them.
        findViewById<WebView>(R.id.wv).loadUrl(url)
    }

    /**
     * Adds or replaces key in cookieMap, clears session cookies, then writes every stored pair to
     * url as key=value. Earlier pairs are therefore applied to whatever url is passed now.
     * Example: calls with (a,1) and then (b,2) leave both a=1 and b=2 set on the second url.
     */
    fun setCookie(url: String, key: String, value: String) {
        cookieMap[key] = value
        val cookieManager = CookieManager.getInstance()
        cookieManager?.run {
            setAcceptCookie(true)
            removeSessionCookies(null)
            val set = cookieMap.entries
            for ((key, value) in set) {
                val cookie = "$key=$value"
                //为url设置cookie
                setCookie(url, cookie)
            }
            // Writes the cookies to persistent storage right away.
            flush()
        }
    }

    /**
     * Steps back through WebView history first and closes the screen only when there is no earlier
     * page.
     */
    override fun onBackPressed() {
        if (findViewById<WebView?>(R.id.wv)?.canGoBack() == true) {
            findViewById<WebView?>(R.id.wv)?.goBack()
        } else {
            finish()
        }
    }

    @JavascriptInterface
    fun webBack() {
        // Script interface methods are called on a background thread, so the back handling is
        // posted to the UI thread.
        runOnUiThread(Runnable { this@H5Activity.onBackPressed() })
    }



}

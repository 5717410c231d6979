package com.galdetia.dracarys_android.wxutils

import com.galdetia.commonlib.utils.ApplicationHolder
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat sign-in, payment and sharing: creates and registers the IWXAPI once; WeChat answers
 * through WXEntryActivity and WXPayEntryActivity.
 */
class WxManager private constructor() {
    companion object {
        const val APP_ID = "wx0000000000000000"

        @get:JvmName("sharedInstance")
        val instance: WxManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WxManager() }

        fun getInstance() = instance
    }

    val api: IWXAPI = WXAPIFactory.createWXAPI(ApplicationHolder.getmApplication(), APP_ID).apply {
        registerApp(APP_ID)
    }

    /** Asks WeChat for an auth code; the answer comes to WXEntryActivity. */
    fun takeWxAuthorized() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wx_login"
        api.sendReq(req)
    }

    /** Turns the auth code into the user's WeChat profile (WeChat's web API, see WxWebApi). */
    fun getWxUserInfo(code: String?, observer: WxResponseObsever) {
        val info = WxWebApi.userInfo(APP_ID, code)
        if (info == null) observer.onFail() else observer.onSuccess(info)
    }

    /** Opens WeChat's payment for a server-made prepay id; the result comes to WXPayEntryActivity. */
    fun takeWxPayAuthorized(prepayId: String) {
        val req = PayReq()
        req.appId = APP_ID
        req.prepayId = prepayId
        req.packageValue = "Sign=WXPay"
        req.nonceStr = System.nanoTime().toString()
        req.timeStamp = (System.currentTimeMillis() / 1000).toString()
        api.sendReq(req)
    }

    fun shareHtml(url: String, title: String, desc: String, isWxCircle: Boolean) {
        val msg = WXMediaMessage(WXWebpageObject(url))
        msg.title = title
        msg.description = desc
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = if (isWxCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }
}

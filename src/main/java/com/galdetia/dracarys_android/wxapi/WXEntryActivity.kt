/*
 * Receives the WeChat SDK's callback intents and turns a successful login authorization into a
 * user-profile broadcast. onCreate and onNewIntent both pass the current intent to the shared api
 * from WxManager, which calls back onReq or onResp on this activity. For an OK send-auth response,
 * the auth code goes to WxManager.getWxUserInfo. The activity then stays open until that
 * asynchronous callback either broadcasts the profile or shows a failure toast, and it finishes in
 * both cases. Every other response is only logged and finishes at once.
 */
package com.galdetia.dracarys_android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.dracarys_android.wxutils.WxManager
import com.galdetia.dracarys_android.wxutils.WxResponseObsever
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import com.galdetia.dracarys_android.wxutils.WxUserInfoBean
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 这里是用于处理微信返回的结果
        try {
            // Exceptions raised while the SDK parses the intent are printed and swallowed, so no
            // callback runs for that delivery.
            WxManager.getInstance()!!.api?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReq(req: BaseReq) {
        Log.e("Test", "req...." + req)
    }
    /**
     * 请求微信后的消息返回
     */
    override fun onResp(resp: BaseResp) {
        Log.e("Test", "resp...." + resp)
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Log.e("Test", "操作错误")
            }
            BaseResp.ErrCode.ERR_UNSUPPORT -> {
                Log.e("Test", "操作不支持")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Log.e("Test", "操作取消")
            }
            BaseResp.ErrCode.ERR_OK -> {
                Log.e("Test", "操作成功..." + resp.type)// type = 1 表示授权
                //微信登录成功,拿code获取token/openid
                if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The type check above ensures this response is a SendAuth.Resp, whose code is
                    // what getWxUserInfo exchanges for the profile.
                    val code = (resp as SendAuth.Resp).code
                    WxManager.getInstance().getWxUserInfo(code, object : WxResponseObsever() {
                        override fun onSuccess(result: Any) {
                            // Round-trips the untyped result through JSON so whatever object the
                            // callback delivers is mapped field by field onto WxUserInfoBean.
                            val wxInfo = Gson().fromJson(Gson().toJson(result), WxUserInfoBean::class.java)
                            val intent = Intent(WxResultReceiver.WX_ACTION_USERINFO)
                            intent.putExtra(WxResultReceiver.EXTRA_WX_USERINFO, wxInfo)
                            // Only this app's receivers get the profile.
                            intent.setPackage(packageName)
                            ApplicationHolder.getmApplication().sendBroadcast(intent)
                            finish()
                        }

                        override fun onFail() {
                            Toast.makeText(this@WXEntryActivity, "微信授权失败", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    })
                    // Returning skips the finish at the end, so the activity lives until one of
                    // the two callbacks above finishes it.
                    return
                }
            }
            else -> {
                Log.e("Test", "未知操作")
            }
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest delivery before the SDK handles it.
        setIntent(intent)
        WxManager.getInstance()!!.api?.handleIntent(intent, this)
    }
}

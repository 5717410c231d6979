/*
 * Receives payment results from the WeChat SDK in an activity that shows the pay_result layout.
 * initView caches the api from WxManager and hands it the launching intent, and onNewIntent does
 * the same for later deliveries. Only an OK response of type COMMAND_PAY_BY_WX broadcasts a
 * pay-result extra of true. Cancel and communication errors are only logged, and every response
 * ends with the activity finishing.
 */
package com.galdetia.dracarys_android.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.wxutils.WxManager
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 创建的时候需要放在app名称加wxapi包名下
 * 需要注册activity
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {
    /**
     * Set in initView; while it is null, onNewIntent hands nothing to the SDK.
     */
    private var api: IWXAPI? = null

    override fun getLayoutID(): Int = R.layout.pay_result

    override fun initView(savedInstanceState: Bundle?) {
        api = WxManager.getInstance()!!.api
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        Logger.e("Test", "执行了支付相关操作.....")
    }

    override fun onResp(resp: BaseResp) {
        Log.d("Test", "app____onPayFinish, errCode = " + resp.errCode)
        // Responses of any other type skip the switch and only finish.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    Logger.e("Test", "支付成功")
                    val intent = Intent(WxResultReceiver.WX_ACTION_PAY_RESULT)
                    intent.putExtra(WxResultReceiver.EXTRA_WX_PAYRESULT, true)
                    ApplicationHolder.getmApplication().sendBroadcast(intent)
                    finish()
                }
                // Cancel and ERR_COMM only log; any other error code matches no branch, and the
                // activity still finishes below.
                BaseResp.ErrCode.ERR_USER_CANCEL -> Logger.e("Test", "您取消了支付，可能无法使用部分付费功能")
                BaseResp.ErrCode.ERR_COMM -> Logger.e("Test", "支付失败,请重新支付")
            }
        }
        finish()
    }
}

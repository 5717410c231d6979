/*
 * Shows the customer service contact options. initView gets a ServiceViewModel and starts loading
 * the service record. bindListener observes error and serviceData, caches the record in
 * serviceBean, and wires three buttons: online chat using the record's gm_id, dialing a phone
 * number, and copying a fixed WeChat id to the clipboard. The chat button works only once the
 * record has loaded with a gm_id, because serviceBean stays null until then.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.customer_service

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.galdetia.chatmodule.OnlineServiceActivity
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.permissioin.RxPermissions
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CustomerServiceBean

class CustomerServiceActivity : BaseActivity() {
    var VM : ServiceViewModel? = null
    var serviceBean : CustomerServiceBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        val nav = findViewById<NavigationStyleBar>(R.id.view_nav)
        nav.setTitle("联系客服")

        // The ViewModel is scoped to this activity, so it survives configuration changes, while
        // loadServiceInfo runs again on every initView.
        VM = ViewModelProvider(this).get(ServiceViewModel::class.java)
        VM?.loadServiceInfo(this.lifecycle)
    }

    override fun bindListener() {
        VM?.error?.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        // LiveData gives a new observer its latest value, so a response that arrived before this
        // observer was added is still cached.
        VM?.serviceData?.observe(this, Observer {
            serviceBean = it
        })

        findViewById<LinearLayout>(R.id.ll_to_contact).setOnClickListener{
            Logger.e("Test","去在线聊天")
            // Both the record and its gm_id must be present; otherwise the user sees a
            // load-failure toast.
            if (serviceBean != null && serviceBean!!.gm_id != null){
               OnlineServiceActivity.toContactGm(this , serviceBean!!.gm_id!!)
            }else{
                Toast.makeText(this,"客服信息加载失败", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<FrameLayout>(R.id.fl_call_service).setOnClickListener {
            requireCall()
        }

        findViewById<FrameLayout>(R.id.fl_copy_wx).setOnClickListener {
            val clipManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("simple text", "example_service01")
            clipManager.setPrimaryClip(clipData)
            Toast.makeText(this, "客服微信号已复制!", Toast.LENGTH_SHORT).show()
        }
    }

    fun requireCall(){
        // Below API 23 the permission is granted at install, so only newer versions check it at
        // runtime. A denied permission is requested through RxPermissions, and its boolean result
        // chooses between dialing and a long toast that points the user to the settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val callPermission = checkSelfPermission(Manifest.permission.CALL_PHONE)
            if (callPermission == PackageManager.PERMISSION_DENIED) {
                RxPermissions(this).request(
                    Manifest.permission.CALL_PHONE).subscribe { allGranted ->
                    if (allGranted) {
                        callPhone()
                    } else {
                        Toast.makeText(this, "请到手机设置里给应用分配拨打电话权限,否则应用无法正常使用", Toast.LENGTH_LONG).show()
                    }
                }
            }else{
                callPhone()
            }
        }else{
            callPhone()
        }
    }

    fun callPhone(){
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:" + "10000000000")
        intent.data = data
        startActivity(intent)
    }

    override fun getLayoutID()= R.layout.activity_customer_service
}

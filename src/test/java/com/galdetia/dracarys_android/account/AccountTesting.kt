package com.galdetia.dracarys_android.account

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.net.retrofit.ApiService
import com.galdetia.commonlib.net.retrofit.RetrofitClient
import com.galdetia.commonlib.net.retrofit.RetrofitHttpManager
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.wxapi.WXEntryActivity
import com.galdetia.dracarys_android.wxutils.WxManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import com.tencent.mm.opensdk.channel.a.a as MMessageChecksum

/** Support for the account area's tests: the stub's state, the login pages, the pickers and the WeChat app's answer. */
object AccountTesting {
    val state get() = AppTesting.server.state()
    private val kept = HashMap<String, JsonArray>()

    /** Keeps copies of the stub's lists that a test changes; [restore] puts them back for the next test. */
    fun keep(vararg lists: String) = lists.forEach { kept[it] = state.list(it).deepCopy() }

    fun restore() = synchronized(state) {
        kept.forEach { (name, copy) ->
            val list = state.list(name).iterator()
            while (list.hasNext()) list.apply { next(); remove() }
            state.list(name).addAll(copy)
        }
        kept.clear()
    }

    fun user(mobile: String): JsonObject? = synchronized(state) { state.find("users", "mobile", mobile) }

    /** The code the stub "sent" by SMS (it prints it on its console). */
    fun smsCode(mobile: String, type: String): String? = synchronized(state) {
        state.list("sms_codes").map { it.asJsonObject }.lastOrNull { it["mobile"].asString == mobile && it["type"].asString == type }
    }?.get("code")?.asString

    /** The role chosen at login, as SelectLoginWayFragment stores it. */
    fun chooseRole(type: LoginWayType) = IoUtils.getInstance().setParcelable("key_login_way", LoginWayItemBean(type, R.mipmap.bg_student))

    /**
     * The app's requests run through the first Retrofit service made in this JVM, whose TokenInteceptor remembers its
     * last refresh (and skips another within the token's lifetime): a test of the refresh starts, and leaves, a new one.
     */
    fun freshApiService() = RetrofitHttpManager::class.java.getDeclaredField("apiService").run {
        RetrofitClient.init()
        isAccessible = true
        set(null, RetrofitClient.mRetrofit.create(ApiService::class.java))
    }

    /** LoginActivity with a role row chosen (0 student, 1 parent, 2 teacher), on the password page. */
    fun loginPage(row: Int): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val roles = login.findViewById<RecyclerView>(R.id.rv_item)
        await("the role rows") { roles.findViewHolderForAdapterPosition(row) != null }
        roles.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        login.findViewById<TextView>(R.id.tv_to_login).performClick()
        await("the password page") { login.findViewById<View>(R.id.et_pwd) != null }
        return login
    }

    /** The login flow's page once it is shown. */
    fun <T : Fragment> LoginActivity.awaitPage(type: Class<T>): T {
        var page: Fragment? = null
        await(type.simpleName) {
            page = supportFragmentManager.findFragmentById(R.id.fragmentContainerView)?.childFragmentManager?.primaryNavigationFragment
            type.isInstance(page) && page!!.view != null
        }
        return type.cast(page)!!
    }

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Sends an SMS code from a page's send button and waits for the stub to have it. */
    fun View.sendCode(mobile: String, type: String): String {
        val before = smsCode(mobile, type)
        type(R.id.et_phone, mobile)
        click(R.id.tv_send_code)
        var code: String? = null
        await("the SMS code") { code = smsCode(mobile, type); code != null && code != before }
        return code!!
    }

    /** Confirms the picker shown last (PickViewManager) at the given wheel positions, or at its own. */
    fun confirmPicker(vararg positions: Int) {
        val root = (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView
        val views = ArrayList<View>()
        fun walk(v: View) {
            views.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        positions.forEachIndexed { i, p -> views.filterIsInstance<android.widget.NumberPicker>()[i].value = p }
        views.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    }

    /** The WeChat app's answer after the user authorizes: a SendAuth.Resp handed to WXEntryActivity as WeChat sends it. */
    fun weChatAuthorizes(code: String) {
        val resp = SendAuth.Resp().apply {
            this.code = code
            errCode = BaseResp.ErrCode.ERR_OK
            state = "wx_login"
        }
        val content = "weixin://sendresp?appid=" + WxManager.APP_ID
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", MMessageChecksum.a(content, Build.SDK_INT, "com.tencent.mm"))
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }
}

/*
 * Runs the volunteer-report screens under Robolectric against the stub server. Every test signs
 * in, builds one activity, clicks through its views, and then uses await to poll until the UI or
 * the server's state shows the expected result. The tests cover consultants filtered by province
 * and by search, and a consultant's services opening the form. They also cover the form's checks
 * and how it survives view re-creation and rotation, WeChat payment results checked against the
 * server's paid flag, an unpaid order's expiry, and the customer-service page. Orders are
 * JsonObjects held live in the server's state, so edits to them take that state's lock.
 */
package com.galdetia.dracarys_android.report

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galdetia.chatmodule.OnlineServiceActivity
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.report.ReportTesting.call
import com.galdetia.dracarys_android.report.ReportTesting.markPaid
import com.galdetia.dracarys_android.report.ReportTesting.newOrder
import com.galdetia.dracarys_android.report.ReportTesting.pick
import com.galdetia.dracarys_android.report.ReportTesting.rows
import com.galdetia.dracarys_android.report.ReportTesting.started
import com.galdetia.dracarys_android.ui.volunteer_report.AspirationReportActivity
import com.galdetia.dracarys_android.ui.volunteer_report.customer_service.CustomerServiceActivity
import com.galdetia.dracarys_android.ui.volunteer_report.detail.AspirationDetailActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.AspirationConfirmDialog
import com.galdetia.dracarys_android.ui.volunteer_report.form.AspirationFormActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.AspirationFragment
import com.galdetia.dracarys_android.ui.volunteer_report.form.OrderFailDialog
import com.galdetia.dracarys_android.ui.volunteer_report.form.ReportOrderFragment
import com.galdetia.dracarys_android.ui.volunteer_report.form.ReportPaySuccessFragment
import com.galdetia.dracarys_android.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J44-J48: consultants, a consultant's services, the form, payment (the billing stand-in answers unpaid), customer service. */
@RunWith(RobolectricTestRunner::class)
class VolunteerReportTest {
    /**
     * Used only as the package context for explicit intents to the screens under test.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every test starts on the stub server and signed in with type 0.
        AppTesting.useStubServer()
        AppTesting.signIn("13800000001", type = 0)
        // System properties are global to the JVM, so tearDown must clear this one, or later test
        // classes would still run with export-flag checks on.
        System.setProperty("robolectric.validateReceiverExportFlags", "true") // as Android 14 does for an app targeting 34
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.validateReceiverExportFlags")
    }

    /**
     * Keeps the text before the first space of each row, which is the name only when the name is
     * the row's first text view.
     */
    private fun names(list: RecyclerView) = rows(list).map { it.substringBefore(" ") }

    @Test
    fun consultantsByProvinceAndByName() {
        val screen = Robolectric.buildActivity(AspirationReportActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        // The city list must also be loaded, because the address click opens a picker built from
        // it.
        await("the consultants") { names(list) == listOf("李老师", "陈老师", "周老师") && screen.VM!!.cityList != null }
        assertTrue(rows(list)[0].contains("志愿填报咨询、一对一志愿规划"))
        screen.findViewById<TextView>(R.id.tv_address).performClick()
        pick("江苏省")
        await("Jiangsu's consultants") { names(list) == listOf("周老师") }
        screen.findViewById<TextView>(R.id.tv_address).performClick()
        // Zhejiang is picked again before searching, so the expected single result checks the
        // search within one province, not across all.
        pick("浙江省")
        val search = screen.findViewById<EditText>(R.id.et_search)
        search.setText("陈")
        // The search is triggered through the editor's search action, not by typing alone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await("the search in Zhejiang") { names(list) == listOf("陈老师") }
    }

    /**
     * Clicks the first service row's buy button and returns the intent it starts; in this test the
     * list has exactly one row.
     */
    private fun buy(detail: AspirationDetailActivity, list: RecyclerView): Intent {
        list.getChildAt(0).findViewById<TextView>(R.id.tv_buy).performClick()
        return started(detail)
    }

    @Test
    fun aServiceOpensTheFormAndAnUnpaidOrderGoesStraightToPayment() {
        val detail = Robolectric.buildActivity(AspirationDetailActivity::class.java, Intent(context, AspirationDetailActivity::class.java)
            .putExtra(AspirationDetailActivity.PARAM_TITLE, "陈老师").putExtra(AspirationDetailActivity.PARAM_ID, 2)).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.rv)
        await("the services") { rows(list).size == 1 }
        assertTrue(rows(list)[0], rows(list)[0].contains("志愿填报咨询") && rows(list)[0].contains("￥199.00"))
        // With no order yet, the form is opened with an empty order number and the row's service
        // id.
        var form = buy(detail, list)
        assertEquals(AspirationFormActivity::class.java.name, form.component!!.className)
        assertEquals("", form.getStringExtra(AspirationFormActivity.PARAM_OID_NO))
        assertEquals(1, form.getIntExtra(AspirationFormActivity.PARAM_SERVICE_ID, -1))

        // Once an order exists for this consultant and service, the same click carries its order
        // number, and the form then opens straight on the payment fragment.
        val order = newOrder(consultant = 2, service = 1)
        form = buy(detail, list)
        assertEquals(order.get("oid_no").asString, form.getStringExtra(AspirationFormActivity.PARAM_OID_NO))
        val screen = Robolectric.buildActivity(AspirationFormActivity::class.java, form).setup().get()
        await("the payment step") { screen.supportFragmentManager.findFragmentById(R.id.fl_content) is ReportOrderFragment }
    }

    /**
     * An empty order number opens the form step and an existing one opens the payment step. The
     * controller is returned so tests can recreate, pause or stop the activity.
     */
    private fun formController(oid: String, service: Int = 2) = Robolectric.buildActivity(AspirationFormActivity::class.java,
        Intent(context, AspirationFormActivity::class.java).putExtra(AspirationFormActivity.PARAM_CONSULTANT_ID, 1)
            .putExtra(AspirationFormActivity.PARAM_CONSULTANT_NAME, "李老师").putExtra(AspirationFormActivity.PARAM_SERVICE_ID, service)
            .putExtra(AspirationFormActivity.PARAM_OID_NO, oid)).setup()

    private fun formScreen(oid: String, service: Int = 2) = formController(oid, service).get()

    @Test
    fun theFormChecksRegionNameAndPhoneThenOpensThePayment() {
        val screen = formScreen("")
        val form = screen.supportFragmentManager.findFragmentById(R.id.fl_content) as AspirationFragment
        await("the cities") { form.vm.cityList!!.isNotEmpty() }
        val cities = form.vm.cityList
        // the form's view made again while the fragment stays
        screen.supportFragmentManager.beginTransaction().detach(form).commitNow()
        screen.supportFragmentManager.beginTransaction().attach(form).commitNow()
        val rows = form.requireView().findViewById<RecyclerView>(R.id.rv_info)
        // A new cityList object shows that re-attaching the fragment fetched the cities again.
        await("the form") { rows.childCount == 4 && form.vm.cityList !== cities }
        // Equal sizes show that the display names are rebuilt on each load rather than appended to
        // the old ones.
        assertEquals(form.vm.cityList!!.size, form.vm.cityStrList.size)
        fun field(i: Int) = rows.getChildAt(i).findViewById<EditText>(R.id.et_value)
        val submit = form.requireView().findViewById<TextView>(R.id.tv_submit)
        // The checks run in order, region before name, so each toast names only the first missing
        // field.
        submit.performClick()
        assertEquals("请选择地区", lastToast())
        field(0).performClick()
        pick("浙江省")
        await("the region") { field(0).text.toString() == "浙江省" }
        submit.performClick()
        assertEquals("请填写学生姓名", lastToast())
        field(1).setText("王小明")
        // This phone number is one digit short. It passes the form's local checks and is only
        // refused after confirming.
        field(2).setText("1380000000")
        field(3).setText("第一中学")
        // the name row's view recycled for the region row (a picker) and the phone row, then back
        val name = rows.getChildViewHolder(rows.getChildAt(1))
        form.infoAdapter.onBindViewHolder(name, 0)
        form.infoAdapter.onBindViewHolder(name, 2)
        form.infoAdapter.onBindViewHolder(name, 1)
        // After being bound as the picker row and back, the name field must be editable again. The
        // typed values must also live in dataList, because the views are reused.
        assertTrue(field(1).isFocusable)
        assertEquals(listOf("王小明", "1380000000"), form.infoAdapter.dataList.subList(1, 3).map { it.desc })

        // Submits, waits for a resumed confirmation and presses its sure button. Asserting exactly
        // one dialog catches submits that stack a second confirmation.
        fun confirm(): AspirationConfirmDialog {
            submit.performClick()
            await("the confirmation") { form.childFragmentManager.fragments.any { it is AspirationConfirmDialog && it.isResumed } }
            assertEquals(1, form.childFragmentManager.fragments.count { it is AspirationConfirmDialog })
            val dialog = form.childFragmentManager.fragments.last { it is AspirationConfirmDialog } as AspirationConfirmDialog
            dialog.requireView().findViewById<TextView>(R.id.tv_sure).performClick()
            return dialog
        }
        confirm()
        await("the phone check") { lastToast() == "手机号码格式不正确" }
        field(2).setText("13800000001")
        val dialog = confirm()
        assertEquals("王小明", dialog.requireView().findViewById<TextView>(R.id.tv_realname).text.toString())
        await("the payment step") { screen.supportFragmentManager.findFragmentById(R.id.fl_content) is ReportOrderFragment }
        val pay = screen.supportFragmentManager.findFragmentById(R.id.fl_content)!!
        // Service 2 is shown at ￥999.00. The order the server created must be unpaid (status 0)
        // and must carry the form's name, city and service.
        await("the price") { pay.requireView().findViewById<TextView>(R.id.tv_pay_mony).text.toString() == "￥999.00" }
        val order = AppTesting.server.state().find("orders", "oid_no", pay.requireArguments().getString(ReportOrderFragment.PARAM_ORD_ID))
        assertEquals(listOf("0", "王小明", "330000", "2"), listOf("status", "real_name", "city_id", "service_id").map { order.get(it).asString })
    }

    @Test
    fun theFormAndItsConfirmationOutliveARotation() {
        val controller = formController("")
        val form = controller.get().supportFragmentManager.findFragmentById(R.id.fl_content) as AspirationFragment
        val rows = form.requireView().findViewById<RecyclerView>(R.id.rv_info)
        await("the form") { rows.childCount == 4 && form.vm.cityList!!.isNotEmpty() }
        rows.getChildAt(0).findViewById<EditText>(R.id.et_value).performClick()
        pick("浙江省")
        listOf("王小明", "13800000001", "第一中学").forEachIndexed { i, text -> rows.getChildAt(i + 1).findViewById<EditText>(R.id.et_value).setText(text) }
        form.requireView().findViewById<TextView>(R.id.tv_submit).performClick()
        await("the confirmation") { form.childFragmentManager.fragments.any { it is AspirationConfirmDialog && it.isResumed } }
        val cities = form.vm.cityList

        // recreate destroys and rebuilds the activity as a rotation would, keeping fragments and
        // view models through saved state.
        val screen = controller.recreate().get()
        // A restored confirmation counts only once its listener is set again and it is resumed,
        // since pressing sure before then would do nothing.
        fun shown() = (screen.supportFragmentManager.findFragmentById(R.id.fl_content) as? AspirationFragment)?.childFragmentManager?.fragments
            ?.lastOrNull { it is AspirationConfirmDialog && it.listener != null && it.isResumed } as AspirationConfirmDialog?
        await("the confirmation again") { shown() != null && screen.VM!!.cityList !== cities }
        assertEquals(screen.VM!!.cityList!!.size, screen.VM!!.cityStrList.size)
        val again = screen.supportFragmentManager.findFragmentById(R.id.fl_content) as AspirationFragment
        assertEquals(listOf("浙江省", "王小明", "13800000001", "第一中学"), again.infoAdapter.dataList.map { it.desc })
        shown()!!.requireView().findViewById<TextView>(R.id.tv_sure).performClick()
        await("the payment step") { screen.supportFragmentManager.findFragmentById(R.id.fl_content) is ReportOrderFragment }
    }

    @Test
    fun payingAsksWeChatAndOnlyAPaidOrderSucceeds() {
        // The order comes from the server's state, so reads of it later in this test see the
        // server's own changes, such as the prepay id.
        val order = newOrder(consultant = 1, service = 2)
        val screen = formScreen(order.get("oid_no").asString)
        val pay = screen.supportFragmentManager.findFragmentById(R.id.fl_content) as ReportOrderFragment
        val view = pay.requireView()
        await("the pay info") { view.findViewById<TextView>(R.id.tv_pay_mony).text.toString() == "￥999.00" }
        // A text starting with 14:5 shows that the countdown has started just under fifteen
        // minutes.
        await("the countdown") { view.findViewById<TextView>(R.id.tv_pay_time).text.startsWith("14:5") }
        view.findViewById<RadioButton>(R.id.rb_zfb).performClick()
        view.findViewById<TextView>(R.id.tv_pay).performClick()
        // The rb_zfb option is refused with a toast, and no prepay is made.
        await("Alipay refused") { lastToast() == "暂不支持该支付方式" }
        view.findViewById<RadioButton>(R.id.rb_wx).performClick()
        view.findViewById<TextView>(R.id.tv_pay).performClick()
        await("the WeChat prepay") { !order.get("prepay_id").isJsonNull }

        // WeChat answers that it paid; the billing stand-in still says unpaid
        val ok = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }
        // A WeChat success response is delivered through a fresh entry activity. The app then asks
        // the server, which still holds the order as unpaid, so the fail dialog and toast follow.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(ok)
        await("the failure dialog") { pay.childFragmentManager.fragments.any { it is OrderFailDialog } }
        assertEquals("订单未支付", lastToast())

        // After the order is marked paid in the server's state, the same response leads to the
        // success step.
        markPaid(order)
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(ok)
        await("the success step") { screen.supportFragmentManager.findFragmentById(R.id.fl_content) is ReportPaySuccessFragment }
        screen.supportFragmentManager.findFragmentById(R.id.fl_content)!!.requireView().findViewById<TextView>(R.id.tv_online_contact).performClick()
        val chat = started(screen)
        assertEquals(OnlineServiceActivity::class.java.name, chat.component!!.className)
        // The chat is opened for this order's id, with target 1.
        assertEquals(order.get("id").asInt, chat.getIntExtra(OnlineServiceActivity.PARAM_ORDER_ID, -1))
        assertEquals(1, chat.getIntExtra(OnlineServiceActivity.PARAM_TARGET_ID, -1))
    }

    @Test
    fun anUnpaidOrderExpires() {
        val order = newOrder(consultant = 3, service = 3)
        // Expiry is set five seconds ahead, in whole seconds, and under the state's lock because
        // the server reads orders on its own thread.
        val expireAt = System.currentTimeMillis() / 1000 + 5
        synchronized(AppTesting.server.state()) { order.addProperty("expire_at", expireAt) }
        val controller = formController(order.get("oid_no").asString, service = 3)
        val pay = controller.get().supportFragmentManager.findFragmentById(R.id.fl_content) as ReportOrderFragment
        // The countdown follows the order's expiry, so it shows under ten seconds.
        await("the countdown") { pay.requireView().findViewById<TextView>(R.id.tv_pay_time).text.startsWith("00:0") }
        // The countdown must still run out while the activity is stopped, and the fail dialog must
        // appear.
        controller.pause().stop() // the user pays in WeChat
        await("the countdown's end") { pay.childFragmentManager.fragments.any { it is OrderFailDialog } }
        // This loop waits until the current second is past expireAt, so the server's
        // second-granular check sees the order as expired.
        while (System.currentTimeMillis() / 1000 <= expireAt) Thread.sleep(100)
        assertEquals("订单已关闭", call("POST", "/api/v1/ambition/pay_info", mapOf("oid_no" to order.get("oid_no").asString)).get("msg").asString)
        // The server closes the order by setting status to -2, and the pay_info call reports it as
        // closed.
        assertEquals(-2, order.get("status").asInt)
    }

    @Test
    fun customerServiceOpensTheChatCopiesTheWeChatIdAndDials() {
        val screen = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        // The buttons act on serviceBean, so the test waits for it to load before clicking.
        await("the service info") { screen.serviceBean != null }
        screen.findViewById<android.view.View>(R.id.ll_to_contact).performClick()
        val chat = started(screen)
        // The contact button opens a chat with the GM target type and target id 1.
        assertEquals(OnlineServiceActivity.TARGET_TYPE_GM, chat.getStringExtra(OnlineServiceActivity.PARAM_TARGET_TYPE))
        assertEquals(1, chat.getIntExtra(OnlineServiceActivity.PARAM_TARGET_ID, -1))
        screen.findViewById<android.view.View>(R.id.fl_copy_wx).performClick()
        val clip = (screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("example_service01", clip.getItemAt(0).text.toString())
        // With CALL_PHONE granted, the call button starts an ACTION_DIAL intent with a tel: URI.
        shadowOf(screen.application).grantPermissions(Manifest.permission.CALL_PHONE)
        screen.findViewById<android.view.View>(R.id.fl_call_service).performClick()
        val dial = started(screen)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10000000000", dial.data.toString())
    }
}

/*
 * Covers the order and evaluation screens along with the stub's order rules. Each test signs in,
 * often creates an order with ReportTesting.newOrder and advances it with markPaid. It then drives
 * the order list, order detail, evaluation list or evaluation form, reading rows through their
 * adapters and the next screen through started. The order object is read again after each action,
 * and its status, id_del, stars and evaluate fields show what was stored. The rule tests call the
 * HTTP endpoints directly and compare the returned msg.
 */
package com.galdetia.dracarys_android.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.AppTesting.texts
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.report.ReportTesting.call
import com.galdetia.dracarys_android.report.ReportTesting.markPaid
import com.galdetia.dracarys_android.report.ReportTesting.newOrder
import com.galdetia.dracarys_android.report.ReportTesting.rows
import com.galdetia.dracarys_android.report.ReportTesting.started
import com.galdetia.dracarys_android.ui.mine.comment.MineCommentActivity
import com.galdetia.dracarys_android.ui.mine.comment.MineCommentAdapter
import com.galdetia.dracarys_android.ui.mine.comment.MineCommentFragment
import com.galdetia.dracarys_android.ui.mine.comment.WriteCommentActivity
import com.galdetia.dracarys_android.ui.mine.order.MineOrderActivity
import com.galdetia.dracarys_android.ui.mine.order.MineOrderAdapter
import com.galdetia.dracarys_android.ui.mine.order.detail.MineOrderDetailActivity
import com.galdetia.dracarys_android.ui.volunteer_report.AspirationReportActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.AspirationFormActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.OrderFailDialog
import com.galdetia.dracarys_android.widget.CommonTipsDialog
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J40 my orders (list by status, search, detail, cancel, delete) and J41 my evaluations, with the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class OrderCommentTest {

    /**
     * Only sets up the stub; each test signs in with the account it needs.
     */
    @Before
    fun setUp() {
        AppTesting.useStubServer()
        System.setProperty("robolectric.validateReceiverExportFlags", "true") // as Android 14 does for an app targeting 34
    }

    @After
    fun tearDown() {
        // Cleared after each test so the stricter receiver check does not carry over to later
        // tests in the same JVM.
        System.clearProperty("robolectric.validateReceiverExportFlags")
    }

    private fun list(tab: Fragment) = tab.requireView().findViewById<RecyclerView>(R.id.rv_order)
    /**
     * Order ids in the adapter's order; the tests use an id's index here with getChildAt to find
     * its row.
     */
    private fun orders(tab: Fragment) = (list(tab).adapter as MineOrderAdapter).dataList.map { it.id }

    /**
     * Each tab opens its confirmation in its own child fragment manager. This waits until that
     * dialog is resumed, then presses the confirm button.
     */
    private fun confirm(tips: Fragment) {
        await("the confirmation") { tips.childFragmentManager.fragments.any { it is CommonTipsDialog && it.isResumed } }
        (tips.childFragmentManager.fragments.last { it is CommonTipsDialog } as CommonTipsDialog).tv_sure!!.performClick()
    }

    @Test
    fun cancelAnUnpaidOrderThenDeleteIt() {
        AppTesting.signIn("13800000004", type = 0)
        val order = newOrder()
        val id = order.get("id").asInt
        val screen = Robolectric.buildActivity(MineOrderActivity::class.java).setup().get()
        // Index 1 of fragmentList is the unpaid tab; the test later uses index 4 for cancelled
        // orders, and another test uses index 0 for all orders.
        val unpaid = screen.fragmentList[1]
        // Waits for both the data and laid-out rows, because getChildAt needs the views.
        await("the unpaid tab") { id in orders(unpaid) && list(unpaid).childCount > 0 }
        // Every order in the unpaid tab has status 0.
        assertTrue(orders(unpaid).all { o -> (list(unpaid).adapter as MineOrderAdapter).dataList.first { it.id == o }.status == 0 })
        val row = list(unpaid).getChildAt(orders(unpaid).indexOf(id))
        assertTrue(texts(row).containsAll(listOf("待付款", "取消订单", "立即支付", "李老师")))
        // On an unpaid row tv_ok pays: it starts the form with the order's oid_no.
        row.findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals(order.get("oid_no").asString, started(screen).getStringExtra(AspirationFormActivity.PARAM_OID_NO))
        row.findViewById<TextView>(R.id.tv_cancel).performClick()
        // Once confirmed, the order leaves the unpaid tab and reads status -2, the status the
        // cancelled tab lists.
        confirm(unpaid)
        await("the cancel") { id !in orders(unpaid) }
        assertEquals(-2, order.get("status").asInt)

        // On the cancelled tab the same two buttons mean buying again (tv_ok opens the report
        // screen) and deleting (tv_cancel).
        screen.findViewById<ViewPager>(R.id.vp).currentItem = 4
        val cancelled = screen.fragmentList[4]
        await("the cancelled tab") { id in orders(cancelled) && list(cancelled).childCount > 0 }
        val cancelledRow = list(cancelled).getChildAt(orders(cancelled).indexOf(id))
        assertTrue(texts(cancelledRow).containsAll(listOf("已取消", "删除订单", "再次购买")))
        cancelledRow.findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals(AspirationReportActivity::class.java.name, started(screen).component!!.className)
        cancelledRow.findViewById<TextView>(R.id.tv_cancel).performClick()
        confirm(cancelled)
        await("the delete") { id !in orders(cancelled) }
        // Deleting sets id_del to 1 on the order.
        assertEquals(1, order.get("id_del").asInt)
    }

    @Test
    fun searchOpensAPaidOrdersDetailWithItsPayment() {
        AppTesting.signIn("13800000001", type = 0)
        val screen = Robolectric.buildActivity(MineOrderActivity::class.java).setup().get()
        val all = screen.fragmentList[0]
        // This account has the seeded orders 1 to 4.
        await("all orders") { orders(all).containsAll(listOf(1, 2, 3, 4)) }
        assertEquals(-2, (list(all).adapter as MineOrderAdapter).dataList.first { it.id == 4 }.status) // expired unpaid order
        val search = screen.findViewById<EditText>(R.id.et_search)
        search.setText("AM2024061010000001")
        // The search is triggered through the editor's IME search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Only order 1 matches the number, and exactly one row is laid out.
        await("the search") { orders(all) == listOf(1) && list(all).childCount == 1 }
        list(all).getChildAt(0).performClick()
        val intent = started(screen)
        val detail = Robolectric.buildActivity(MineOrderDetailActivity::class.java, intent).setup().get()
        // The expected pay time, given in seconds, goes through the same DateUtils formatter, so
        // it matches the screen in whatever time zone the test runs.
        val payTime = DateUtils.getDateToString(1717985100 * 1000L, "yyyy-MM-dd HH:mm:ss")
        await("the detail") { texts(detail.window.decorView).contains(payTime) }
        assertTrue(texts(detail.window.decorView).containsAll(listOf("已付款", "在线沟通", "一对一志愿规划", "微信支付", "王小明")))
    }

    /** The detail screen's intent for a new unpaid order of the signed-in user. */
    private fun newOrderDetail() = Intent(RuntimeEnvironment.getApplication(), MineOrderDetailActivity::class.java)
        .putExtra(MineOrderDetailActivity.PARAM_ID, newOrder(consultant = 2).get("id").asInt)

    @Test
    fun cancellingFromTheDetailTellsTheList() {
        AppTesting.signIn("13800000004", type = 0)
        val detail = Robolectric.buildActivity(MineOrderDetailActivity::class.java, newOrderDetail()).setup().get()
        val status = detail.findViewById<TextView>(R.id.tv_statu)
        await("the unpaid order") { status.text.toString() == "待付款" }
        // Keeps the first loaded bean so that a second load can be detected by identity.
        val first = detail.detailBean
        detail.loadDeatil()
        await("the reload") { detail.detailBean !== first }
        // After two loads exactly one WxResultReceiver is registered.
        assertEquals(1, shadowOf(detail.application).registeredReceivers.count { it.broadcastReceiver is WxResultReceiver })
        detail.findViewById<TextView>(R.id.tv_bottom_cancel).performClick()
        // Unlike the list tabs, the detail opens its confirmation in its own
        // supportFragmentManager.
        await("the confirmation") { detail.supportFragmentManager.fragments.any { it is CommonTipsDialog && it.isResumed } }
        (detail.supportFragmentManager.fragments.last { it is CommonTipsDialog } as CommonTipsDialog).tv_sure!!.performClick()
        await("the cancelled order") { status.text.toString() == "已取消" }
        // After a cancel, RESULT_OK is the activity's result for whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16)) // past the payment time
        // A cancelled order's countdown must not end in the failure dialog.
        assertFalse(detail.supportFragmentManager.fragments.any { it is OrderFailDialog })
    }

    @Test
    fun thePaymentTimeEndsWhileTheDetailIsStopped() {
        AppTesting.signIn("13800000004", type = 0)
        val intent = newOrderDetail()
        val controller = Robolectric.buildActivity(MineOrderDetailActivity::class.java, intent).setup()
        // Waits for the payment countdown to exist before the activity is left.
        await("the countdown") { controller.get().countTimer != null }
        controller.pause().stop() // the user left the app
        // Sixteen minutes of main-looper time pass at once while the activity is stopped, and the
        // failure dialog is still added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is OrderFailDialog })
        // The stopped activity's state is saved and handed to a new instance, which must show the
        // dialog again.
        val saved = Bundle().also { controller.saveInstanceState(it) }
        val restored = Robolectric.buildActivity(MineOrderDetailActivity::class.java, intent).setup(saved).get() // the process let go meanwhile
        assertTrue(restored.supportFragmentManager.fragments.any { it is OrderFailDialog })
    }

    @Test
    fun onlyAnUnpaidOrderCancelsAndOnlyACancelledOneDeletes() {
        AppTesting.signIn("13800000004", type = 0)
        val order = newOrder(consultant = 3, service = 2)
        val id = order.get("id").asInt
        // Deleting is refused while the order is unpaid.
        assertEquals("只能删除已取消的订单", call("DELETE", "/api/v1/user/order/$id").get("msg").asString)
        markPaid(order)
        // Once the order is paid, cancelling is refused.
        assertEquals("只能取消待付款的订单", call("PUT", "/api/v1/user/order/cancel/$id").get("msg").asString)
        AppTesting.signIn("13800000001", type = 0)
        // Signed in as another user, the same id is reported as not existing.
        assertEquals("订单不存在", call("GET", "/api/v1/user/order/$id").get("msg").asString) // another user's order
    }

    private fun comments(tab: Fragment) = (tab.requireView().findViewById<RecyclerView>(R.id.rv_comment).adapter as MineCommentAdapter).dataList

    @Test
    fun evaluateAFinishedOrderThenSeeTheEvaluation() {
        AppTesting.signIn("13800000004", type = 0)
        val order = newOrder(consultant = 2)
        // A finished order is due for evaluation, so it appears in the pending tab at index 0.
        markPaid(order, finished = true)
        val screen = Robolectric.buildActivity(MineCommentActivity::class.java).setup().get()
        val pending = screen.fragmentList[0]
        val pendingList = pending.requireView().findViewById<RecyclerView>(R.id.rv_comment)
        await("the pending evaluations") { comments(pending).any { it.id == order.get("id").asInt } && pendingList.childCount > 0 }
        val row = pendingList.getChildAt(comments(pending).indexOfFirst { it.id == order.get("id").asInt })
        // The row shows the consultant, the service, the price with two decimals and the evaluate
        // button.
        assertTrue(texts(row).containsAll(listOf("陈老师", "志愿填报咨询", "￥199.00", "评价")))
        row.findViewById<TextView>(R.id.tv_comment).performClick()
        val write = Robolectric.buildActivity(WriteCommentActivity::class.java, started(screen)).setup().get()
        val submit = write.findViewById<TextView>(R.id.tv_submit)
        submit.performClick()
        // Submitting with no satisfaction level chosen is refused with a toast.
        assertEquals("请选择满意程度", lastToast())
        write.findViewById<RadioButton>(R.id.rb_good).performClick()
        // Content made only of spaces counts as empty.
        write.findViewById<EditText>(R.id.et_content).setText("  ")
        submit.performClick()
        assertEquals("请填写评价内容", lastToast())
        write.findViewById<EditText>(R.id.et_content).setText("分析很到位")
        submit.performClick()
        await("the evaluation") { write.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(write).resultCode)
        // A valid submit finishes the form with RESULT_OK and stores rb_good as stars 1 along with
        // the text.
        assertEquals(listOf("1", "分析很到位"), listOf(order.get("stars").asString, order.get("evaluate").asString))

        val done = screen.fragmentList[1] as MineCommentFragment
        // The written tab is loaded explicitly before its rows are read.
        done.loadData()
        val doneList = done.requireView().findViewById<RecyclerView>(R.id.rv_comment)
        await("the written evaluations") { comments(done).any { it.id == order.get("id").asInt } && doneList.childCount > 0 }
        // Opening a written evaluation uses WriteCommentActivity again, now showing the stored
        // choice and text with the text field disabled.
        doneList.getChildAt(comments(done).indexOfFirst { it.id == order.get("id").asInt }).findViewById<TextView>(R.id.tv_comment).performClick()
        val view = Robolectric.buildActivity(WriteCommentActivity::class.java, started(screen)).setup().get()
        assertTrue(view.findViewById<RadioButton>(R.id.rb_good).isChecked)
        assertEquals("分析很到位", view.findViewById<EditText>(R.id.et_content).text.toString())
        assertFalse(view.findViewById<EditText>(R.id.et_content).isEnabled)
    }

    @Test
    fun anEvaluationNeedsAFinishedOrderStarsAndTextAndIsWrittenOnce() {
        AppTesting.signIn("13800000004", type = 0)
        val order = newOrder(consultant = 2)
        fun evaluate(stars: Int, text: String) = call("POST", "/api/v1/user/evaluate", mapOf("id" to order.get("id").asInt, "stars" to stars, "evaluate" to text))
        // The order is still unpaid, so the evaluation is refused.
        assertEquals("订单完成后才能评价", evaluate(1, "好").get("msg").asString)
        markPaid(order, finished = true)
        // 3 is not an accepted star value.
        assertEquals("请选择满意程度", evaluate(3, "好").get("msg").asString)
        // 101 characters exceed the 100-character limit.
        assertEquals("请填写100字以内的评价内容", evaluate(2, "好".repeat(101)).get("msg").asString)
        // -2 is accepted, so this first evaluation is stored.
        assertEquals(200, evaluate(-2, "不满意").get("status").asInt)
        // A second evaluation of the same order is refused.
        assertEquals("该订单已评价", evaluate(2, "改成满意").get("msg").asString)
    }
}

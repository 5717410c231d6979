/*
 * Exercises the Mine tab, the profile editor, settings, account security and account binding
 * against the stub server. Each test starts signed in as 13800000001 with the student role, and
 * some tests then sign in again as a parent, a teacher or another student. The users, SMS code and
 * WeChat profile lists are copied in setUp and put back in tearDown. The profile and deletion
 * tests also check how the adapter and dialog behave on rebinding and on recreation.
 */
package com.galdetia.dracarys_android.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.commonlib.widget.pickphoto.PickerPhotoDialogFragment
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.AppTesting.texts
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.account.AccountTesting.chooseRole
import com.galdetia.dracarys_android.account.AccountTesting.click
import com.galdetia.dracarys_android.account.AccountTesting.confirmPicker
import com.galdetia.dracarys_android.account.AccountTesting.sendCode
import com.galdetia.dracarys_android.account.AccountTesting.type
import com.galdetia.dracarys_android.account.AccountTesting.user
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.ui.H5Activity
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.ui.mine.MineFragment
import com.galdetia.dracarys_android.ui.mine.bind.BindAccountActivity
import com.galdetia.dracarys_android.ui.mine.security.AccountSecurityActivity
import com.galdetia.dracarys_android.ui.mine.security.BindMobileActivity
import com.galdetia.dracarys_android.ui.mine.security.ModifyPwdActivity
import com.galdetia.dracarys_android.ui.mine.setting.SettingActivity
import com.galdetia.dracarys_android.ui.mine.userInfo.UserInfoActivity
import com.galdetia.dracarys_android.widget.CommonTipsDialog
import com.galdetia.stubserver.ApiError
import me.iwf.photopicker.PhotoPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** J9 bindings, J38 Mine tab, J39 profile, J42 settings, J43 account security. */
@RunWith(RobolectricTestRunner::class)
class MineAccountTest {

    @Before
    fun setUp() {
        AppTesting.useStubServer()
        AccountTesting.keep("users", "sms_codes", "wx_profiles")
        // The user is signed in before the role is stored, and both happen before any screen is
        // built, so each screen reads them as it starts.
        AppTesting.signIn("13800000001", type = 0)
        chooseRole(LoginWayType.STUDENT)
    }

    @After
    fun tearDown() = AccountTesting.restore()

    /**
     * The page is ready once the student mobile field exists inside fl_content. The password
     * "123456" is typed for every binding.
     */
    private fun bindFrom(mobile: String): View {
        val activity = Robolectric.buildActivity(BindAccountActivity::class.java).setup().get()
        val page = activity.findViewById<View>(R.id.fl_content)
        await("the binding page") { page.findViewById<View>(R.id.et_stu_mobile) != null }
        page.type(R.id.et_stu_mobile, mobile)
        page.type(R.id.et_pwd, "123456")
        return page
    }

    @Test
    fun aParentBindsAStudentOfTheChosenApp() {
        AppTesting.signIn("13800000002", type = 1)
        chooseRole(LoginWayType.PARENT)
        val page = bindFrom("13800000006")
        page.click(R.id.tv_bind_app)
        // The single wheel is moved to position 2 before confirming, and that entry's app name is
        // then shown on the button.
        confirmPicker(2)
        assertEquals("天天进步高考智能学伴", page.findViewById<TextView>(R.id.tv_bind_app).text)
        page.click(R.id.tv_submit)
        await("the binding") { lastToast() == "绑定成功!" }
        // The parent's binds list in the stub now holds 6.
        assertTrue(user("13800000002")!!.getAsJsonArray("binds").map { it.asInt }.contains(6))
        // A successful binding closes BindAccountActivity.
        assertTrue((page.context as Activity).isFinishing)
    }

    @Test
    fun aTeacherBindsTheTeachersAccount() {
        AppTesting.signIn("13800000003", type = 2)
        // binds is the stub's own array, read before the binding, so it shows the added id later
        // without the user being read again.
        val binds = user("13800000003")!!.getAsJsonArray("binds")
        val seeded = binds.deepCopy()
        chooseRole(LoginWayType.TEACHER)
        val page = bindFrom("13800000005")
        assertTrue(texts(page).contains("绑定教师"))
        page.click(R.id.tv_submit)
        await("the binding") { lastToast() == "绑定成功!" }
        // The new id is appended after the seeded ones. For example, seeded ids [a, b] become [a,
        // b, 5].
        assertEquals(seeded.map { it.asInt } + 5, binds.map { it.asInt })
        // The array is emptied in place and then refilled, so the stub's user keeps its same array
        // with the seeded ids.
        while (binds.size() > 0) binds.remove(0)
        binds.addAll(seeded)
    }

    private fun mineTab(): MineFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The Mine tab is selected before currentFragment is read, so the cast is to MineFragment.
        main.selectTab(R.id.mineFragment)
        val mine = main.currentFragment as MineFragment
        await("the Mine tab") { mine.view != null }
        return mine
    }

    @Test
    fun theMineTabShowsTheUserAndTheMenuOfTheRole() {
        val student = texts(mineTab().requireView())
        assertTrue(student.contains("小明"))
        assertTrue(student.contains("我的关注"))
        // The student's menu has no account-binding entry, while the parent's menu has one among
        // its 7 rows.
        assertFalse(student.contains("绑定账号"))

        AppTesting.signIn("13800000002", type = 1)
        chooseRole(LoginWayType.PARENT)
        val parent = mineTab()
        assertTrue(texts(parent.requireView()).contains("王妈妈"))
        assertEquals(7, parent.requireView().findViewById<RecyclerView>(R.id.rv_item).adapter!!.itemCount)
        assertTrue(texts(parent.requireView()).contains("绑定账号"))
    }

    @Test
    fun theProfileIsEditedWithAnUploadedAvatar() {
        // The storage permission is granted before the album is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        val rows = info.findViewById<RecyclerView>(R.id.rv)
        // The adapter is read only after all 6 rows and the grade list have loaded.
        await("the profile") { info.adapter.itemCount == 6 && info.presenter!!.classList.isNotEmpty() }
        assertEquals(listOf("王小明", "小明", "男", "浙江省杭州市", "第一中学", "高三"), info.adapter.dataList.map { it.value })

        info.findViewById<View>(R.id.cl_header).performClick()
        await("the photo picker") { info.supportFragmentManager.fragments.any { it is PickerPhotoDialogFragment } }
        val picker = info.supportFragmentManager.fragments.first { it is PickerPhotoDialogFragment } as PickerPhotoDialogFragment
        picker.requireView().click(R.id.album)
        val pick = shadowOf(info).nextStartedActivityForResult.intent
        // The 2048 bytes count 0 to 255 and repeat, so a download that differed in any byte would
        // fail the comparison.
        val photo = File(info.cacheDir, "chosen.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The picker's result is handed back as a list of paths holding only the new file.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, arrayListOf(photo.path)))
        await("the upload") { info.presenter!!.headImg.startsWith("http") }
        // The URL the stub returned serves exactly the bytes that were uploaded.
        assertTrue(URL(info.presenter!!.headImg).readBytes().contentEquals(photo.readBytes()))

        // the nickname row's view recycled for 性别 (a picker), then for 所在学校 (typed), then back
        val nickname = rows.findViewHolderForAdapterPosition(1)!!
        info.adapter.onBindViewHolder(nickname, 2)
        info.adapter.onBindViewHolder(nickname, 4)
        // After it is bound to the school row, which is typed into, the field becomes focusable
        // again after being bound to the gender picker row.
        assertTrue(nickname.itemView.findViewById<View>(R.id.et_value).isFocusable)
        info.adapter.onBindViewHolder(nickname, 1)
        // Rebinding one holder through three positions left every row's value unchanged.
        assertEquals(listOf("王小明", "小明", "男", "浙江省杭州市", "第一中学", "高三"), info.adapter.dataList.map { it.value })
        nickname.itemView.type(R.id.et_value, "明明")
        // Typing into the holder now bound to the nickname row does not write into the school row
        // it was bound to before.
        assertEquals("第一中学", info.adapter.dataList[4].value)
        info.findViewById<View>(R.id.tv_submit).performClick()
        await("the save") { info.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        // The avatar is saved as the uploaded URL, and the nickname is saved both in the stub and
        // in UserManager.
        assertEquals(info.presenter!!.headImg, user("13800000001")!!["avatar"].asString)
        assertEquals("明明", user("13800000001")!!["nickname"].asString)
        assertEquals("明明", UserManager.getInstance().user?.nickname)
    }

    @Test
    fun settingsOpenThePagesClearTheCacheAndLogOutEndsTheSession() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.cl_privacy).performClick()
        val page = shadowOf(settings).nextStartedActivity
        assertEquals(H5Activity::class.java.name, page.component?.className)
        assertEquals("file:///android_asset/privacy.html", page.getStringExtra(H5Activity.PARAM_URL))
        // The file is written to the cache folder first, so the clear row's effect on it can be
        // seen.
        val cached = File(settings.cacheDir, "cached.jpg").apply { writeText("x") }
        settings.findViewById<View>(R.id.cl_clear).performClick()
        assertFalse(cached.exists())

        val token = TokenManager.getInstance().token!!.token
        settings.findViewById<View>(R.id.tv_loginout).performClick()
        next(settings, LoginActivity::class.java)
        assertNull(TokenManager.getInstance().token)
        assertNull(UserManager.getInstance().user)
        // The stub looks the old token up under its lock, and here it throws an ApiError with
        // 410000 because logging out ended the session there as well.
        val refused = runCatching { synchronized(AccountTesting.state) { AccountTesting.state.userOfToken(token) } }.exceptionOrNull()
        assertEquals(410000, (refused as ApiError).status)
    }

    private fun security() = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().get()

    @Test
    fun aPhoneIsBoundToAnAccountWithout() {
        // The user's phone is blanked in the stub under its lock before the security page reads
        // the account.
        synchronized(AccountTesting.state) { user("13800000001")!!.addProperty("mobile", "") }
        val security = security()
        // The page reads the account asynchronously, and the bind-phone row is enabled only once
        // it has loaded.
        await("the account") { security.findViewById<View>(R.id.cl_bind_mobile).isEnabled }
        assertEquals("", security.findViewById<TextView>(R.id.tv_wx_nickname).text.toString())
        assertTrue(security.findViewById<View>(R.id.cl_bind_wx).isEnabled)
        security.findViewById<View>(R.id.cl_bind_mobile).performClick()
        val bind = next(security, BindMobileActivity::class.java)
        val page = bind.window.decorView
        page.type(R.id.et_code, page.sendCode("13900000431", "bind"))
        page.click(R.id.tv_submit)
        await("the binding") { bind.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        // The new phone now finds the same account, id 1.
        assertEquals(1, user("13900000431")!!["id"].asInt)
    }

    @Test
    fun thePasswordIsResetWithAnSmsCode() {
        val security = security()
        security.findViewById<View>(R.id.cl_edity_pwd).performClick()
        val modify = next(security, ModifyPwdActivity::class.java)
        val page = modify.window.decorView
        // The page is filled in with the signed-in phone before anything is typed.
        assertEquals("13800000001", page.findViewById<TextView>(R.id.et_phone).text.toString())
        page.type(R.id.et_phone, "")
        page.click(R.id.tv_send_code)
        // The empty-phone refusal is checked without waiting, because it comes before any request
        // is sent.
        assertEquals("手机号不能为空", lastToast())
        assertTrue(page.findViewById<TextView>(R.id.tv_send_code).isEnabled)
        // The same send button then sends a real code, of type "reset", once the phone is typed
        // back in.
        page.type(R.id.et_code, page.sendCode("13800000001", "reset"))
        page.type(R.id.et_pwd, "abcdef")
        page.type(R.id.et_repwd, "abcdef")
        page.click(R.id.tv_submit)
        await("the reset") { modify.isFinishing }
        assertEquals("密码修改成功", lastToast())
        // The login request goes straight to the stub and uses the new password.
        AppTesting.post("/api/v1/login", mapOf("mobile" to "13800000001", "password" to "abcdef", "type" to 0))
    }

    @Test
    fun weChatIsBoundToTheAccount() {
        val security = security()
        val row = security.findViewById<ConstraintLayout>(R.id.cl_bind_wx)
        // The row is clicked only after the account has loaded and the row is enabled.
        await("the account") { row.isEnabled }
        row.performClick()
        AccountTesting.weChatAuthorizes("auth-code-j43")
        await("the WeChat name") { security.findViewById<TextView>(R.id.tv_wx_nickname).text.startsWith("wx_") }
        // Once WeChat is bound, the row is disabled so the account cannot be bound again.
        assertFalse(row.isEnabled)
    }

    @Test
    fun theAccountIsDeletedAfterConfirming() {
        AppTesting.signIn("13800000004", type = 0)
        val turned = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup()
        turned.get().findViewById<View>(R.id.cl_account_logoff).performClick()
        await("the confirmation") { turned.get().supportFragmentManager.fragments.any { it is CommonTipsDialog } }
        val asked = turned.get().supportFragmentManager.fragments.first { it is CommonTipsDialog } as CommonTipsDialog
        // Characters 0 to 2 of the new content are colored blue, and exactly one foreground span
        // covers them.
        asked.setContentAppointColor("该账户", 0, 2, Color.BLUE)
        val marked = asked.requireView().findViewById<TextView>(R.id.tv_content).text as Spanned
        assertEquals(Color.BLUE, marked.getSpans(0, 2, ForegroundColorSpan::class.java).single().foregroundColor)
        // turned while asking: the restored copy has lost its listener and closes, the account stays
        turned.recreate()
        // The recreated activity's dialog must close on its own, and the user is then checked to
        // still be in the stub.
        await("the restored confirmation to close") { turned.get().supportFragmentManager.fragments.none { it is CommonTipsDialog } }
        assertTrue(user("13800000004") != null)

        // A fresh security page is used for the real deletion, which is confirmed through tv_sure.
        val security = security()
        security.findViewById<View>(R.id.cl_account_logoff).performClick()
        await("the confirmation") { security.supportFragmentManager.fragments.any { it is CommonTipsDialog } }
        val dialog = security.supportFragmentManager.fragments.first { it is CommonTipsDialog } as CommonTipsDialog
        assertEquals("是否注销账户", dialog.requireView().findViewById<TextView>(R.id.tv_title).text)
        dialog.requireView().click(R.id.tv_sure)
        // Deleting the account ends in LoginActivity with a toast, removes the user from the stub,
        // and clears the token.
        next(security, LoginActivity::class.java)
        assertEquals("账户已注销", lastToast())
        assertNull(user("13800000004"))
        assertNull(TokenManager.getInstance().token)
    }
}

/*
 * Drives the login, registration, WeChat and session flows through the real screens against the
 * stub server, and checks both what the screens show and what the stub's lists hold afterwards.
 * Every test starts signed out with a new Retrofit service. The users, SMS code and WeChat profile
 * lists are copied before each test and put back after it, so rows a test adds or edits do not
 * reach the next test. Screens are driven only through clicks and typed text, and each step waits
 * with await for the page, toast or stub record it needs.
 */
package com.galdetia.dracarys_android.account

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.net.StudentInfoManager
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.net.retrofit.RetrofitClient
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.account.AccountTesting.awaitPage
import com.galdetia.dracarys_android.account.AccountTesting.click
import com.galdetia.dracarys_android.account.AccountTesting.confirmPicker
import com.galdetia.dracarys_android.account.AccountTesting.loginPage
import com.galdetia.dracarys_android.account.AccountTesting.sendCode
import com.galdetia.dracarys_android.account.AccountTesting.type
import com.galdetia.dracarys_android.account.AccountTesting.user
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.ui.home.HomeFragment
import com.galdetia.dracarys_android.ui.login.BindStudentsFragment
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.ui.login.LoginByAccountFragment
import com.galdetia.dracarys_android.ui.login.LoginByMobileFragment
import com.galdetia.dracarys_android.ui.login.RegisterFragment
import com.galdetia.dracarys_android.ui.login.WritePersonInfoFragment
import com.galdetia.dracarys_android.ui.login.WxBindPhoneFragment
import com.galdetia.dracarys_android.ui.mine.security.AccountSecurityActivity
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import okhttp3.OkHttpClient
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

/** J5 SMS code, J6 login by code, J7 register, J8 WeChat login, J10 personal info, J11 token refresh and re-login. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowsTest {

    @Before
    fun setUp() {
        // The stub server is chosen first, before any token is cleared or a new Retrofit service
        // is made.
        AppTesting.useStubServer()
        TokenManager.getInstance().cleanToken()
        UserManager.getInstance().cleanUser()
        // The service is made after the token and user are cleared, so its interceptor starts from
        // a signed-out state.
        AccountTesting.freshApiService()
        // These are the lists that registering, sending codes and binding WeChat write to; restore
        // in tearDown takes back exactly these.
        AccountTesting.keep("users", "sms_codes", "wx_profiles")
    }

    @After
    fun tearDown() {
        // the last screen's requests end before their users are taken back, or they hear 410000 and start
        // LoginActivity in the next test
        await("the app's requests") { (RetrofitClient.mRetrofit.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
        AccountTesting.restore()
        // MineAccountTest's setUp makes no service of its own, so this gives whichever test runs
        // next one that holds no refresh remembered from this test.
        AccountTesting.freshApiService()
    }

    /**
     * Row 0 picks the student role. The code-login link then swaps the password page for
     * LoginByMobileFragment, and this helper returns only once that page has a view.
     */
    private fun mobilePage(): LoginActivity {
        val login = loginPage(0)
        login.findViewById<View>(R.id.fl_to_code).performClick()
        login.awaitPage(LoginByMobileFragment::class.java)
        return login
    }

    @Test
    fun anSmsCodeCountsDownAndLogsIn() {
        val login = mobilePage()
        // awaitPage returns at once here, because mobilePage has already waited for this fragment.
        val page = login.awaitPage(LoginByMobileFragment::class.java).requireView()
        // sendCode waits for a code that differs from any earlier one for this phone and type, so
        // a code left over from another test is not used.
        val code = page.sendCode("13800000001", "login")
        await("the confirmation") { lastToast() == "验证码已发送!" }
        val send = page.findViewById<TextView>(R.id.tv_send_code)
        assertFalse(send.isEnabled)
        // The text is shown in the assert's message. The countdown has begun once the button is
        // disabled and shows a seconds count followed by the retry text.
        assertTrue(send.text.toString(), send.text.matches(Regex("\\d+s后重新获取")))
        page.type(R.id.et_code, code)
        page.click(R.id.tv_login)
        // next takes the activity that login starts, so the test fails unless the code login moves
        // on to MainActivity.
        next(login, MainActivity::class.java)
        assertEquals("13800000001", UserManager.getInstance().user?.mobile)
    }

    @Test
    fun anEmptyPhoneAnUnknownPhoneAWrongCodeAndAnExpiredCodeAreRefused() {
        val page = mobilePage().awaitPage(LoginByMobileFragment::class.java).requireView()
        page.click(R.id.tv_send_code)
        await("the empty phone") { lastToast() == "手机号不能为空" }
        // The button is still enabled after a refused send, which shows that no countdown began
        // for the empty phone or for the unknown phone.
        assertTrue(page.findViewById<TextView>(R.id.tv_send_code).isEnabled)
        page.type(R.id.et_phone, "13911112222")
        page.click(R.id.tv_send_code)
        await("the refusal") { lastToast() == "该手机号未注册" }
        assertTrue(page.findViewById<TextView>(R.id.tv_send_code).isEnabled)

        val code = page.sendCode("13800000001", "login")
        // The wrong code is chosen so it can never equal the real one: a real "000000" gets
        // "111111", and any other real code gets "000000".
        page.type(R.id.et_code, if (code == "000000") "111111" else "000000")
        page.click(R.id.tv_login)
        await("the wrong code") { lastToast() == "验证码错误" }
        // Every stored code is marked expired under the stub's lock. The same real code that was
        // accepted as well-formed a moment ago is now refused as expired rather than as wrong.
        synchronized(AccountTesting.state) { AccountTesting.state.list("sms_codes").forEach { it.asJsonObject.addProperty("expires", 0) } }
        page.type(R.id.et_code, code)
        page.click(R.id.tv_login)
        await("the expired code") { lastToast() == "验证码已过期" }
        // None of the three refused attempts left a token behind.
        assertNull(TokenManager.getInstance().token)
    }

    /** Registers from the password page's link with the chosen role row. */
    private fun register(row: Int, mobile: String, confirm: String = "654321"): LoginActivity {
        // The role row is chosen before the register link is followed.
        val login = loginPage(row)
        login.findViewById<TextView>(R.id.tv_regist).performClick()
        val page = login.awaitPage(RegisterFragment::class.java).requireView()
        // The code is sent with type "register" and typed straight into the code field.
        page.type(R.id.et_code, page.sendCode(mobile, "register"))
        page.type(R.id.et_pwd, "654321")
        // confirm defaults to the same "654321" as the password, so only a caller that passes
        // another value gets a mismatch.
        page.type(R.id.et_repwd, confirm)
        page.click(R.id.tv_regist)
        return login
    }

    @Test
    fun aStudentRegistersToPersonalInfoAndAParentToBindingAStudent() {
        // The student row leads on to the personal-info page, and the parent row leads on to
        // binding a student.
        register(0, "13900000071").awaitPage(WritePersonInfoFragment::class.java)
        // The stub's user record holds the password exactly as it was typed.
        assertEquals("654321", user("13900000071")!!["password"].asString)
        assertEquals("13900000071", UserManager.getInstance().user?.mobile)

        val bind = register(1, "13900000072").awaitPage(BindStudentsFragment::class.java).requireView()
        // The parent row's choice reaches the stub as type 1.
        assertEquals(1, user("13900000072")!!["type"].asInt)
        val skip = bind.findViewById<TextView>(R.id.tv_right)
        assertEquals("跳过", skip.text)
        assertEquals(ContextCompat.getColor(skip.context, R.color.color_666666), skip.currentTextColor)
    }

    @Test
    fun registeringRefusesAMismatchedConfirmationAndAPhoneInUse() {
        register(0, "13900000073", confirm = "000000")
        await("the mismatch") { lastToast() == "2次密码输入不一致, 请重新输入" }
        // A mismatched confirmation creates no user in the stub.
        assertNull(user("13900000073"))

        val page = loginPage(0).apply { findViewById<TextView>(R.id.tv_regist).performClick() }
            .awaitPage(RegisterFragment::class.java).requireView()
        // 13800000001 is a phone the other tests sign in with, so the stub already has a user for
        // it.
        page.type(R.id.et_phone, "13800000001")
        page.click(R.id.tv_send_code)
        await("the refusal") { lastToast() == "该手机号已注册" }

        // opened with no role: the server asks for one
        val login = loginPage(0)
        // The nav action opens the register page directly instead of through the password page's
        // link.
        Navigation.findNavController(login.awaitPage(LoginByAccountFragment::class.java).requireView())
            .navigate(R.id.action_loginByAccountFragment_to_registerFragment)
        val bare = login.awaitPage(RegisterFragment::class.java).requireView()
        bare.type(R.id.et_phone, "13900000074")
        // The typed code was never sent. The test needs only the missing-role refusal, and it then
        // checks that no user was created.
        bare.type(R.id.et_code, "123456")
        bare.type(R.id.et_pwd, "654321")
        bare.type(R.id.et_repwd, "654321")
        bare.click(R.id.tv_regist)
        await("the missing role") { lastToast() == "请选择身份" }
        assertNull(user("13900000074"))
    }

    @Test
    fun weChatBindsAPhoneOnceThenLogsInDirectlyAndOnlyOnce() {
        val login = mobilePage()
        login.findViewById<View>(R.id.fl_to_wx).performClick()
        // The WeChat answer is delivered right after the WeChat button is clicked, in the same way
        // the WeChat app would hand it back.
        AccountTesting.weChatAuthorizes("auth-code-j8")
        val page = login.awaitPage(WxBindPhoneFragment::class.java).requireView()
        // The first authorization has no phone bound to it, so a phone is bound with a code of
        // type "bind".
        page.type(R.id.et_code, page.sendCode("13900000081", "bind"))
        page.click(R.id.tv_submit)
        login.awaitPage(WritePersonInfoFragment::class.java)
        assertEquals("13900000081", UserManager.getInstance().user?.mobile)
        val app = RuntimeEnvironment.getApplication()
        // The last broadcast carrying the WeChat user info is the one checked, and it must name
        // this app's package.
        val profile = shadowOf(app).broadcastIntents.last { it.action == WxResultReceiver.WX_ACTION_USERINFO }
        assertEquals("the WeChat profile goes to this app alone", app.packageName, profile.`package`)
        // The stub has stored a WeChat name on the newly bound user.
        assertTrue(user("13900000081")!!["wechat_name"].asString.startsWith("wx_"))

        // The token is cleared so that the second WeChat login starts signed out while the stub
        // keeps the binding.
        TokenManager.getInstance().cleanToken()
        val again = mobilePage() // the password page stays behind it with its own view gone
        again.findViewById<View>(R.id.fl_to_wx).performClick()
        AccountTesting.weChatAuthorizes("auth-code-j8")
        // The same auth code now maps to a bound phone, so the app goes straight to MainActivity
        // without the bind page.
        next(again, MainActivity::class.java)
        assertEquals("13900000081", UserManager.getInstance().user?.mobile)
        // next has already taken MainActivity's start, so any second start caused by the same
        // WeChat answer would still be waiting here.
        assertNull("one WeChat answer logs in once", shadowOf(again).nextStartedActivity)
    }

    @Test
    fun personalInfoAfterRegisteringIsSavedAndOpensMain() {
        val login = register(0, "13900000101")
        val page = login.awaitPage(WritePersonInfoFragment::class.java)
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rv_person)
        await("the rows, cities and grades") {
            // The pickers can only open with the presenter's city and grade lists loaded, and the
            // fourth row must have been laid out before rows 0 to 3 are used.
            rows.findViewHolderForAdapterPosition(3) != null && page.presenter!!.cityList.isNotEmpty() && page.presenter!!.classList.isNotEmpty()
        }
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView
        // Rows 0 and 2 are typed into, and rows 1 and 3 open pickers.
        row(0).type(R.id.et_value, "王五")
        row(2).type(R.id.et_value, "第二中学")
        row(1).click(R.id.et_value)
        confirmPicker() // 浙江省 杭州市, the first entries, where the picker opens
        row(3).click(R.id.et_value)
        confirmPicker() // 高一
        // The picked province and city are joined with no space between them.
        await("the picked city") { row(1).findViewById<TextView>(R.id.et_value).text.toString() == "浙江省杭州市" }
        page.requireView().click(R.id.tv_submit)
        next(login, MainActivity::class.java)
        val saved = user("13900000101")!!
        assertEquals("王五", saved["truename"].asString)
        // The stub saves the city as its id, 330100 for the first entry, and the grade as id 1.
        assertEquals(330100, saved["city_id"].asInt)
        assertEquals(1, saved["grade_id"].asInt)
        assertEquals("第二中学", saved["school_name"].asString)
        // The name typed into the first row also becomes the user's nickname in UserManager.
        assertEquals("王五", UserManager.getInstance().user?.nickname)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceForAllTheRequestsThatMetIt() {
        // The sign-in happens before freshApiService, so the new service's interceptor has not yet
        // refreshed for this session.
        AppTesting.signIn("13800000002", type = 1)
        AccountTesting.chooseRole(LoginWayType.PARENT)
        // The student info is cleared so that MainActivity has to fetch the parent's students with
        // the expired token.
        StudentInfoManager.getInstance()?.clearStudentInfo()
        AccountTesting.freshApiService()
        val old = TokenManager.getInstance().token!!.token
        // Every token the stub has issued is expired before MainActivity is built, so its first
        // requests for the students and the home news all meet an expired token.
        AccountTesting.state.expireTokens()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await("the parent's students") { StudentInfoManager.getInstance()?.studentInfoList?.size == 2 }
        await("the home tab's news") { (main.currentFragment as HomeFragment).adapter.itemCount > 0 }
        // The token changed, which shows that a refresh succeeded.
        assertTrue(TokenManager.getInstance().token!!.token != old)
        // a second refresh would have used the spent refresh token and been sent to log in again
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun anEndedSessionSendsTheUserToLogIn() {
        AppTesting.signIn("13800000001", type = 0)
        // The session is ended only in the stub, and the app still holds the token.
        AccountTesting.state.logout(TokenManager.getInstance().token!!.token)
        val security = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().get()
        // The security page's request is refused with the token the app holds, and the page is
        // expected to move on to LoginActivity.
        next(security, LoginActivity::class.java)
    }
}

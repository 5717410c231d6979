/*
 * Runs the splash, login and main screens in Robolectric against the stub server, each test from a
 * cleared token and a set first-install flag. The shared helpers drive the looper and follow
 * started activities; loginAs replays the login screen's taps. Assertions read the stored user,
 * token and flag, the latest toast, and which fragment MainActivity shows before and after
 * recreation.
 */
package com.galdetia.dracarys_android

import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.ui.course.CourseFragment
import com.galdetia.dracarys_android.ui.home.HomeFragment
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.ui.mine.MineFragment
import com.galdetia.dracarys_android.ui.splash.AgreementDialog
import com.galdetia.dracarys_android.ui.splash.SplashActivity
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J1 start, J3 role, J4 login by password, J12 the main shell, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class StartLoginMainTest {

    @Before
    fun setUp() {
        AppTesting.useStubServer()
        // With no token and the first-install flag set, the splash shows the agreement first.
        TokenManager.getInstance().cleanToken()
        IoUtils.getInstance().setBoolean("key_is_first_install", true)
    }

    @Test
    fun firstStartShowsTheAgreementAndConfirmLeadsToLogin() {
        val turned = Robolectric.buildActivity(SplashActivity::class.java).setup()
        await("the agreement") { turned.get().supportFragmentManager.fragments.any { it is AgreementDialog } }
        // turned while it shows: the restored copy closes, the new splash shows its own
        turned.recreate()
        val splash = turned.get()
        // A count of 1 fails if the restored dialog and the new one both remain.
        await("one agreement") { splash.supportFragmentManager.fragments.count { it is AgreementDialog } == 1 }
        val dialog = splash.supportFragmentManager.fragments.first { it is AgreementDialog } as AgreementDialog
        dialog.requireView().findViewById<TextView>(R.id.tv_sure).performClick()
        next(splash, LoginActivity::class.java)
        // Confirming clears the first-install flag, read with a default of true so a missing value
        // would fail.
        assertEquals(false, IoUtils.getInstance().getBoolean("key_is_first_install", true))
    }

    @Test
    fun startWithAStoredTokenOpensMain() {
        IoUtils.getInstance().setBoolean("key_is_first_install", false)
        // signIn stores a user and token as a real login would, so the splash goes straight to
        // MainActivity.
        AppTesting.signIn("13800000001", type = 0)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        next(splash, MainActivity::class.java)
    }

    private fun loginAs(row: Int, phone: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val roles = login.findViewById<RecyclerView>(R.id.rv_item)
        await("the role rows") { roles.findViewHolderForAdapterPosition(row) != null }
        // row picks the role; tv_to_login then opens the password page.
        roles.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        login.findViewById<TextView>(R.id.tv_to_login).performClick()
        await("the password page") { login.findViewById<EditText>(R.id.et_pwd) != null }
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<EditText>(R.id.et_pwd).setText(password)
        login.findViewById<TextView>(R.id.tv_login).performClick()
        return login
    }

    @Test
    fun aStudentLogsInWithPhoneAndPassword() {
        // Row 0 with the seeded student's phone; login stores the user with that mobile and a
        // token.
        val login = loginAs(0, "13800000001", "123456")
        next(login, MainActivity::class.java)
        assertEquals("13800000001", UserManager.getInstance().user?.mobile)
        assertNotNull(TokenManager.getInstance().token?.token)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        loginAs(0, "13800000001", "000000")
        // lastToast also reads toasts shown in a custom layout; the wait ends only on the server's
        // exact message.
        await("the message") { AppTesting.lastToast() == "账号或密码错误" }
        // setUp cleared the token, so null shows the failed login stored none.
        assertNull(TokenManager.getInstance().token)
    }

    @Test
    fun tabsSwitchByTheBottomBarAndByPageId() {
        AppTesting.signIn("13800000001", type = 0)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertTrue(main.currentFragment is HomeFragment)
        // Selecting through the bottom bar switches currentFragment before the next line checks
        // it.
        main.findViewById<BottomNavigationViewEx>(R.id.bottomNavigationView).selectedItemId = R.id.courseFragment
        assertTrue(main.currentFragment is CourseFragment)
        // newIntent delivers PARAM_PAGE_ID to the running activity, which shows that tab.
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra(MainActivity.PARAM_PAGE_ID, R.id.mineFragment))
        assertTrue(main.currentFragment is MineFragment)
        assertFalse("other keys go on to the system", main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))

        // turned: the restored tabs are kept, once each, with the one shown
        controller.recreate()
        val turned = controller.get()
        // Pending transactions are run first so the list reflects the restored state; only
        // fragments in fl_container count as tabs.
        fun tabs() = turned.supportFragmentManager.run { executePendingTransactions(); fragments.filter { it.id == R.id.fl_container } }
        // Three tabs means recreation neither dropped nor duplicated the restored ones.
        assertEquals(3, tabs().size)
        assertEquals(listOf(turned.mineFragment), tabs().filter { !it.isHidden })
        assertTrue(turned.currentFragment is MineFragment)
        assertEquals(R.id.mineFragment, turned.findViewById<BottomNavigationViewEx>(R.id.bottomNavigationView).selectedItemId)
        // Switching after recreation must hide the restored Mine tab, not leave two visible.
        turned.selectTab(R.id.homeFragment)
        assertEquals(listOf(turned.homeFragment), tabs().filter { !it.isHidden })
    }
}

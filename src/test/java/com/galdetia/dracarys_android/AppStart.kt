/*
 * Uses AppTesting to start the stub server, wait on the main looper and follow each started
 * activity, so the run moves from splash to login to main the way the system would launch them.
 */
package com.galdetia.dracarys_android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.ui.splash.AgreementDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start command of the README (not a test: it asserts nothing). Starts the stub server, then runs the app from
 * its launcher as the host would (MyApp, then SplashActivity): accepts the privacy agreement, signs in with the
 * seeded student's phone and password on the login screen, reaches MainActivity, and prints each screen's text.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    /**
     * Prints a title line, then each visible text line indented.
     */
    private fun show(title: String, view: View) = println("== $title ==\n  " + AppTesting.texts(view).joinToString("\n  "))

    private fun show(activity: Activity) = show(activity.javaClass.simpleName, activity.window.decorView)

    @Test
    fun start() {
        val server = AppTesting.useStubServer()
        println("stub server: ${server.url()}")
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is read from the manifest through the package manager instead of
        // being named here.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launcher.component!!.className) as Class<AppCompatActivity>
        // setup() takes the activity through create, start and resume.
        val splash = Robolectric.buildActivity(type, launcher).setup().get()
        show(splash)
        // The agreement dialog appears only after the looper runs, so the run waits for it.
        await("the agreement") { splash.supportFragmentManager.fragments.any { it is AgreementDialog } }
        val agreement = splash.supportFragmentManager.fragments.first { it is AgreementDialog } as AgreementDialog
        show("AgreementDialog", agreement.requireView())
        agreement.requireView().findViewById<TextView>(R.id.tv_sure).performClick()

        // next() also picks up an activity started from the application context.
        val login = next(splash, LoginActivity::class.java)
        show(login)
        val roles = login.findViewById<RecyclerView>(R.id.rv_item)
        await("the role rows") { roles.findViewHolderForAdapterPosition(0) != null }
        // Row 0 is the role chosen before signing in, the same row StartLoginMainTest uses for a
        // student.
        roles.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        login.findViewById<TextView>(R.id.tv_to_login).performClick()
        // The password page is laid out later; et_pwd is null until then.
        await("the password page") { login.findViewById<EditText>(R.id.et_pwd) != null }
        login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        login.findViewById<EditText>(R.id.et_pwd).setText("123456")
        show(login)
        login.findViewById<TextView>(R.id.tv_login).performClick()

        val main = next(login, MainActivity::class.java)
        // More than eight visible text lines is taken as the home tab having loaded its data.
        await("the home tab to load") { AppTesting.texts(main.window.decorView).size > 8 }
        show(main)
        server.stop()
    }
}

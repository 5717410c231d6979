/*
 * Drives the settings and main screens under Robolectric against the stub server to check the app
 * update flow and the crash handler. setUp signs in and brackets the server's app_versions list
 * with AccountTesting.keep and restore, so the rows that release() appends last for one test only.
 * The update tests seed a newer version, open the version row or start MainActivity, and then read
 * the dialog through latestDialog. The crash tests throw on another thread or on the main one,
 * then watch the upload list, the finishing screen and the undeliverable error that carries the
 * held exit.
 */
package com.galdetia.dracarys_android.account

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.mine.setting.SettingActivity
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.ZipInputStream

/** J2 version check, download and install; J58 the crash log. */
@RunWith(RobolectricTestRunner::class)
class UpdateAndCrashTest {

    @Before
    fun setUp() {
        AppTesting.useStubServer()
        AccountTesting.keep("app_versions")
        // Signs in with a type 0 account so the screens built below run as a signed-in user of the
        // stub server.
        AppTesting.signIn("13800000001", type = 0)
    }

    @After
    fun tearDown() {
        AccountTesting.restore()
        // The RxJava error handler is global, so the capturing handler set by the crash tests is
        // removed here before any other test runs.
        RxJavaPlugins.reset()
    }

    /** Releases a version newer than the app's (3). */
    private fun release(code: Int, force: Int, url: String = "/download/app-$code.0.apk") = synchronized(AccountTesting.state) {
        // Appends under the state's lock because the stub server's threads read the same list
        // while requests are in flight.
        AccountTesting.state.list("app_versions").add(JsonObject().apply {
            // The version_id is derived from the code: release(5) gives id 15, name 5.0 and, by
            // default, the path /download/app-5.0.apk.
            addProperty("version_id", 10 + code)
            addProperty("version_code", code)
            addProperty("version_name", "$code.0")
            addProperty("last_force", force)
            addProperty("status", 1)
            addProperty("update_url", url)
            addProperty("upgrade_title", "发现新版本")
            addProperty("upgrade_info", "新增错题本")
            addProperty("created_time", "2024-06-01 09:00:00")
            add("upgrade_time", null)
        })
    }

    /**
     * Passes what to await as its label and polls until the newest dialog is a showing
     * AlertDialog, then returns that dialog.
     */
    private fun latestDialog(what: String): AlertDialog {
        await(what) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aNewerVersionIsShownDownloadedAndInstalled() {
        // Uses force 0, so the update is optional and the dialog keeps its put-off button.
        release(5, force = 0)
        // the phone's download manager, which the update checks before downloading
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.android.providers.downloads" })
        // setup() takes the screen to resumed, and the version check that lights the tv_hasnew
        // badge then runs against the seeded release.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        await("the new-version badge") { settings.findViewById<View>(R.id.tv_hasnew).visibility == View.VISIBLE }
        settings.findViewById<View>(R.id.cl_version).performClick()
        val dialog = latestDialog("the update dialog")
        assertEquals("新增错题本", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // An optional update shows the negative button, so the user can put it off.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        // Opening the dialog leaves the badge in place, because it hides only when no newer
        // version is found.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.tv_hasnew).visibility)
        // The positive button starts the download; the install intent appears only once the file
        // is saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        var install: Intent? = null
        // Robolectric's nextStartedActivity removes the intent from its queue, so the value is
        // kept in install rather than read again.
        await("the install") { install = shadowOf(settings).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The APK is handed to the installer as a content URI under the app's provider authority,
        // not as a plain file path.
        assertEquals("content://com.galdetia.dracarys_android.provider/external_cache/update.apk", install!!.data.toString())
        val apk = File(settings.externalCacheDir, "update.apk")
        // The stub serves a zip whose first entry, version.txt, begins with the released name and
        // code, here 5.0 (5).
        ZipInputStream(apk.inputStream()).use { zip ->
            assertEquals("version.txt", zip.nextEntry!!.name)
            assertTrue(zip.readBytes().decodeToString().startsWith("5.0 (5)"))
        }
    }

    @Test
    fun aDownloadCutOffClosesTheProgressAndSaysSo() {
        // Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for the
        // single download; use() closes the socket when the test ends.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { cut ->
            Thread {
                cut.accept().use { s ->
                    val request = s.getInputStream().bufferedReader()
                    // Reads request lines up to the blank line that ends the headers before any
                    // answer is sent.
                    while (request.readLine().isNotEmpty()) Unit
                    // Promises 100000 bytes but sends only 4096 after the headers, and closing the
                    // socket then cuts the body short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".toByteArray() + ByteArray(4096))
                }
            }.start()
            // The absolute URL sends the download to this socket instead of the stub server.
            release(5, force = 0, url = "http://127.0.0.1:${cut.localPort}/app-5.0.apk")
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.android.providers.downloads" })
            val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            settings.findViewById<View>(R.id.cl_version).performClick()
            latestDialog("the update dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            await("the failure") { lastToast() == "下载失败" }
            // The newest dialog is now the download's ProgressDialog, and the failure must have
            // closed it.
            assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
            // A cut-off download must not lead to an install.
            assertNull(shadowOf(settings).nextStartedActivity)
        }
    }

    @Test
    fun aForcedUpdateCannotBePutOffAndNoNewerVersionSaysSo() {
        // With the last check time set to now, the dialog on start is expected to come from the
        // forced release alone.
        IoUtils.getInstance().setLong("key_app_check_update", System.currentTimeMillis()) // checked a moment ago
        release(6, force = 1)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val forced = latestDialog("the forced update")
        // A forced update hides the negative button, so it cannot be put off.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        forced.dismiss()

        // Restoring app_versions removes the forced release, so the server has no newer version
        // for the second half.
        AccountTesting.restore()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.cl_version).performClick()
        assertEquals("当前已是最新版本无需更新", latestDialog("the answer").findViewById<TextView>(android.R.id.message)!!.text)
        // A check that finds nothing newer hides the badge, which can happen after the answer
        // dialog is shown.
        await("the badge to hide") { settings.findViewById<View>(R.id.tv_hasnew).visibility == View.GONE }
    }

    @Test
    fun anUncaughtExceptionIsLoggedUploadedAndEndsTheApp() {
        // Captures errors that RxJava cannot deliver; the exit stopped by the test's guard reaches
        // this handler as the cause.
        var undelivered: Throwable? = null
        RxJavaPlugins.setErrorHandler { undelivered = it }
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val uploads = AccountTesting.state.list("uploads")
        val before = uploads.size()
        // Throwing on a new thread hands the exception to the default uncaught-exception handler,
        // just as an unhandled crash would.
        val crash = Thread { throw IllegalStateException("J58 crash") }.apply { start() }
        // Waits with a longer limit, because the log has to be written and uploaded before the
        // list grows.
        await("the crash log upload", 30) { synchronized(AccountTesting.state) { uploads.size() > before } }
        // Reads the newest upload under the same lock the server writes with.
        val log = synchronized(AccountTesting.state) { uploads[uploads.size() - 1].asJsonObject }
        assertEquals("upload_log", log["kind"].asString)
        // The uploaded log is fetched from its URL, and its text must hold the thrown exception
        // and its message.
        assertTrue(URL(log["url"].asString).readText().contains("java.lang.IllegalStateException: J58 crash"))
        await("the app to end") { undelivered != null }
        assertTrue(screen.isFinishing)
        assertTrue(undelivered!!.cause.toString(), undelivered!!.cause is SecurityException) // System.exit, held by CrashExitGuard
        crash.join() // its own exit after the six seconds' wait, held likewise
    }

    @Test
    fun aCrashOnTheMainThreadEndsTheAppThoughTheUploadCannotAnswerThere() {
        var undelivered: Throwable? = null
        RxJavaPlugins.setErrorHandler { undelivered = it }
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // the main thread's crash, as the runtime hands it on: the upload's answer waits for this thread
        val exit = runCatching {
            // Calls the installed handler directly on the test's main thread, which is how the
            // runtime hands on a crash there.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("J58 main crash"))
        }.exceptionOrNull()
        // The held exit surfaces as a SecurityException thrown out of the handler, so runCatching
        // keeps it for the check.
        assertTrue(exit.toString(), exit is SecurityException)
        assertTrue(screen.isFinishing)
        // The upload's outcome reaches the RxJava error handler only after the handler call above
        // has returned.
        await("the upload's answer") { undelivered != null }
    }
}

/*
 * Hosts the four main tabs in one container, switches between them from the bottom navigation bar,
 * and asks a presenter for student info at start-up. initNavigation reuses fragments the fragment
 * manager restored, or creates new ones, then wires the bar. Each selection goes through changTab,
 * which hides the current fragment, adds the chosen one if needed and shows it, with
 * currentFragment as the shared state. Tabs can also be chosen by menu id from selectTab or from a
 * new intent carrying PARAM_PAGE_ID. The back key needs two presses within two seconds to exit.
 */
package com.galdetia.dracarys_android

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.downloader.CheckVersionUtils
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.toast.ToastUtil
import com.galdetia.dracarys_android.main.MainPresenter
import com.galdetia.dracarys_android.main.MainView
import com.galdetia.dracarys_android.ui.course.CourseFragment
import com.galdetia.dracarys_android.ui.home.HomeFragment
import com.galdetia.dracarys_android.ui.information.InfomationFragment
import com.galdetia.dracarys_android.ui.mine.MineFragment
import java.io.File
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject

class MainActivity : BasePActivity<MainPresenter, MainView>(), MainView {

    lateinit var homeFragment: HomeFragment
    lateinit var courseFragment: CourseFragment
    lateinit var infomationFragment: InfomationFragment
    lateinit var mineFragment: MineFragment
    /**
     * Menu item id of the last selected tab, written by the bar's listener; it is 0 until the
     * first selection.
     */
    var currenID = 0;

    /**
     * Fragment now shown in the container; null until the first tab is shown, and changTab hides
     * it before showing the next.
     */
    var currentFragment: Fragment? = null

    companion object {
        /**
         * Intent extra key that holds a bottom-bar menu item id, read in onNewIntent.
         */
        val PARAM_PAGE_ID = "page_id"
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        initNavigation()
        // getPresenter may return null, and then no student info is requested.
        getPresenter()?.asyncSudentInfo()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so the update check repeats each time the
        // activity comes back to the foreground.
        CheckVersionUtils.getInstance().checkUpdate(this, lifecycle, true)
    }

    /**
     * 上传日志
     */
    private fun uploadLogToService(currentFile: File?) {
        // Uploads one file as a one-entry list, with the file name as key and the path as value; a
        // null or missing file is only logged.
        if (currentFile != null && currentFile.exists()) {
            Logger.e("Test", "开始上传日志..." + currentFile.path)
            val filesKey = ArrayList<String>()
            val files = ArrayList<String>()
            filesKey.add(currentFile.name)
            files.add(currentFile.path)

            // Success and failure are both only logged; nothing is retried or shown to the user.
            HttpProxy.getProxy()!!.uploadFileList<JSONObject>(HttpUrl.URL_UPLOAD_LOG, filesKey, files, object : ICallBack<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    Logger.e("Test", "上传成功...")
                }

                override fun onFail(msg: String?) {
                    Logger.e("Test", "上传失败...")
                }
            }, object : TypeReference<JSONObject?>() {}.type, null)
        } else {
            Logger.e("Test", "日志文件不存在...")
        }
    }

    /**
     * 初始化导航
     */
    fun initNavigation() {
        // After a recreate the fragment manager has restored the tabs already added, and the one
        // shown stays current.
        val restored = supportFragmentManager.fragments.filter { it.id == R.id.fl_container }
        // Each tab takes the restored instance of its type if there is one, else a new one, so a
        // recreate does not stack duplicate fragments in fl_container.
        homeFragment = restored.filterIsInstance<HomeFragment>().firstOrNull() ?: HomeFragment()
        courseFragment = restored.filterIsInstance<CourseFragment>().firstOrNull() ?: CourseFragment()
        infomationFragment = restored.filterIsInstance<InfomationFragment>().firstOrNull() ?: InfomationFragment()
        mineFragment = restored.filterIsInstance<MineFragment>().firstOrNull() ?: MineFragment()
        // The first restored fragment that is not hidden counts as current; on a fresh start
        // restored is empty and this stays null.
        currentFragment = restored.firstOrNull { !it.isHidden }
        // These calls only tune the bar's look; any exception they throw is printed and setup goes
        // on.
        try {
            bottomNavigationView.itemIconTintList = null
            bottomNavigationView.enableShiftingMode(false)
            bottomNavigationView.enableAnimation(false)
            bottomNavigationView.enableItemShiftingMode(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returning true marks the item as selected. An unknown item id switches no fragment but
        // still updates currenID.
        bottomNavigationView.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.courseFragment -> {
                    changTab(courseFragment)
                }
                R.id.homeFragment -> {
                    changTab(homeFragment)
                }
                R.id.infomationFragment -> {
                    changTab(infomationFragment)
                }
                R.id.mineFragment -> {
                    changTab(mineFragment)
                }
                else -> {

                }
            }
            currenID = it.itemId
            return@setOnItemSelectedListener true
        }
        // Setting the selected item fires the listener above, which adds and shows the home tab,
        // so the listener has to be set first. A restored tab keeps the item the bar restores.
        if (currentFragment == null) bottomNavigationView.selectedItemId = R.id.homeFragment
    }

    @Synchronized
    private fun changTab(fragment: Fragment): Unit {
        val fragmentTrasaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            fragmentTrasaction.hide(currentFragment!!)
        }
        // A fragment is added only once and later selections just show it, so a tab's fragment
        // stays in place while hidden.
        if (!fragment.isAdded) {
            fragmentTrasaction.add(R.id.fl_container, fragment)
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved,
        // though that change may then be lost on restore.
        fragmentTrasaction.show(fragment).commitAllowingStateLoss()
        this.currentFragment = fragment

    }

    /**
     * 跳转Tab
     *
     * @param pageId 底部导航菜单项 id
     */
    fun selectTab(pageId: Int) {
        // Setting selectedItemId fires the bar's listener, so the switch happens through changTab;
        // for example, R.id.mineFragment shows mineFragment.
        bottomNavigationView.selectedItemId = pageId
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.hasExtra(PARAM_PAGE_ID)) {
            // hasExtra has already confirmed the key, so the default of 0 is not used here.
            val pageId = intent.getIntExtra(PARAM_PAGE_ID, 0)
            selectTab(pageId)
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    protected var mExitTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTimeMillis = System.currentTimeMillis()
            // Example: a press at 10000 ms shows the hint and stores 10000. A second press at
            // 11500 is within 2000 ms and exits, while one at 12500 shows the hint again.
            if (currentTimeMillis - mExitTime > 2 * 1000) {
                ToastUtil.showText("再按一次返回键退出程序!")
                mExitTime = currentTimeMillis
                return true
            } else {
                // After exitApp the key still falls through to the default back handling below.
                MyApp.instance().exitApp()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}

/*
 * Checks the home page, the category screen, the news tab, the article screen and the share dialog
 * under Robolectric against the stub server, with each test starting from the student sign-in done
 * in setUp. Screens are built directly or reached by taps, await polls until the server's answers
 * reach adapters or views, and next picks up the activity a tap started. Server state is read
 * through rows; the teacher test also edits a user record in place and puts it back in a finally
 * block. newsTab and article are shared entry points: one opens the news tab and waits for
 * category 1's list, the other returns an article controller that is not yet set up.
 */
package com.galdetia.dracarys_android.content

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CategoryItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.content.ContentTesting.row
import com.galdetia.dracarys_android.content.ContentTesting.rows
import com.galdetia.dracarys_android.content.ContentTesting.signInAs
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.ui.course.CourseFragment
import com.galdetia.dracarys_android.ui.home.HomeFragment
import com.galdetia.dracarys_android.ui.home.categrory.CategoryActivity
import com.galdetia.dracarys_android.ui.information.InfomationFragment
import com.galdetia.dracarys_android.ui.information.InformationDetailActivity
import com.galdetia.dracarys_android.ui.information.NesInfoListFragment
import com.galdetia.dracarys_android.wxutils.ShareDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J13 home, J14 categories, J15 news lists, J16 an article with like and collect, J17 share. */
@RunWith(RobolectricTestRunner::class)
class NewsContentTest {

    /**
     * Runs before every test, so a test that needs another role signs in again over it.
     */
    @Before
    fun setUp() = signInAs("13800000001", 0, LoginWayType.STUDENT)

    @Test
    fun homeShowsTheLatestNewsOfTheFirstCategoryAndOpensOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.currentFragment as HomeFragment
        await("the news") { home.adapter.itemCount > 0 }
        val label = home.requireView().findViewById<TextView>(R.id.tv_label_info)
        assertTrue(label.isShown)
        assertEquals("高考资讯", label.text.toString())
        assertEquals(5, home.adapter.itemCount) // 11 live articles, at most 5 on the home page
        // The newest article comes first.
        assertEquals("最后一百天备考建议", home.adapter.dataList[0].title)
        home.requireView().findViewById<RecyclerView>(R.id.rv).row(0).performClick()
        val detail = next(main, InformationDetailActivity::class.java)
        await("the article") { detail.findViewById<TextView>(R.id.tv_title).text == "最后一百天备考建议" }
    }

    @Test
    fun categoriesFollowTheRoleAndTheCourseItemOpensTheCourseTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        (main.currentFragment as HomeFragment).requireView().findViewById<TextView>(R.id.tv_category).performClick()
        val category = next(main, CategoryActivity::class.java)
        // A student sees these prepare and other items; the teacher test shows how binding changes
        // the list.
        assertEquals(listOf("课程", "冲刺备考", "分析"), category.prepareAdapter.dataList.map { it.title })
        assertEquals(listOf("志愿填报", "论坛"), category.otherAdapter.dataList.map { it.title })
        // The first prepare item, the course one, starts MainActivity instead of a screen of its
        // own.
        category.findViewById<RecyclerView>(R.id.rv_sprint).row(0).performClick()
        val intent = shadowOf(category).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        controller.newIntent(intent) // MainActivity is singleTask: the intent reaches onNewIntent
        // The new intent switches the existing MainActivity to the course tab.
        assertTrue(main.currentFragment is CourseFragment)
    }

    @Test
    fun aTeachersMarkingAndAnalysisItemsAppearOnlyOnceBound() {
        // Signs in again as the teacher whose user id is 3, over the student from setUp.
        signInAs("13800000003", 2, LoginWayType.TEACHER)
        // Edits the server's own binds array in place, after saving a deep copy, so the teacher
        // looks unbound to the screen.
        val binds = AppTesting.server.state().user(3).getAsJsonArray("binds")
        val seeded = binds.deepCopy()
        while (binds.size() > 0) binds.remove(0)
        try {
            val unbound = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
            // Nothing changes on screen while the teacher is unbound, so the test waits a fixed
            // 1.5 seconds for the bind status before checking.
            val end = System.currentTimeMillis() + 1500
            await("the bind status") { System.currentTimeMillis() > end }
            assertEquals(listOf("课程"), unbound.prepareAdapter.dataList.map(CategoryItemBean::title))
            // One bind makes a newly built screen add the marking and analysis items.
            binds.add(1)
            val bound = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
            await("the marking items") { bound.prepareAdapter.itemCount == 3 }
            assertEquals(listOf("课程", "批改", "分析"), bound.prepareAdapter.dataList.map(CategoryItemBean::title))
        } finally {
            while (binds.size() > 0) binds.remove(0)
            binds.addAll(seeded)
        }
    }

    /**
     * Opens the news tab and waits until the page for category 1, found by its id argument, has a
     * view and rows.
     */
    private fun newsTab(): Pair<InfomationFragment, NesInfoListFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(R.id.infomationFragment)
        val info = main.currentFragment as InfomationFragment
        await("the first tab's news") {
            info.isAdded && info.childFragmentManager.fragments.filterIsInstance<NesInfoListFragment>()
                .any { it.arguments?.getInt("id") == 1 && it.view != null && it.adapter.itemCount > 0 }
        }
        return info to info.childFragmentManager.fragments.filterIsInstance<NesInfoListFragment>().first { it.arguments?.getInt("id") == 1 }
    }

    @Test
    fun newsTabListsACategoryPerTab() {
        val (info, list) = newsTab()
        val pager = info.requireView().findViewById<ViewPager>(R.id.vp)
        assertEquals(listOf("高考资讯", "志愿填报"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        // The first page holds 10 rows, while the home page counted 11 live articles in all.
        assertEquals(10, list.adapter.itemCount)
        assertEquals("最后一百天备考建议", list.adapter.dataList[0].title)
        // The second row opens its article, whose title is then awaited.
        list.requireView().findViewById<RecyclerView>(R.id.rv).row(1).performClick()
        val detail = next(info.requireActivity(), InformationDetailActivity::class.java)
        await("the article") { detail.findViewById<TextView>(R.id.tv_title).text == "今年高考报名时间公布" }
    }

    @Test
    fun searchNarrowsTheListAndAnEmptyWordWidensItAgain() {
        val (info, list) = newsTab()
        val search = info.requireView().findViewById<EditText>(R.id.et_search)
        search.setText("报名")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Three titles contain the search word.
        await("the narrowed list") { list.adapter.itemCount == 3 }
        assertTrue(list.adapter.dataList.all { it.title!!.contains("报名") })
        search.setText("没有这样的标题")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A word with no match shows the empty view.
        await("the empty view") { list.requireView().findViewById<android.view.View>(R.id.view_empty).isShown }
        search.setText("")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // An empty word searches again without a filter and brings back the whole first page.
        await("the whole list") { list.adapter.itemCount == 10 }
    }

    @Test
    fun loadMoreAppendsThenStopsAndRefreshStartsOver() {
        val (_, list) = newsTab()
        val refresh = list.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // loadData(false) loads the next page: 10 plus 1 gives 11 rows and page number 2.
        list.loadData(false)
        await("the second page") { list.adapter.itemCount == 11 }
        assertEquals(2, list.presenter!!.pageNum)
        list.loadData(false)
        // The third page is empty, so the page number stays at 2, the row count does not change
        // and loading stops.
        await("the empty third page") { list.presenter!!.pageNum == 2 && !refresh.isLoading }
        assertEquals(11, list.adapter.itemCount)
        // A refresh goes back to page 1 and replaces the rows with the first 10.
        refresh.autoRefresh()
        await("the first page again") { list.presenter!!.pageNum == 1 && list.adapter.itemCount == 10 }
    }

    /**
     * Returns the controller without running setup, so each test picks when the screen is created.
     */
    private fun article(id: Int) = Robolectric.buildActivity(
        InformationDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity::class.java).putExtra(InformationDetailActivity.PARAM_ID, id)
    )

    @Test
    fun anArticleShowsItsContentAndLikeAndCollectToggleBack() {
        val detail = article(2).setup().get()
        val likes = detail.findViewById<TextView>(R.id.tv_likes)
        // bean is set once the article has loaded, and the checks below depend on it.
        await("the article") { detail.bean != null }
        assertEquals("最后一百天备考建议", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        // The article body goes to the WebView through loadDataWithBaseURL, so the check reads the
        // data of the last such call.
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data.contains("合理安排作息"))
        // Article 2 starts with one like.
        assertEquals("1", likes.text.toString())

        detail.findViewById<ImageView>(R.id.iv_likes).performClick()
        await("the like") { likes.text == "2" }
        // The like adds a row for user 1 on the server.
        assertEquals(1, rows("news_thumbs", "new_id", 2).count { it.get("user_id").asInt == 1 })
        // Tapping ll_likes toggles the like too, taking it back.
        detail.findViewById<android.view.View>(R.id.ll_likes).performClick()
        await("the like taken back") { likes.text == "1" }
        assertEquals(0, rows("news_thumbs", "new_id", 2).count { it.get("user_id").asInt == 1 })

        // Collecting is checked the same way, first by the toast and then by the server row for
        // user 1.
        detail.findViewById<ImageView>(R.id.iv_collection).performClick()
        await("the collection") { lastToast() == "收藏成功" }
        assertEquals(1, rows("news_cols", "new_id", 2).count { it.get("user_id").asInt == 1 })
        detail.findViewById<ImageView>(R.id.iv_collection).performClick()
        await("the collection taken back") { lastToast() == "取消收藏成功" }
        assertEquals(0, rows("news_cols", "new_id", 2).count { it.get("user_id").asInt == 1 })
    }

    @Test
    fun aTapBeforeTheArticleLoadsSendsNothing() {
        // Both taps happen while the lock is held, so they land before bean is set.
        val detail = synchronized(AppTesting.server.state()) { // the server answers once the taps are done
            article(4).setup().get().apply {
                findViewById<ImageView>(R.id.iv_likes).performClick()
                findViewById<ImageView>(R.id.iv_collection).performClick()
            }
        }
        await("the article") { detail.bean != null }
        // After loading, the article still has no likes, so the early taps sent nothing.
        assertEquals("0", detail.findViewById<TextView>(R.id.tv_likes).text.toString())
        assertTrue(rows("news_thumbs", "new_id", 4).isEmpty())
        // Other users' collections of article 4 are allowed; only user 1's must be absent.
        assertTrue(rows("news_cols", "new_id", 4).none { it.get("user_id").asInt == 1 })
    }

    @Test
    fun shareOffersWeChatAndCopiesTheLink() {
        val detail = article(1).setup().get()
        await("the article") { detail.bean != null }
        detail.findViewById<ImageView>(R.id.iv_share).performClick()
        await("the share dialog") { ShadowDialog.getLatestDialog() is ShareDialog }
        val dialog = ShadowDialog.getLatestDialog() as ShareDialog
        val channels = dialog.findViewById<RecyclerView>(R.id.rv)
        // The share dialog offers three channels; the third copies the link.
        assertEquals(3, channels.adapter!!.itemCount)
        channels.row(2).performClick()
        val clip = (detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The copied link wraps the app's download URL in the share page; the clip text is the
        // failure message.
        assertTrue(clip, clip.startsWith("https://share.example/cz2/index.html?url=http://") && clip.endsWith("/download/app-1.0.apk"))
        assertEquals("链接已复制", lastToast())
        // Copying the link also closes the dialog.
        assertTrue(!dialog.isShowing)
    }
}

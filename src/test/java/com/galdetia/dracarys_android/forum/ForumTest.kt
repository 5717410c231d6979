/*
 * Drives the forum screens end to end under Robolectric against the stub server. Each test builds
 * a real activity, clicks views found by id, picks up the activity it starts with next, and polls
 * with await until adapters, toasts or stored server rows reach the expected values. The helpers
 * work together: tab finds a category's list fragment, rows reads its adapter data, and holder
 * brings a RecyclerView row into a bound view holder before it is clicked or read. setUp must run
 * before each test, and the assertions rely on what the stub server seeds, such as ten posts to a
 * page and post 1 leading category 1.
 */
package com.galdetia.dracarys_android.forum

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galdetia.commonlib.widget.pickphoto.PickerPhotoDialogFragment
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.AppTesting.texts
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.Comment
import com.galdetia.dracarys_android.bean.ForumBean
import com.galdetia.dracarys_android.ui.forum.ForumActivity
import com.galdetia.dracarys_android.ui.forum.ForumListFragment
import com.galdetia.dracarys_android.ui.forum.detail.ForumDetailActivity
import com.galdetia.dracarys_android.ui.forum.homepage.ForumHomePageActivity
import com.galdetia.dracarys_android.ui.forum.post.PostForumActivity
import com.galdetia.dracarys_android.ui.forum.search.ForumSearchActivity
import com.galdetia.dracarys_android.ui.home.categrory.CategoryActivity
import com.galdetia.dracarys_android.ui.mine.subscribe.MineSubscribeActivity
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import me.iwf.photopicker.PhotoPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J32-J37, the forum, against the stub server, signed in as the seeded student 小明 (user 1). */
@RunWith(RobolectricTestRunner::class)
class ForumTest {

    /**
     * Runs before every test: the stub server is switched on before the sign-in call, so every
     * test starts signed in against it.
     */
    @Before
    fun setUp() {
        AppTesting.useStubServer()
        AppTesting.signIn("13800000001", type = 0)
    }

    /**
     * Builds ForumActivity directly and runs it through setup (create, start, resume), skipping
     * the category screen that j32 goes through.
     */
    private fun openForum(): ForumActivity =
        Robolectric.buildActivity(ForumActivity::class.java).setup().get()

    /**
     * The tab fragment is matched by its fragment id equal to the category number, and the wait
     * holds until it exists and its adapter has at least one row, so callers never get a missing
     * or empty tab.
     */
    private fun tab(forum: ForumActivity, category: Int): ForumListFragment {
        var tab: ForumListFragment? = null
        await("the tab of category $category") {
            tab = forum.supportFragmentManager.fragments.filterIsInstance<ForumListFragment>().firstOrNull { it.id == category }
            tab != null && tab!!.adapter.itemCount > 0
        }
        // The non-null assertion relies on await returning only after its condition held.
        return tab!!
    }

    /**
     * Returns the adapter's dataList as it stands at the call; tests call it again after each
     * action instead of keeping an old result.
     */
    private fun rows(tab: ForumListFragment): List<ForumBean> = tab.adapter.dataList

    /**
     * Scrolling comes first because RecyclerView binds view holders only for rows near the visible
     * area; findViewHolderForAdapterPosition stays null until the row is laid out, hence the wait
     * before the itemView is returned.
     */
    private fun holder(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        await("row $position") { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun j32TheForumOpensFromCategoriesWithOneTabPerCategory() {
        // Enters the forum as a user does: row 1 of rv_other is clicked and next picks up the
        // ForumActivity it starts.
        val categories = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
        holder(categories.findViewById(R.id.rv_other), 1).performClick()
        val forum = next(categories, ForumActivity::class.java)
        // Three pager pages are expected, one per category the stub server has.
        await("the tabs") { forum.findViewById<ViewPager>(R.id.vp).adapter?.count == 3 }
        val first = rows(tab(forum, 1))
        assertEquals(10, first.size)
        assertEquals(1, first[0].forum_discuss_id) // the top post leads
        assertTrue(first.all { it.forum_category_id == 1 && it.category_name == "学习交流" })
        // Page index 1 holds category 2, since tab ids equal category numbers; that category has
        // only posts 15 and 16.
        forum.findViewById<ViewPager>(R.id.vp).currentItem = 1
        assertEquals(listOf(15, 16), rows(tab(forum, 2)).map { it.forum_discuss_id })
    }

    @Test
    fun loadMoreAppendsTheNextPageOfTheSameCategoryAndRefreshStartsAgain() {
        val tab = tab(openForum(), 1)
        val page1 = rows(tab).map { it.forum_discuss_id }
        val layout = tab.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore asks the refresh layout for the next page; the wait ends once the rows grow
        // past the first ten.
        layout.autoLoadMore()
        await("the second page") { rows(tab).size > 10 }
        val all = rows(tab)
        // The first ten ids stay in place, every row is category 1 and no id repeats, so page 2 is
        // appended after page 1 rather than replacing or overlapping it.
        assertEquals(page1, all.take(10).map { it.forum_discuss_id })
        assertTrue(all.all { it.forum_category_id == 1 })
        assertEquals(all.size, all.map { it.forum_discuss_id }.distinct().size)
        // The layout is waited back to RefreshState.None so autoRefresh starts from an idle layout
        // and not during the load-more.
        await("the load-more to settle") { layout.state == RefreshState.None }
        layout.autoRefresh()
        // Refresh replaces the appended rows: exactly ten rows again, with page 1's ids in the
        // same order.
        await("the first page again") { rows(tab).size == 10 }
        assertEquals(page1, rows(tab).map { it.forum_discuss_id })
    }

    @Test
    fun j33ALikeOnAPostTogglesBack() {
        val tab = tab(openForum(), 1)
        val rv = tab.requireView().findViewById<RecyclerView>(R.id.forum_rv)
        // post2 is a lambda so each call finds post 2 in the current data, seeing the changes a
        // like makes.
        val post2 = { rows(tab).first { it.forum_discuss_id == 2 } }
        val position = rows(tab).indexOf(post2())
        val before = post2().praise!!
        assertEquals(0, post2().is_praise)
        // On an unliked post a click on ll_likes sets is_praise to 1 and raises praise by one, for
        // example 5 to 6, and tv_likes then shows that new count.
        holder(rv, position).findViewById<View>(R.id.ll_likes).performClick()
        await("the like") { post2().is_praise == 1 }
        assertEquals(before + 1, post2().praise)
        assertEquals("${before + 1}", holder(rv, position).findViewById<TextView>(R.id.tv_likes).text.toString())
        // A second click on the same control undoes it: is_praise returns to 0 and praise to its
        // starting count.
        holder(rv, position).findViewById<View>(R.id.ll_likes).performClick()
        await("the like taken back") { post2().is_praise == 0 }
        assertEquals(before, post2().praise)
    }

    private fun comments(detail: ForumDetailActivity): List<Comment> = detail.adapter.dataList

    /**
     * Whether the sent text becomes a comment or a reply depends on which control was clicked
     * before this call.
     */
    private fun send(detail: ForumDetailActivity, text: String) {
        detail.findViewById<EditText>(R.id.et_comment).setText(text)
        detail.findViewById<View>(R.id.tv_post).performClick()
    }

    @Test
    fun j34TheDetailShowsCommentsAndRepliesAndTakesACommentAReplyAndACommentLike() {
        val tab = tab(openForum(), 1)
        // view_space on the first row opens that post's detail screen, started from the tab's
        // activity.
        holder(tab.requireView().findViewById(R.id.forum_rv), 0).findViewById<View>(R.id.view_space).performClick()
        val detail = next(tab.requireActivity(), ForumDetailActivity::class.java)
        await("the comments") { comments(detail).isNotEmpty() }
        val rv = detail.findViewById<RecyclerView>(R.id.rv_comment)
        // texts gathers the row's strings; a reply is expected to show as the name, a colon, a
        // space and its content.
        assertTrue(texts(holder(rv, 0)).contains("张老师: 不客气，多练几道就熟了。"))
        val count = comments(detail).size
        // a comment on the post
        detail.findViewById<View>(R.id.tv_comment).performClick()
        send(detail, "我也来说两句")
        await("the new comment") { comments(detail).size == count + 1 }
        assertEquals("我也来说两句", comments(detail).last().content)
        // The last toast must not be the post-creation message, so a comment is not reported as a
        // new post.
        assertNotEquals("发帖成功!", AppTesting.lastToast())
        // a reply to the comment 求第三种思路的例题 lands under it, not as a comment
        val asked = comments(detail).indexOfFirst { it.forum_discuss_id == 18 }
        holder(rv, asked).findViewById<View>(R.id.tv_reply).performClick()
        send(detail, "例题在第五页")
        // The reply lands in that comment's child list while the top-level count stays at count +
        // 1.
        await("the reply") { comments(detail)[asked].child?.size == 1 }
        assertEquals("例题在第五页", comments(detail)[asked].child!![0].content)
        assertEquals(count + 1, comments(detail).size)
        // a like on a comment, and back
        holder(rv, asked).findViewById<View>(R.id.iv_likes).performClick()
        await("the comment's like") { comments(detail)[asked].has_praise == 1 }
        holder(rv, asked).findViewById<View>(R.id.iv_likes).performClick()
        await("the comment's like taken back") { comments(detail)[asked].has_praise == 0 }
    }

    /**
     * Opens the post editor from the forum, waits for categoryList so the category dialog has
     * entries, then drives that dialog.
     */
    private fun openPost(): PostForumActivity {
        val forum = openForum()
        forum.findViewById<View>(R.id.tv_post).performClick()
        val post = next(forum, PostForumActivity::class.java)
        await("the categories") { post.categoryList != null }
        post.findViewById<View>(R.id.ll_module).performClick()
        // The latest dialog is the one the ll_module click just opened; its decor view is searched
        // since the picker and its confirm button are not looked up by id.
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Depth-first search that returns the first view for which hit is true, visiting ViewGroup
        // children in index order, or null when none match.
        fun find(v: View, hit: (View) -> Boolean): View? =
            if (hit(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), hit) } }
        (find(picker) { it is NumberPicker } as NumberPicker).value = 2
        // The non-null assertion makes the helper fail at once if the confirm button is not found.
        find(picker) { it is TextView && it.text == "确定" }!!.performClick()
        // Picker value 2 shows this category name here and is stored as forum_category_id 3 when
        // the image post is sent.
        assertEquals("校园生活", post.findViewById<TextView>(R.id.tv_module).text.toString())
        return post
    }

    @Test
    fun anEmptyPostIsRefusedWithTheAppsMessageAndKeepsItsAddCell() {
        val post = openPost()
        // With nothing typed the post is refused with the app's toast.
        post.findViewById<View>(R.id.tv_post).performClick()
        assertEquals("请填写要发表的内容！", AppTesting.lastToast())
        // imgList keeps only the add placeholder, so the image grid still shows a single cell.
        assertEquals(listOf("add"), post.imgList)
        assertEquals(1, post.findViewById<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
    }

    @Test
    fun j35APostWithAnImageGoesThroughTheUploadAndIsStored() {
        val post = openPost()
        // Row 0 of rv_img is the add cell; its iv opens the photo dialog fragment.
        holder(post.findViewById(R.id.rv_img), 0).findViewById<View>(R.id.iv).performClick()
        await("the photo dialog") { post.supportFragmentManager.fragments.any { it is PickerPhotoDialogFragment } }
        val dialog = post.supportFragmentManager.fragments.first { it is PickerPhotoDialogFragment } as PickerPhotoDialogFragment
        // Read permission is granted before album is tapped, as the album choice is expected to
        // start the picker activity straight away.
        shadowOf(post.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        dialog.requireView().findViewById<View>(R.id.album).performClick()
        // A 2048-byte file in the cache dir is written as the photo the picker returns.
        val photo = File(post.cacheDir, "lunch.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val picking = shadowOf(post).nextStartedActivityForResult
        // The picker result goes back through receiveResult, with the file path in the list under
        // KEY_SELECTED_PHOTOS.
        shadowOf(post).receiveResult(picking.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, arrayListOf(photo.path)))
        // After the upload imgList grows to two: the uploaded entry first and the add cell kept
        // last.
        await("the uploaded image") { post.imgList.size == 2 }
        val uploaded = post.imgList[0]
        assertEquals("add", post.imgList[1])
        post.findViewById<EditText>(R.id.et_contnet).setText("<p>午饭的照片</p>")
        post.findViewById<View>(R.id.tv_post).performClick()
        // The activity finishing marks a successful post, after which the toast and the stored row
        // are checked.
        await("the post") { post.isFinishing }
        assertEquals("发帖成功!", AppTesting.lastToast())
        // The newest forum_discuss row is taken as the post just sent; its content, category 3 and
        // an images list holding only the uploaded entry are compared.
        val row = AppTesting.server.state().list("forum_discuss").map { it as JsonObject }.last()
        assertEquals("<p>午饭的照片</p>", row.get("content").asString)
        assertEquals(3, row.get("forum_category_id").asInt)
        assertEquals(listOf(uploaded), row.getAsJsonArray("images").map { it.asString })
    }

    @Test
    fun j36ASearchFindsOnlyTheMatchingPosts() {
        val forum = openForum()
        forum.findViewById<View>(R.id.tv_search).performClick()
        val search = next(forum, ForumSearchActivity::class.java)
        val found = { search.adapter.dataList.map { it.forum_discuss_id } }
        // Before any query the search screen lists page 1, with post 1 first.
        await("the first page") { found().isNotEmpty() }
        assertEquals(1, found()[0]) // page 1: the top post leads
        search.findViewById<EditText>(R.id.et_search).setText("数学")
        search.findViewById<View>(R.id.tv_search).performClick()
        // The wait ends once fewer than ten rows show, the sign that the filtered result replaced
        // the full first page; only posts 1 and 5 match.
        await("the search") { found().size < 10 }
        assertEquals(listOf(1, 5), found())
    }

    @Test
    fun j37APostersAvatarOpensTheHomePageToFollowAndMySubscriptionsUnfollows() {
        val forum = openForum()
        val tab = tab(forum, 1)
        // iv_header on the first row, post 1, opens its poster's home page.
        holder(tab.requireView().findViewById(R.id.forum_rv), 0).findViewById<View>(R.id.iv_header).performClick()
        val home = next(forum, ForumHomePageActivity::class.java)
        await("张老师's posts") { home.adapter.itemCount > 0 }
        // Every post on that page belongs to user 3, the poster of post 1.
        assertTrue(home.adapter.dataList.all { it.user_id == 3 })
        val follow = home.findViewById<TextView>(R.id.tv_attention)
        assertEquals("+ 关注", follow.text.toString())
        follow.performClick()
        await("following") { follow.text.toString() == "取消关注" }

        // MainActivity is built separately and switched to the Mine tab, where the follow list is
        // reached.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(R.id.mineFragment)
        await("the Mine tab") { main.currentFragment?.view != null }
        // Each menu row is bound in turn through holder, and the first whose texts contain the
        // follow-list entry is clicked.
        val menu = main.currentFragment!!.requireView().findViewById<RecyclerView>(R.id.rv_item)
        (0 until menu.adapter!!.itemCount).map { holder(menu, it) }.first { texts(it).contains("我的关注") }.performClick()
        val mine = next(main, MineSubscribeActivity::class.java)
        // Two follows are expected: the one seeded on the server and the one just made.
        await("my subscriptions") { mine.adapter.itemCount == 2 }
        val rv = mine.findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf("小红", "张老师"), (0..1).map { holder(rv, it).findViewById<TextView>(R.id.tv_name).text.toString() })
        // Each row's tv_fun_num must read the prefix followed by that row's praise from the
        // adapter data.
        assertEquals(mine.adapter.dataList.map { "获赞 ${it.praise}" }, (0..1).map { holder(rv, it).findViewById<TextView>(R.id.tv_fun_num).text.toString() })
        // Clicking tv_attention on row 1 unfollows that user and drops the row, leaving only the
        // seeded follow.
        holder(rv, 1).findViewById<View>(R.id.tv_attention).performClick()
        await("张老师 unfollowed") { mine.adapter.itemCount == 1 }
        assertEquals("小红", mine.adapter.dataList[0].nickname)
    }
}

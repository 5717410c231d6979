/*
 * Checks the course screens under Robolectric against the stub server: the course tab with its
 * category pages and search, the course detail with its lesson list and other courses, the opening
 * tip, collecting, watch history and its deletion, the video player and the collections screen.
 * Each test signs in through ContentTesting.signInAs, builds or taps its way to a screen, and
 * polls with await until the server's answers reach the views. The helpers courseTab, firstList,
 * course, lessons and history each bring a screen to a ready state and return what the assertions
 * read. Effects on the server are checked through rows, which filters the stub server's lists by
 * one field.
 */
package com.galdetia.dracarys_android.content

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.content.ContentTesting.row
import com.galdetia.dracarys_android.content.ContentTesting.rows
import com.galdetia.dracarys_android.content.ContentTesting.signInAs
import com.galdetia.dracarys_android.ui.course.CourseFragment
import com.galdetia.dracarys_android.ui.course.CourseListFragment
import com.galdetia.dracarys_android.ui.course.detail.CourseDetailActivity
import com.galdetia.dracarys_android.ui.course.detail.CourseDirectoryFragment
import com.galdetia.dracarys_android.ui.course.detail.CourseOpenTipsDialog
import com.galdetia.dracarys_android.ui.course.detail.CourseOtherFragment
import com.galdetia.dracarys_android.ui.course.history.WatchHistoryActivity
import com.galdetia.dracarys_android.ui.mine.collections.CourseCollectionFragment
import com.galdetia.dracarys_android.ui.mine.collections.MineCollectionsActivity
import com.galdetia.dracarys_android.ui.mine.collections.NewsCollectionsFragment
import com.galdetia.dracarys_android.ui.video.VideoPlayerActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

/** J18 courses, J19 course detail, J20 watch history, J21 the video player, J22 my collections. */
@RunWith(RobolectricTestRunner::class)
class CourseContentTest {

    /**
     * Selects the course tab and waits until its fragment is attached with a view; main is
     * returned as well because next() needs the starting activity.
     */
    private fun courseTab(): Pair<MainActivity, CourseFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(R.id.courseFragment)
        val courses = main.currentFragment as CourseFragment
        await("the course tab") { courses.isAdded && courses.view != null }
        return main to courses
    }

    /**
     * The pager's pages are child fragments told apart by their id argument; this waits until the
     * page for category 1 has a view and at least one row, then returns it.
     */
    private fun firstList(courses: CourseFragment): CourseListFragment {
        await("the first category's courses") {
            courses.childFragmentManager.fragments.filterIsInstance<CourseListFragment>()
                .any { it.arguments?.getInt("id") == 1 && it.view != null && it.adapter.itemCount > 0 }
        }
        return courses.childFragmentManager.fragments.filterIsInstance<CourseListFragment>().first { it.arguments?.getInt("id") == 1 }
    }

    @Test
    fun coursesAreListedByCategorySearchNarrowsThemAndAShortCoursePlays() {
        // Signs in as a student, whose course tab the assertions below expect.
        signInAs("13800000001", 0, LoginWayType.STUDENT)
        val (main, courses) = courseTab()
        val list = firstList(courses)
        val pager = courses.requireView().findViewById<ViewPager>(R.id.vp)
        // Reads the page titles in pager order, so a change in category order fails here.
        assertEquals(listOf("名师微课", "专题课程"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(listOf("三分钟讲透等差数列", "英语定语从句微课"), list.adapter.dataList.map { it.title })
        // row() scrolls to the position first if needed and waits until the row is laid out.
        val row = list.requireView().findViewById<RecyclerView>(R.id.rv_course_list).row(0)
        // The price is shown with a currency sign and two decimals, even when it is zero.
        assertEquals("¥0.00", row.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("数学", row.findViewById<TextView>(R.id.tv_subject).text.toString())

        val search = courses.requireView().findViewById<EditText>(R.id.et_search)
        // Setting the text alone does not search; the IME search action below is what starts the
        // query.
        search.setText("定语")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Only one of the two courses matches the search word.
        await("the narrowed list") { list.adapter.itemCount == 1 }
        assertEquals("英语定语从句微课", list.adapter.dataList[0].title)
        list.requireView().findViewById<RecyclerView>(R.id.rv_course_list).row(0).performClick()
        // next yields the CourseDetailActivity that the tap on the row started from main.
        val detail = next(main, CourseDetailActivity::class.java)
        await("the short course") { detail.findViewById<TextView>(R.id.tv_name).text.toString() == "英语定语从句微课" }
        // For a short course, tapping the cover plays its video directly instead of opening a
        // lesson list.
        detail.findViewById<View>(R.id.iv_course).performClick()
        val player = next(detail, VideoPlayerActivity::class.java)
        // The player receives the course's video path, checked by its ending only.
        assertTrue(player.intent.getStringExtra(VideoPlayerActivity.PARAM_URL)!!.endsWith("video/course5.mp4"))
    }

    /**
     * Builds the detail screen directly from an intent with the id and show-other extras; a
     * non-null pager adapter marks the course as loaded.
     */
    private fun course(id: Int, showOther: Boolean = true): CourseDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra(CourseDetailActivity.PARAM_ID, id).putExtra(CourseDetailActivity.PARAM_SHOW_OTHER, showOther)
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        await("the course") { detail.findViewById<ViewPager>(R.id.vp).adapter != null }
        return detail
    }

    /**
     * Page 1 of the detail pager is the lesson directory; it is looked up in the activity's
     * fragment manager once its view exists.
     */
    private fun lessons(detail: CourseDetailActivity): Pair<CourseDirectoryFragment, RecyclerView> {
        detail.findViewById<ViewPager>(R.id.vp).currentItem = 1
        await("the directory") { detail.supportFragmentManager.fragments.any { it is CourseDirectoryFragment && it.view != null } }
        val directory = detail.supportFragmentManager.fragments.first { it is CourseDirectoryFragment } as CourseDirectoryFragment
        return directory to directory.requireView().findViewById(R.id.rv)
    }

    @Test
    fun aCourseShowsItsIntroLessonsAndOtherCoursesPlaysALessonAndIsBought() {
        // Signs in the teacher whose user id is 3, which the uid and user_id filters below rely
        // on.
        signInAs("13800000003", 2, LoginWayType.TEACHER)
        val detail = course(2)
        assertEquals("高考英语写作专题", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("¥0.00", detail.findViewById<TextView>(R.id.tv_price).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_buy).isShown)
        // With show-other on, the detail has three pages; the history test opens it without that
        // page and expects two.
        assertEquals(3, detail.findViewById<ViewPager>(R.id.vp).adapter!!.count)

        // The directory fragment is not needed here, only its list.
        val (_, lessonList) = lessons(detail)
        assertEquals(1, lessonList.adapter!!.itemCount)
        lessonList.row(0).performClick()
        val player = next(detail, VideoPlayerActivity::class.java)
        assertEquals("第一讲 审题与立意", player.intent.getStringExtra(VideoPlayerActivity.PARAM_TITLE))
        // Playing a lesson records a watch row for uid 3 and course 2 on the server.
        await("the watch record") { rows("course_watch", "uid", 3).any { it.get("course_id").asInt == 2 } }

        // Page 2 holds the other courses, and the wait ends once three rows are shown.
        detail.findViewById<ViewPager>(R.id.vp).currentItem = 2
        await("the other courses") {
            detail.supportFragmentManager.fragments.any { it is CourseOtherFragment && it.view != null && it.adapter.itemCount == 3 }
        }

        detail.findViewById<TextView>(R.id.tv_buy).performClick()
        // A finished purchase hides the buy button.
        await("the purchase") { !detail.findViewById<TextView>(R.id.tv_buy).isShown }
        assertEquals("下单成功", lastToast())
        // Exactly one paid order, with status 1, must exist, so a repeated order also fails the
        // test.
        assertEquals(1, rows("course_orders", "user_id", 3).count { it.get("course_id").asInt == 2 && it.get("status").asInt == 1 })
    }

    @Test
    fun aLessonNotYetOpenShowsTheTipAndOneWithoutOpeningTimePlays() {
        signInAs("13800000003", 2, LoginWayType.TEACHER)
        // Course 1's lesson list is read directly; the destructuring keeps the directory for
        // finding the tip dialog.
        val (directory, lessonList) = lessons(course(1))
        // Only the third lesson shows the status label, which marks it as not yet open.
        assertEquals(listOf(false, false, true), (0..2).map { lessonList.row(it).findViewById<TextView>(R.id.tv_statu).isShown })
        lessonList.row(2).performClick()
        await("the tip") { directory.childFragmentManager.fragments.any { it is CourseOpenTipsDialog } }
        // The tip appears instead of the player, so no activity has been started.
        assertTrue(shadowOf(directory.requireActivity()).nextStartedActivity == null)
        val tip = directory.childFragmentManager.fragments.first { it is CourseOpenTipsDialog } as CourseOpenTipsDialog
        // tv_sure closes the tip; the wait below passes only once the dialog fragment has been
        // removed.
        tip.requireView().findViewById<TextView>(R.id.tv_sure).performClick()
        await("the tip to close") { directory.childFragmentManager.fragments.none { it is CourseOpenTipsDialog } }

        // The second lesson has no opening time, so it plays at once.
        lessonList.row(1).performClick()
        val player = next(directory.requireActivity(), VideoPlayerActivity::class.java)
        assertEquals("video/lesson2.mp4", player.intent.getStringExtra(VideoPlayerActivity.PARAM_URL))
    }

    @Test
    fun collectingACourseTogglesBack() {
        signInAs("13800000003", 2, LoginWayType.TEACHER)
        val detail = course(1)
        // The first tap collects and the second removes the collection, with each toast and server
        // row checked in between.
        detail.findViewById<ImageView>(R.id.iv_collection).performClick()
        await("the collection") { lastToast() == "收藏成功" }
        assertEquals(1, rows("course_cols", "user_id", 3).count { it.get("course_id").asInt == 1 })
        detail.findViewById<ImageView>(R.id.iv_collection).performClick()
        await("the collection taken back") { lastToast() == "取消收藏成功" }
        // No row for course 1 is left for user 3 after the second tap.
        assertTrue(rows("course_cols", "user_id", 3).none { it.get("course_id").asInt == 1 })
    }

    /**
     * Opens watch history the way a user does, from the course tab's history icon, and waits until
     * the list has rows.
     */
    private fun history(mobile: String): WatchHistoryActivity {
        signInAs(mobile, 0, LoginWayType.STUDENT)
        val (main, courses) = courseTab()
        courses.requireView().findViewById<ImageView>(R.id.iv_history).performClick()
        val history = next(main, WatchHistoryActivity::class.java)
        await("the history") { history.adapter.itemCount > 0 }
        return history
    }

    @Test
    fun watchHistoryListsTheLastWatchedFirstAndOpensThem() {
        val history = history("13800000001")
        // The last watched course comes first.
        assertEquals(listOf("三分钟讲透等差数列", "高三数学一轮复习"), history.adapter.dataList.map { it.course!!.title })
        val rv = history.findViewById<RecyclerView>(R.id.rv_course_history)
        rv.row(0).performClick() // a short course plays at once
        val intent = shadowOf(history).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component?.className)
        // The short course's player is given its own video path.
        assertEquals("video/course4.mp4", intent.getStringExtra(VideoPlayerActivity.PARAM_URL))
        rv.row(1).performClick() // a course of lessons opens its detail, without other courses
        val detail = next(history, CourseDetailActivity::class.java)
        await("the course") { detail.findViewById<ViewPager>(R.id.vp).adapter != null }
        // Two pages instead of three, because the detail opened from history has no other-courses
        // page.
        assertEquals(2, detail.findViewById<ViewPager>(R.id.vp).adapter!!.count)
    }

    @Test
    fun deletingHistoryRemovesOnlyTheChosenRowsAndLeavesEditMode() {
        // User 4's history lists ids 5, 4 and 3, newest first.
        val history = history("13800000004")
        assertEquals(listOf(5, 4, 3), history.adapter.dataList.map { it.id })
        // User 1's rows are counted first, to show the delete touches only user 4's rows.
        val others = rows("course_watch", "uid", 1).size
        // tv_right switches the list into edit mode, which shows the delete bar.
        history.findViewById<TextView>(R.id.tv_right).performClick()
        assertTrue(history.findViewById<View>(R.id.cl_delete).isShown)
        val rv = history.findViewById<RecyclerView>(R.id.rv_course_history)
        rv.row(0).performClick()
        rv.row(2).performClick()
        // In edit mode a tap selects a row, and idList keeps the ids in tap order: the rows 0 and
        // 2 give ids 5 and 3.
        assertEquals(listOf(5, 3), history.idList)
        history.findViewById<TextView>(R.id.tv_delete).performClick()
        await("the shorter list") { history.adapter.itemCount == 1 }
        assertEquals(listOf(4), history.adapter.dataList.map { it.id })
        // The server keeps only id 4 for uid 4, so the deletion went through to the server as well
        // as the list.
        assertEquals(listOf(4), rows("course_watch", "uid", 4).map { it.get("id").asInt })
        assertEquals(others, rows("course_watch", "uid", 1).size)
        assertFalse(history.findViewById<View>(R.id.cl_delete).isShown)
        // After deleting, the selection is cleared and the adapter leaves edit mode.
        assertTrue(history.idList.isEmpty() && !history.adapter.editable)
    }

    @Test
    fun theVideoPlayerPlaysTheLessonThroughThePlayer() {
        // The intent carries a relative video path and a title, as the course screens pass them.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java)
            .putExtra(VideoPlayerActivity.PARAM_URL, "video/lesson1.mp4").putExtra(VideoPlayerActivity.PARAM_TITLE, "第一讲 函数的性质")
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        val view = controller.get().findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)
        // The player shows the title from the intent.
        assertEquals("第一讲 函数的性质", view.titleTextView.text.toString())
        assertTrue(view.titleTextView.isShown)
        // Finds the first VideoView among the player's direct children, whose Robolectric shadow
        // records its URI and state.
        val video = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<VideoView>().first()
        val shadow = shadowOf(video)
        // The relative path is resolved against the media host before playback.
        assertEquals("https://media.example/video/lesson1.mp4", shadow.videoURIString)
        // Playback starts during setup, and pausing the activity moves the view into the paused
        // state.
        assertEquals(ShadowVideoView.START, shadow.currentVideoState)
        controller.pause()
        assertEquals(ShadowVideoView.PAUSE, shadow.currentVideoState)
    }

    @Test
    fun myCollectionsListCoursesAndNews() {
        signInAs("13800000001", 0, LoginWayType.STUDENT)
        // The collections screen shows courses on page 0 and news on page 1, and each list is
        // awaited once its fragment has a view and rows.
        val mine = Robolectric.buildActivity(MineCollectionsActivity::class.java).setup().get()
        await("the collected courses") {
            mine.supportFragmentManager.fragments.any { it is CourseCollectionFragment && it.view != null && it.adapter.itemCount > 0 }
        }
        val courses = mine.supportFragmentManager.fragments.first { it is CourseCollectionFragment } as CourseCollectionFragment
        assertEquals(listOf("高考英语写作专题"), courses.adapter.dataList.map { it.title })
        mine.findViewById<ViewPager>(R.id.vp).currentItem = 1
        await("the collected news") {
            mine.supportFragmentManager.fragments.any { it is NewsCollectionsFragment && it.view != null && it.adapter.itemCount > 0 }
        }
        val news = mine.supportFragmentManager.fragments.first { it is NewsCollectionsFragment } as NewsCollectionsFragment
        assertEquals(listOf("新高考选科常见问题"), news.adapter.dataList.map { it.title })
        // Tapping a collected course opens its detail.
        courses.requireView().findViewById<RecyclerView>(R.id.rv_course_collection).row(0).performClick()
        next(mine, CourseDetailActivity::class.java)
    }
}

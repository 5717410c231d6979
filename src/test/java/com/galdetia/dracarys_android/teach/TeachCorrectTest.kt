/*
 * Drives the teacher's marking screens under Robolectric against the stub server, and checks both
 * what the screens show and the server records they change. Each test opens
 * TeachCorrectPaperActivity, directly or through the category screen. It finds the shown fragment
 * and its RecyclerView with the TeachTesting helpers, taps views, then awaits until asynchronous
 * loads or toasts settle. Server state is read and edited through record, and where a test changes
 * a record, such as the admin flag, the teacher's user_id or a paper's images, it sets it back
 * before later steps rely on it. paperList and buttons are shared by several tests.
 */
package com.galdetia.dracarys_android.teach

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.teach.TeachTesting.content
import com.galdetia.dracarys_android.teach.TeachTesting.eachRow
import com.galdetia.dracarys_android.teach.TeachTesting.pageOf
import com.galdetia.dracarys_android.teach.TeachTesting.pick
import com.galdetia.dracarys_android.teach.TeachTesting.record
import com.galdetia.dracarys_android.teach.TeachTesting.shown
import com.galdetia.dracarys_android.teach.TeachTesting.rowWith
import com.galdetia.dracarys_android.teach.TeachTesting.text
import com.galdetia.dracarys_android.ui.home.categrory.CategoryActivity
import com.galdetia.dracarys_android.ui.teach.correct.TeachCorrectPaperActivity
import com.galdetia.dracarys_android.ui.teach.correct.correct_list.TeachCorrectListChildFragment
import com.galdetia.dracarys_android.ui.teach.correct.correct_list.TeachCorrectListFragment
import com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper.DoCorrectPaperActivity
import com.galdetia.dracarys_android.ui.teach.correct.mine_correct.MineCorrectFragment
import com.galdetia.dracarys_android.ui.teach.correct.paper_correct.TeachCorrectPaperChildFragment
import com.galdetia.dracarys_android.ui.teach.correct.paper_correct.TeachCorrectPaperFragment
import com.galdetia.dracarys_android.widget.CommenEditDialog
import com.galdetia.dracarys_android.widget.CommonTipsDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J50-J53, the teacher's marking: papers to mark, a whole paper, one answer-sheet question, my marked papers. */
@RunWith(RobolectricTestRunner::class)
class TeachCorrectTest {

    /**
     * Runs before every test, so each one starts signed in as the bound teacher against the stub
     * server whose records the tests read and write.
     */
    @Before
    fun setUp() = TeachTesting.signInTeacher()

    /**
     * setup() drives the activity through create, start and resume, so its fragments exist and
     * have begun loading when a test gets it.
     */
    private fun openCorrect(): TeachCorrectPaperActivity = Robolectric.buildActivity(TeachCorrectPaperActivity::class.java).setup().get()

    /** The maths tab's list of the "批改试卷" page. */
    private fun paperList(activity: TeachCorrectPaperActivity): RecyclerView {
        // The lists below live inside this fragment's view, so nothing can be looked up until the
        // view exists.
        val page = activity.supportFragmentManager.shown<TeachCorrectPaperFragment>()
        // The subject tabs' child fragments are only added once the subjects arrive
        // asynchronously, so indexing fragmentList before this would fail.
        await("the subject tabs") { page.fragmentList.isNotEmpty() }
        // Pins the tab order: index 0 below is the maths tab only because the titles come in this
        // order.
        assertEquals(listOf("数学", "语文"), page.titles)
        val list = (page.fragmentList[0] as TeachCorrectPaperChildFragment).requireView().findViewById<RecyclerView>(R.id.rv_paper)
        // An empty adapter means the papers have not come back yet; returning earlier would leave
        // callers reading no rows.
        await("the papers") { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Paper id -> the text of its marking button. */
    private fun buttons(list: RecyclerView) = list.eachRow { it.content(R.id.item_paper_id) to it.text(R.id.tv_correct) }.toMap()

    /**
     * Covers the list flow from the category entry. It checks the status and button text per paper
     * and how paper 102's button differs between a plain marker and an admin. Then it runs the
     * admin's reset, the unmarked-only filter and the name search.
     */
    @Test
    fun j50_findPapersByStatusAndMarker_filterThem_andAnAdminResetsOneHeldByAnother() {
        // Starting from the category screen also covers the entry that opens marking; next returns
        // the activity that the tap started.
        val category = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
        category.findViewById<RecyclerView>(R.id.rv_sprint).rowWith("批改").performClick()
        val activity = next(category, TeachCorrectPaperActivity::class.java)
        activity.findViewById<TextView>(R.id.tv_submit).performClick() // before the subjects load: nothing to reload yet
        val list = paperList(activity)
        // A snapshot keyed by paper id; later checks call buttons again because the list reloads.
        val shown = buttons(list)
        // The status is shown in an ItemDisplayView row, so its text and colour are read from the
        // row's inner tv_content child.
        val status = list.rowWith("103").findViewById<View>(R.id.item_correct_status).findViewById<TextView>(R.id.tv_content)
        assertEquals("批改完成", status.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.color_00d123), status.currentTextColor)
        // Each seeded paper id stands for one state: 103 finished, 104 without images, 105 not
        // submitted, 110 partly marked, and 102 held by another marker, which this admin may
        // reset.
        assertEquals("查看", shown["103"])
        assertEquals("没有试卷图像，无法批改", shown["104"])
        assertEquals("试卷未提交", shown["105"])
        assertEquals("继续批改", shown["110"])
        assertEquals("修改状态为未改", shown["102"])

        // a marker who is no admin only sees who holds the paper
        record("edu_teachers", "user_id", 301).addProperty("is_admin", 0)
        // The query button reloads the list, which picks up the changed admin flag; awaiting the
        // button text waits out that reload.
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        await("the plain marker's view") { buttons(list)["102"] == "正在被其他用户批改" }
        // Puts the admin flag back so the reset below is allowed.
        record("edu_teachers", "user_id", 301).addProperty("is_admin", 1)
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        await("the admin's view") { buttons(list)["102"] == "修改状态为未改" }
        list.rowWith("102").findViewById<TextView>(R.id.tv_correct).performClick()
        // The reset must both show its toast and turn 102's button back to the plain marking text
        // before the record is read.
        await("the reset") { lastToast() == "修改成功" && buttons(list)["102"] == "批改" }
        // The test expects judge_status 1 on the server after the reset.
        assertEquals(1, record("teach_user_papers", "user_paper_id", "102").get("judge_status").asInt)

        // Checking the box reloads without a tap on the query button; the await holds until
        // finished paper 103 is gone and unfinished 110 remains.
        activity.findViewById<CheckBox>(R.id.ck_show_uncorrect).isChecked = true
        await("only papers to mark") { "110" in buttons(list) && "103" !in buttons(list) }
        // Every remaining button shows one of the two texts for papers still to mark.
        assertTrue(buttons(list).values.all { it == "批改" || it == "继续批改" })
        activity.findViewById<EditText>(R.id.et_input).setText("李雷")
        // The name search runs with the checkbox filter still on, so every row must belong to the
        // named student and 110 must still be among them.
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        await("李雷's papers") { list.eachRow { it.content(R.id.item_name) }.all { it == "李雷" } }
        assertTrue("110" in buttons(list))
    }

    /**
     * Marks paper 101 question by question. It submits one as is, scores another, and ignores a
     * third, then un-ignores and re-ignores it. It then submits the paper with a total comment and
     * checks the totals in my marked papers.
     */
    @Test
    fun j51_markAWholePaper_ignoreAndRemark_submitAll_andGiveTheTotalComment() {
        val activity = openCorrect()
        paperList(activity).rowWith("101").findViewById<TextView>(R.id.tv_correct).performClick()
        val marking = next(activity, DoCorrectPaperActivity::class.java)
        val first = pageOf(marking, 0)
        // Opening the paper for marking already changes its judge_status on the server, to 16.
        assertEquals(16, record("teach_user_papers", "user_paper_id", "101").get("judge_status").asInt)
        // The first question is submitted unchanged; the await needs both the success toast and
        // the pager moving to page 1.
        first.findViewById<TextView>(R.id.tv_submit_single_quest).performClick()
        await("the next question") { lastToast() == "提交成功!" && marking.findViewById<ViewPager2>(R.id.vp).currentItem == 1 }
        val second = pageOf(marking, 1)
        second.findViewById<EditText>(R.id.et_score).setText("8")
        second.findViewById<EditText>(R.id.et_comment).setText("思路正确")
        second.findViewById<TextView>(R.id.tv_submit_single_quest).performClick()
        await("the third question") { marking.findViewById<ViewPager2>(R.id.vp).currentItem == 2 }
        // The score is stored as the text "8" on detail 1012.
        assertEquals("8", record("user_paper_details", "user_paper_detail_id", "1012").get("user_score").asString)

        val third = pageOf(marking, 2)
        // Ignoring sets is_ignored on detail 1013 and swaps the ignore button for the re-mark
        // button.
        third.findViewById<TextView>(R.id.tv_ignore).performClick()
        await("ignored") { lastToast() == "已忽略!" }
        assertEquals("1", record("user_paper_details", "user_paper_detail_id", "1013").get("is_ignored").asString)
        assertTrue(third.findViewById<View>(R.id.tv_submit_recorrect).isShown)
        assertFalse(third.findViewById<View>(R.id.tv_ignore).isShown)
        // Re-marking clears the flag and brings the ignore button back; the question is then
        // ignored once more, so it stays ignored for the totals below.
        third.findViewById<TextView>(R.id.tv_submit_recorrect).performClick()
        await("marked again") { third.findViewById<View>(R.id.tv_ignore).isShown }
        assertEquals("0", record("user_paper_details", "user_paper_detail_id", "1013").get("is_ignored").asString)
        third.findViewById<TextView>(R.id.tv_ignore).performClick()
        await("ignored again") { third.findViewById<View>(R.id.tv_submit_recorrect).isShown }

        // Submitting all first asks for confirmation in a CommonTipsDialog, then for the paper's
        // total comment in a CommenEditDialog; only confirming the comment closes the screen.
        third.findViewById<TextView>(R.id.tv_submit_all_quest).performClick()
        marking.supportFragmentManager.shown<CommonTipsDialog>().tv_sure!!.performClick()
        val comment = marking.supportFragmentManager.shown<CommenEditDialog>().requireView()
        comment.findViewById<EditText>(R.id.et_content).setText("书写工整")
        comment.findViewById<TextView>(R.id.tv_sure).performClick()
        await("the screen to close") { marking.isFinishing }
        val paper = record("teach_user_papers", "user_paper_id", "101")
        // After the whole paper is submitted the test expects judge_status 4 and the comment saved
        // on the paper record.
        assertEquals(4, paper.get("judge_status").asInt)
        assertEquals("书写工整", paper.get("paper_comment").asString)

        // my marked papers show the total: the ignored question counts in neither score
        activity.findViewById<RadioButton>(R.id.rb_mine_correct).performClick()
        val mine = activity.supportFragmentManager.shown<MineCorrectFragment>().requireView().findViewById<RecyclerView>(R.id.rv_mine_correct)
        val row = mine.rowWith("101")
        // Both totals are read from the row's ItemDisplayView content text.
        assertEquals("15", row.content(R.id.item_paper_score))
        assertEquals("13", row.content(R.id.item_user_score))
    }

    /**
     * Detaching and reattaching the paper page, and recreating the whole activity, must neither
     * add a second set of subject tabs nor leave two pages visible.
     */
    @Test
    fun aRemadeListOrARecreatedScreenShowsItsPagesOnce() {
        val correct = Robolectric.buildActivity(TeachCorrectPaperActivity::class.java).setup()
        val page = correct.get().supportFragmentManager.shown<TeachCorrectPaperFragment>()
        paperList(correct.get())
        correct.get().supportFragmentManager.run {
            // commitNow runs each transaction at once, so the fragment's view is torn down and
            // rebuilt before the await.
            beginTransaction().detach(page).commitNow()
            beginTransaction().attach(page).commitNow()
        }
        // The pager adapter is only set again once the subjects reload.
        await("the subjects again") { page.view?.findViewById<ViewPager>(R.id.vp)?.adapter != null }
        // Still two tabs, so the second load did not append another two.
        assertEquals(2, page.fragmentList.size)
        paperList(correct.get())

        // recreate runs the configuration-change path; correct.get() then returns the new activity
        // instance, so the list is looked up again.
        correct.recreate()
        paperList(correct.get())
        assertEquals(1, correct.get().supportFragmentManager.fragments.count { it.isVisible })
    }

    /**
     * Opens an answer sheet from the correction-list tab and marks its question with the score
     * held between zero and the question's score. After submitting, it checks that the pending
     * count falls and that a child page made without a subject only shows a toast.
     */
    @Test
    fun j52_markOneAnswerSheetQuestion_withTheScoreHeldWithinTheQuestionsScore() {
        val activity = openCorrect()
        activity.findViewById<RadioButton>(R.id.rb_correct_list).performClick()
        val page = activity.supportFragmentManager.shown<TeachCorrectListFragment>()
        await("the subject tabs") { page.fragmentList.isNotEmpty() }
        val child = page.fragmentList[0] as TeachCorrectListChildFragment
        val sheets = child.requireView().findViewById<RecyclerView>(R.id.rv_correct_list)
        val sheet = sheets.rowWith("高三数学三月月考")
        // The sheet starts with 3 questions pending; after one is marked, a refresh shows 2.
        assertEquals("3", sheet.text(R.id.tv_uncorrect_num))
        sheet.findViewById<TextView>(R.id.tv_correct).performClick()
        val marking = next(activity, DoCorrectPaperActivity::class.java)
        val question = pageOf(marking, 0)
        // On this screen the submit-all button reads as a plain submit and the single-question
        // submit is hidden.
        assertEquals("提交", question.text(R.id.tv_submit_all_quest))
        assertFalse(question.findViewById<View>(R.id.tv_submit_single_quest).isShown)

        val score = question.findViewById<EditText>(R.id.et_score)
        // Typing 20 is clamped at once to the question's score, shown as 10.0, so this question is
        // worth 10.
        score.setText("20")
        assertEquals("10.0", score.text.toString())
        // The plus button cannot go past the maximum either.
        question.findViewById<View>(R.id.iv_add).performClick()
        assertEquals("10.0", score.text.toString())
        score.setText("1")
        // From 1, two taps of the minus button end at 0.0 rather than below zero, whatever the
        // step.
        question.findViewById<View>(R.id.iv_slice).performClick()
        question.findViewById<View>(R.id.iv_slice).performClick()
        assertEquals("0.0", score.text.toString())
        score.setText("7")
        question.findViewById<TextView>(R.id.tv_submit_all_quest).performClick()
        await("the screen to close") { lastToast() == "提交成功!" && marking.isFinishing }
        // The submitted score is stored as the text "7" on detail 1061.
        assertEquals("7", record("user_paper_details", "user_paper_detail_id", "1061").get("user_score").asString)

        // autoRefresh reloads the sheet list as a pull gesture would.
        child.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        await("one question less") { sheets.rowWith("高三数学三月月考").text(R.id.tv_uncorrect_num) == "2" }

        // a page without a subject only says so
        activity.supportFragmentManager.beginTransaction().add(R.id.fl_container, TeachCorrectListChildFragment.newInstance(null)).commitNow()
        assertEquals("科目对应的试卷不存在!", lastToast())
    }

    /**
     * Covers my marked papers: editing a paper's total comment, paging with a failed refresh in
     * between, filtering by start time, and opening a paper without images for viewing.
     */
    @Test
    fun j53_myMarkedPapers_filterByTime_editTheTotalComment_andView() {
        val activity = openCorrect()
        activity.findViewById<RadioButton>(R.id.rb_mine_correct).performClick()
        val page = activity.supportFragmentManager.shown<MineCorrectFragment>()
        val mine = page.requireView().findViewById<RecyclerView>(R.id.rv_mine_correct)
        assertEquals("步骤完整，注意计算", mine.rowWith("103").content(R.id.item_paper_comment))

        mine.rowWith("103").findViewById<TextView>(R.id.tv_total_comment).performClick()
        // The edit dialog is hosted by the fragment's child manager, not the activity's, and opens
        // prefilled with the current comment.
        val dialog = page.childFragmentManager.shown<CommenEditDialog>().requireView()
        assertEquals("步骤完整，注意计算", dialog.text(R.id.et_content))
        dialog.findViewById<EditText>(R.id.et_content).setText("步骤完整，计算仔细")
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        await("the new comment") { lastToast() == "修改成功" && mine.rowWith("103").content(R.id.item_paper_comment) == "步骤完整，计算仔细" }

        // a refresh that fails keeps the rows shown, and the next page adds to them
        val all = mine.eachRow { it.content(R.id.item_paper_id) }
        // A page size of 1 makes each load return one row, so paging shows with few seeded papers.
        page.presenter!!.pageLimit = 1
        page.requireView().findViewById<TextView>(R.id.tv_query).performClick()
        // The query reloads from the first page, leaving only the first of the rows seen before.
        await("a row a page") { mine.eachRow { it.content(R.id.item_paper_id) } == all.take(1) }
        // With the bound teacher's user_id set to 0, the next query fails and shows the
        // bind-a-teacher-account toast.
        record("edu_teachers", "user_id", 301).addProperty("user_id", 0)
        page.requireView().findViewById<TextView>(R.id.tv_query).performClick()
        await("the failed refresh") { lastToast() == "请先绑定教师账号" }
        // The record is now found by user_id 0 and set back to 301, so the load-more below
        // succeeds.
        record("edu_teachers", "user_id", 0).addProperty("user_id", 301)
        page.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Loading more appends page two after the one row kept through the failed refresh, giving
        // the first two rows of the full list.
        await("the second page") { mine.eachRow { it.content(R.id.item_paper_id) } == all.take(2) }
        // Restores the page size so the time filter below sees every paper.
        page.presenter!!.pageLimit = 10

        page.requireView().findViewById<TextView>(R.id.tv_start_time).performClick()
        // pick sets the picker's shown wheels in order to year, month, day, hour, minute and
        // second, then taps its confirm button; the field shows the formatted result.
        pick(2024, 3, 16, 0, 0, 0)
        assertEquals("2024-03-16 00:00:00", page.requireView().text(R.id.tv_start_time))
        page.requireView().findViewById<TextView>(R.id.tv_query).performClick()
        // The query with that start time must drop paper 103 from the list.
        await("papers marked since") { "103" !in mine.eachRow { it.content(R.id.item_paper_id) } }
        // remove returns the removed value, which is kept so it can be put back once the screen
        // has opened.
        val images = record("teach_user_papers", "user_paper_id", "108").remove("other_answer") // a paper without images opens too
        mine.rowWith("108").findViewById<TextView>(R.id.tv_query_paper).performClick()
        val view = next(activity, DoCorrectPaperActivity::class.java)
        val question = pageOf(view, 0)
        // Restored after the page has loaded, so the record is whole again for anything after.
        record("teach_user_papers", "user_paper_id", "108").add("other_answer", images)
        // Opened for viewing, the page hides its marking controls and still shows its question
        // number, 1006.
        assertFalse(question.findViewById<View>(R.id.scroll_opration).isShown)
        assertEquals("1006", question.text(R.id.tv_quest_no))
    }
}

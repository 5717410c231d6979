/*
 * Tests the student's paper flows under Robolectric against the stub server: choosing papers by
 * filter, answering a timed paper page by page, the answer card with a photo upload and submit,
 * the finish screen, my papers, reviews, the wrong-question and collected lists, and the analysis
 * screens. Tests drive real activities by clicks and fake swipes, check or start the intents they
 * fire, and poll with await until views settle. The screen's QuestViewModel is read through
 * ViewModelProvider to check recorded answers and paper info, and the stub server's state is read
 * to check what a submit or a collect stored. PaperTesting supplies the shared row, page and
 * dialog helpers.
 */
package com.galdetia.dracarys_android.paper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galdetia.commonlib.net.StudentInfoBean
import com.galdetia.commonlib.net.StudentInfoManager
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.commonlib.widget.pickphoto.PickerPhotoDialogFragment
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.paper.PaperTesting.column
import com.galdetia.dracarys_android.paper.PaperTesting.page
import com.galdetia.dracarys_android.paper.PaperTesting.pick
import com.galdetia.dracarys_android.paper.PaperTesting.row
import com.galdetia.dracarys_android.paper.PaperTesting.tips
import com.galdetia.dracarys_android.ui.analysis.AnalysisActivity
import com.galdetia.dracarys_android.ui.analysis.AnalysisActivity2
import com.galdetia.dracarys_android.ui.analysis.AnalysisReportActivity
import com.galdetia.dracarys_android.ui.test.TestActivity
import com.galdetia.dracarys_android.ui.test.detail.QuestActivity
import com.galdetia.dracarys_android.ui.test.detail.QuestViewModel
import com.galdetia.dracarys_android.ui.test.detail.TestFinishActivity
import com.galdetia.dracarys_android.ui.test.detail.TitleQuestFragment
import com.galdetia.dracarys_android.ui.test.detail.answer.AnswerCardActivity
import com.galdetia.dracarys_android.ui.test.mine_paper.MinePagerActivity
import com.galdetia.dracarys_android.ui.test.quest_collects.CollectionsListActivity
import me.iwf.photopicker.PhotoPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** J23-J31, the student's papers and the analysis, from their screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PaperJobsTest {
    /**
     * A getter, so each use calls server.state() afresh instead of holding a value taken when the
     * class was built.
     */
    private val state get() = AppTesting.server.state()

    /**
     * Every test starts signed in; j24, j25 and j31 sign in again on top of this as another user.
     */
    @Before
    fun setUp() {
        AppTesting.useStubServer()
        AppTesting.signIn("13800000001", type = 0)
    }

    /**
     * Starts QuestActivity with the paper id and the mode as intent extras, as the list screens
     * do.
     */
    private fun quest(id: Int, type: Int): QuestActivity = Robolectric.buildActivity(QuestActivity::class.java,
        Intent().putExtra(QuestActivity.PARAM_ID, id).putExtra(QuestActivity.PARAM_TYPE, type)).setup().get()

    /**
     * ViewModelProvider on the same activity returns the activity's existing QuestViewModel, so
     * the test reads the answers the screen writes.
     */
    private fun vm(quest: QuestActivity) = ViewModelProvider(quest).get(QuestViewModel::class.java)

    /**
     * Waits until the pager adapter reports exactly count pages before returning the pager.
     */
    private fun pages(quest: QuestActivity, count: Int): ViewPager2 {
        val pager = quest.findViewById<ViewPager2>(R.id.vp)
        await("$count pages") { pager.adapter!!.itemCount == count }
        return pager
    }

    /** Swipes the pager on to its next page, as a finger does, and waits for it to settle. */
    private fun swipe(quest: QuestActivity, pager: ViewPager2): Fragment {
        // The target index is taken before the drag, since currentItem changes as the drag
        // settles.
        val next = pager.currentItem + 1
        pager.beginFakeDrag()
        // A leftward drag of 80% of the width is past halfway, so the pager settles on the next
        // page rather than snapping back.
        pager.fakeDragBy(-pager.width * 0.8f)
        pager.endFakeDrag()
        // Both the idle scroll state and the new index are awaited so the fragment returned is the
        // settled page.
        await("page $next by a swipe") { pager.scrollState == ViewPager2.SCROLL_STATE_IDLE && pager.currentItem == next }
        // The page fragment is found by the tag f plus its position, the tag FragmentStateAdapter
        // gives with default item ids.
        return quest.supportFragmentManager.findFragmentByTag("f$next")!!
    }

    /**
     * A start may be recorded on the activity's shadow or on the application's, depending on which
     * context started it, so the activity is checked first.
     */
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity ?: shadowOf(from.application).nextStartedActivity

    /**
     * Takes the last user_papers row for this user and paper, the newest when several attempts
     * exist, and throws NoSuchElementException when there is none.
     */
    private fun userPaper(userId: Int, paperId: Int) = state.list("user_papers").map { it.asJsonObject }
        .last { it["user_id"].asInt == userId && it["edu_paper_id"].asInt == paperId }

    @Test
    fun j23_choosesAPaperByDistrictGradeAndSubject() {
        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val papers = test.findViewById<RecyclerView>(R.id.rv_paper)
        // With the default filters two papers are listed.
        await("the papers") { papers.adapter!!.itemCount == 2 }
        assertEquals(listOf("全国卷", "高一", "语文"), listOf(R.id.tv_district, R.id.tv_grade, R.id.tv_subject).map { test.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("2023年全国卷语文基础选择题", "2023年全国卷语文综合卷"), column(papers, R.id.tv_name))
        assertEquals("未批改", row(papers, 1).findViewById<TextView>(R.id.tv_state).text.toString())
        test.findViewById<View>(R.id.tv_district).performClick()
        pick(1)
        // After the district pick the list is empty; one paper shows only after grade and subject
        // are picked too.
        await("no paper") { papers.adapter!!.itemCount == 0 }
        test.findViewById<View>(R.id.tv_grade).performClick()
        pick(2)
        test.findViewById<View>(R.id.tv_subject).performClick()
        pick(2)
        await("the maths paper") { papers.adapter!!.itemCount == 1 }
        assertEquals("浙江卷", test.findViewById<TextView>(R.id.tv_district).text.toString())
        // The row click starts QuestActivity for paper 3 in TYPE_DO mode, checked from the intent
        // without running that screen.
        row(papers, 0).performClick()
        val intent = started(test)
        assertEquals(QuestActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra(QuestActivity.PARAM_ID, -1))
        assertEquals(QuestActivity.TYPE_DO, intent.getIntExtra(QuestActivity.PARAM_TYPE, -1))
        // the "more" menu
        test.findViewById<View>(R.id.tv_right).performClick()
        // The more menu is a popup window, reached through the application shadow's latest popup.
        shadowOf(test.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_paper_list).performClick()
        assertEquals(MinePagerActivity::class.java.name, started(test).component!!.className)
        // the filters loaded again name each entry once
        test.presenter!!.getRollsDistricts()
        // The district label returning to its default marks the reload as done before the grade
        // dialog is opened and read.
        await("the filters again") { test.findViewById<TextView>(R.id.tv_district).text.toString() == "全国卷" }
        test.findViewById<View>(R.id.tv_grade).performClick()
        assertEquals(listOf("高一", "高二", "高三"), PaperTesting.choices())
    }

    @Test
    fun j24_doesATimedPaperQuestionByQuestion() {
        // Signs in again as user 4, so the answers and collections below are stored under that
        // user.
        AppTesting.signIn("13800000004", type = 0)
        val quest = quest(1, QuestActivity.TYPE_DO)
        val pager = pages(quest, 5)
        val clock = quest.findViewById<TextView>(R.id.tv_clock)
        // The clock may read 30:00 or any time in the following minute, allowing for countdown
        // ticks between load and check.
        await("the countdown") { clock.text.matches(Regex("00:(30:00|29:\\d\\d)")) }
        // ll_progress is hidden on page 0; after one swipe the progress reads 01 of 05.
        assertEquals(View.GONE, quest.findViewById<View>(R.id.ll_progress).visibility)
        val first = swipe(quest, pager)
        assertEquals("01", quest.findViewById<TextView>(R.id.tv_progress_current).text.toString())
        assertEquals("05", quest.findViewById<TextView>(R.id.tv_progress_max).text.toString())
        assertEquals("单选", first.requireView().findViewById<TextView>(R.id.tv_type).text.toString())
        // Tapping option row 1 records B as the first question's answer in the view model.
        row(first.requireView().findViewById(R.id.rv_answer), 1).performClick()
        assertEquals("B", vm(quest).answerList[0].user_answer)
        // a question with sub-questions, reached by a swipe: the first shows in the drawer
        page(quest, pager, 3)
        val parent = swipe(quest, pager) as TitleQuestFragment
        val drawer = parent.requireView().findViewById<NestedScrollView>(R.id.drawer_content)
        // A drawer height above zero shows the drawer content has been laid out.
        await("the drawer") { drawer.height > 0 }
        // The child pager's fragments live in the parent's childFragmentManager, so that manager
        // is passed to page.
        val child = page(quest, parent.requireView().findViewById(R.id.vp), 0, parent.childFragmentManager)
        assertEquals("单选", child.requireView().findViewById<TextView>(R.id.tv_type).text.toString())
        val options = child.requireView().findViewById<RecyclerView>(R.id.rv_answer)
        row(options, 0).performClick()
        await("the tick") { row(options, 0).findViewById<CheckBox>(R.id.ck_item).isChecked }
        // The progress label is awaited at 04, matching the fourth question page.
        await("progress 04") { quest.findViewById<TextView>(R.id.tv_progress_current).text.toString() == "04" }
        // dragging the handle up opens the drawer
        val handle = parent.requireView().findViewById<NestedScrollView>(R.id.scroll_handle)
        assertTrue(handle.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL))
        // A dy of 10000 is far larger than any drag range here, so the handle is expected to stop
        // at half the parent's measured height, with isExplosion turning true.
        handle.dispatchNestedPreScroll(0, 10000, IntArray(2), null)
        handle.stopNestedScroll()
        assertEquals((parent.requireView().measuredHeight / 2).toFloat(), handle.y)
        assertTrue(parent.isExplosion)
        // collect the question shown, then drop it
        quest.findViewById<ImageView>(R.id.iv_collection).performClick()
        // The first collect click stores a question_collections row for user 4 pointing at
        // question 105, the question on screen.
        await("collected") { AppTesting.lastToast() == "收藏成功!" }
        assertTrue(state.find("question_collections", "user_id", 4)!!["question_id"].asInt == 105)
        // A second click removes that row, so no collection for user 4 remains.
        quest.findViewById<ImageView>(R.id.iv_collection).performClick()
        await("dropped") { AppTesting.lastToast() == "取消收藏!" }
        assertNull(state.find("question_collections", "user_id", 4))
    }

    @Test
    fun j25_answerCardPhotoAnswersAndSubmit() {
        AppTesting.signIn("13800000004", type = 0)
        val quest = quest(2, QuestActivity.TYPE_DO)
        val pager = pages(quest, 5)
        // Option index 2 on page 1 becomes answer C for question 201 in the stored answers.
        row(page(quest, pager, 1).requireView().findViewById(R.id.rv_answer), 2).performClick()
        val sevenOfFive = page(quest, pager, 2).requireView().findViewById<RecyclerView>(R.id.rv_answer)
        // The taps on the seven-option question are kept in tap order, so indexes 1, 3, 0, 6, 4
        // are stored as BDAGE.
        for (option in listOf(1, 3, 0, 6, 4)) row(sevenOfFive, option).performClick()
        quest.findViewById<View>(R.id.iv_anwser).performClick()
        val card = next(quest, AnswerCardActivity::class.java)
        // The card's marks start at 2, 2, 1, 1; the last two change to 3 once the photo is
        // uploaded.
        assertEquals(listOf(2, 2, 1, 1), PaperTesting.marks(card))
        // a photo of the written answers, picked from the album and uploaded (URL_UPLOAD)
        shadowOf(card.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Row 0 of rv_img is the add cell; its iv opens the photo picker dialog.
        row(card.findViewById(R.id.rv_img), 0).findViewById<View>(R.id.iv).performClick()
        await("the photo picker") { card.supportFragmentManager.fragments.any { it is PickerPhotoDialogFragment } }
        val picker = card.supportFragmentManager.fragments.first { it is PickerPhotoDialogFragment }
        picker.requireView().findViewById<View>(R.id.album).performClick()
        val photo = File(card.cacheDir, "answers.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The album click starts the picker with a plain start, so the started intent is read with
        // nextStartedActivity and handed to receiveResult with the photo path.
        shadowOf(card).receiveResult(shadowOf(card).nextStartedActivity, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, arrayListOf(photo.path)))
        await("the upload") { PaperTesting.marks(card) == listOf(2, 2, 3, 3) }
        // The image grid then holds two cells: the uploaded photo and the add cell.
        assertEquals(2, card.findViewById<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
        card.findViewById<View>(R.id.tv_submit).performClick()
        val dialog = tips(card)
        // Every question has an answer, so the confirm dialog reports zero unanswered.
        assertEquals("您还有0道题未作答，是否确认提交", dialog.tv_content!!.text.toString())
        dialog.tv_sure!!.performClick()
        next(card, TestFinishActivity::class.java)
        // The newest attempt for user 4 on paper 2 must hold judge_status 1 and the answers JSON
        // keyed by question id.
        val paper = userPaper(4, 2)
        assertEquals(1, paper["judge_status"].asInt)
        assertEquals("""{"201":"C","202":"BDAGE"}""", paper["answers"].toString())
        val image = paper["images"].asJsonArray[0].asString
        // The stored image must be a URL under the stub server's uploads path.
        assertTrue(image.startsWith(AppTesting.server.url() + "/uploads/"))
        // Fetching that URL and comparing bytes with the photo file shows the upload kept the
        // content unchanged.
        assertTrue(URL(image).readBytes().contentEquals(photo.readBytes()))
    }

    /**
     * Opens TestFinishActivity directly with the is-choose flag and the user paper id as extras.
     */
    private fun finishScreen(isChoose: Int, userPaperId: Int) = Robolectric.buildActivity(TestFinishActivity::class.java,
        Intent().putExtra(TestFinishActivity.EXTRA_PARAM_IS_CHOOSE, isChoose).putExtra(TestFinishActivity.EXTRA_PARAM_USER_PAPER_ID, userPaperId)).setup().get()

    @Test
    fun j26_finishScreenOpensTheReportOrMyPapers() {
        // With flag 1 the report button opens the report at once; with flag 0 a tips dialog asks
        // first.
        val marked = finishScreen(1, 1)
        marked.findViewById<View>(R.id.tv_query_report).performClick()
        val report = next(marked, AnalysisReportActivity::class.java)
        await("the report") { report.findViewById<TextView>(R.id.tv_level).text.toString() == "50" }
        val unmarked = finishScreen(0, 4)
        unmarked.findViewById<View>(R.id.tv_query_report).performClick()
        tips(unmarked).tv_cancel!!.performClick()
        // The main looper is idled so any start caused by cancel would be recorded before the null
        // check.
        shadowOf(unmarked.mainLooper).idle()
        assertNull(shadowOf(unmarked).nextStartedActivity)
        unmarked.findViewById<View>(R.id.tv_query_report).performClick()
        // Confirming the dialog leads to my papers instead of the report.
        tips(unmarked).tv_sure!!.performClick()
        next(unmarked, MinePagerActivity::class.java)
    }

    @Test
    fun j27_myPapersContinueOrReview() {
        val mine = Robolectric.buildActivity(MinePagerActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rv)
        // Four papers are listed, one per state shown in the column check.
        await("my papers") { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("未批改", "继续做卷", "批改完成", "批改完成"), column(list, R.id.tv_state))
        assertEquals("63", row(list, 2).findViewById<TextView>(R.id.tv_score).text.toString())
        // The continue-paper row starts QuestActivity in TYPE_CONTINUE_DO mode.
        row(list, 1).performClick()
        val goOn = started(mine)
        assertEquals(QuestActivity.TYPE_CONTINUE_DO, goOn.getIntExtra(QuestActivity.PARAM_TYPE, -1))
        // The recorded intent builds the screen, so it starts with the extras the list sent; the
        // controller is kept for the recreate below.
        val going = Robolectric.buildActivity(QuestActivity::class.java, goOn).setup()
        val quest = going.get()
        pages(quest, 2)
        // user_paper_id 3 ties the continued paper to that existing attempt.
        assertEquals(3, vm(quest).questInfo.value!!.user_paper_id)
        // turned, the paper loads again: its questions and pages once each
        val (loaded, questions) = vm(quest).questInfo.value to vm(quest).answerList.size
        // recreate rebuilds the activity as on a configuration change; questInfo is compared with
        // !== so the wait ends on a new object even if its content is equal.
        val turned = going.recreate().get()
        await("the paper again") { vm(turned).questInfo.value !== loaded }
        // The answer count must match the count before, so the reload does not add the questions a
        // second time.
        assertEquals(questions, vm(turned).answerList.size)
        pages(turned, 2)
        // The list screen is still alive, so row 2 can be clicked to check review mode for paper
        // 2.
        row(list, 2).performClick()
        val review = started(mine)
        assertEquals(QuestActivity.TYPE_ANSWER_ANALYSIZE, review.getIntExtra(QuestActivity.PARAM_TYPE, -1))
        assertEquals(2, review.getIntExtra(QuestActivity.PARAM_ID, -1))
    }

    @Test
    fun j28_reviewsASubmittedPaper() {
        val quest = quest(1, QuestActivity.TYPE_ANSWER_ANALYSIZE)
        // The review of paper 1 has three pages, with the progress reading 01 of 03.
        val pager = pages(quest, 3)
        val first = page(quest, pager, 0).requireView()
        await("progress") { quest.findViewById<TextView>(R.id.tv_progress_current).text.toString() == "01" }
        assertEquals("03", quest.findViewById<TextView>(R.id.tv_progress_max).text.toString())
        // In review mode the first question shows its analysis section.
        assertTrue(first.findViewById<View>(R.id.ll_question_analysize).isShown)
        quest.findViewById<ImageView>(R.id.iv_collection).performClick()
        await("collected") { AppTesting.lastToast() == "收藏成功!" }
        quest.findViewById<ImageView>(R.id.iv_collection).performClick()
        await("dropped") { AppTesting.lastToast() == "取消收藏!" }
        // the answer card leads to a question
        quest.findViewById<View>(R.id.iv_anwser).performClick()
        val card = next(quest, AnswerCardActivity::class.java)
        // In review the card hides its submit button.
        assertEquals(View.GONE, card.findViewById<View>(R.id.tv_submit).visibility)
        // Tapping row 2 finishes the card with a result intent.
        row(card.findViewById(R.id.rv_answer), 2).performClick()
        assertTrue(card.isFinishing)
        // That result is handed back to the quest screen, and the pager then moves to index 2.
        shadowOf(quest).receiveResult(Intent(quest, AnswerCardActivity::class.java), Activity.RESULT_OK, shadowOf(card).resultIntent)
        assertEquals(2, pager.currentItem)
        // a question whose sub-questions are missing opens without them
        val bare = TitleQuestFragment.newInstance(PaperTesting.question("""{"question_id":9,"topic":7,"question_children":[]}"""))
        quest.supportFragmentManager.beginTransaction().add(android.R.id.content, bare).commitNow()
        assertTrue(bare.isResumed)
    }

    @Test
    fun j29_wrongQuestionBookAndCollectedQuestions() {
        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        test.findViewById<View>(R.id.tv_right).performClick()
        // The error label in the more menu opens the wrong-question list.
        shadowOf(test.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_error_label).performClick()
        val wrong = next(test, CollectionsListActivity::class.java)
        val list = wrong.findViewById<RecyclerView>(R.id.rv)
        await("the wrong questions") { list.adapter!!.itemCount == 5 }
        assertEquals("阅读理解七选五", column(list, R.id.tv_name)[0])
        // The redo button on row 3 opens that question again in a new QuestActivity.
        row(list, 3).findViewById<View>(R.id.tv_redo).performClick()
        val redo = next(wrong, QuestActivity::class.java)
        val question = page(redo, redo.findViewById(R.id.vp), 0).requireView()
        // In redo the analysis stays hidden until an option is picked, then it shows.
        assertEquals(View.GONE, question.findViewById<View>(R.id.ll_question_analysize).visibility)
        row(question.findViewById(R.id.rv_answer), 2).performClick()
        assertTrue(question.findViewById<View>(R.id.ll_question_analysize).isShown)
        // Built with TYPE_COLLECTIONS so the same list screen shows collected questions.
        val collected = Robolectric.buildActivity(CollectionsListActivity::class.java,
            Intent().putExtra(CollectionsListActivity.PARAM_TYPE, CollectionsListActivity.TYPE_COLLECTIONS)).setup().get()
        val rows = collected.findViewById<RecyclerView>(R.id.rv)
        await("the collected questions") { rows.adapter!!.itemCount == 2 }
        // Collected rows come newest first by their time.
        assertEquals(listOf("2024-03-11 08:00:00", "2024-03-02 08:00:00"), column(rows, R.id.tv_time))
        // Row 1's button carries the view-analysis label and opens the question with options
        // hidden and its analysis shown.
        row(rows, 1).findViewById<TextView>(R.id.tv_redo).apply { assertEquals("查看解析", text) }.performClick()
        val analysis = next(collected, QuestActivity::class.java)
        val shown = page(analysis, analysis.findViewById(R.id.vp), 0).requireView()
        assertEquals(View.GONE, shown.findViewById<View>(R.id.rv_answer).visibility)
        assertTrue(shown.findViewById<View>(R.id.ll_question_analysize).isShown)
    }

    @Test
    fun j30_analysisListAndReport() {
        val analysis = Robolectric.buildActivity(AnalysisActivity::class.java).setup().get()
        val list = analysis.findViewById<RecyclerView>(R.id.rv_analysize)
        // Only the two marked papers are listed.
        await("the marked papers") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("2023年全国卷语文综合卷", "2023年浙江卷数学选择题"), column(list, R.id.tv_name))
        row(list, 0).findViewById<View>(R.id.tv_analysis).performClick()
        val report = next(analysis, AnalysisReportActivity::class.java)
        // The report is awaited by its level value before the other figures are read.
        await("the report") { report.findViewById<TextView>(R.id.tv_level).text.toString() == "80" }
        // Question count, error count and scoring rate are read as shown text.
        assertEquals(listOf("3", "5", "75"), listOf(R.id.tv_test_num, R.id.tv_error_num, R.id.tv_scroing_rate).map { report.findViewById<TextView>(it).text.toString() })
        assertEquals("薄弱考点：古诗文默写、现代文阅读", report.findViewById<TextView>(R.id.tv_weak_comment).text.toString())
        // Both the question-type list and the statistics list have four rows.
        assertEquals(4, report.findViewById<RecyclerView>(R.id.rv_quest_type).adapter!!.itemCount)
        assertEquals(4, report.findViewById<RecyclerView>(R.id.rv_quest_statistic).adapter!!.itemCount)
    }

    @Test
    fun j31_parentsAnalysisPageShowsTheCurrentStudent() {
        // Signs in with type 1 and then sets a current student for the analysis page.
        AppTesting.signIn("13800000002", type = 1)
        StudentInfoManager.getInstance().setCurrentStudentInfo(StudentInfoBean("", 1, "13800000001", "小明", 1, 1, "男", "王小明"))
        val page = Robolectric.buildActivity(AnalysisActivity2::class.java).setup().get()
        val token = TokenManager.getInstance().token!!.token
        // The WebView URL must carry the session token, the current student's userId 1 and
        // platform=1.
        assertEquals("file:///android_asset/dist/index.html#/analyse?token=$token&userId=1&platform=1",
            shadowOf(page.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
        // Once the student info is cleared, a new analysis page loads no URL at all.
        StudentInfoManager.getInstance().clearStudentInfo()
        val none = Robolectric.buildActivity(AnalysisActivity2::class.java).setup().get()
        assertNull(shadowOf(none.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
    }
}

/*
 * Drives the paper screens under Robolectric against the stub server: each test builds an activity
 * from an Intent, clicks its views and reads the outcome back from widgets, the view model or the
 * stub's stored state. The PaperTesting helpers do the waiting, because rows, pager pages and tip
 * dialogs appear only after layout or loading. row and page wait for binding, tips waits for the
 * dialog's view, and marks reads each number's mode field. setUp runs before every test, and the
 * submit test signs in again with a second account before it builds its screen.
 */
package com.galdetia.dracarys_android.paper

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.paper.PaperTesting.column
import com.galdetia.dracarys_android.paper.PaperTesting.marks
import com.galdetia.dracarys_android.paper.PaperTesting.page
import com.galdetia.dracarys_android.paper.PaperTesting.pick
import com.galdetia.dracarys_android.paper.PaperTesting.question
import com.galdetia.dracarys_android.paper.PaperTesting.row
import com.galdetia.dracarys_android.paper.PaperTesting.tips
import com.galdetia.dracarys_android.ui.test.detail.QuestActivity
import com.galdetia.dracarys_android.ui.test.detail.QuestViewModel
import com.galdetia.dracarys_android.ui.test.detail.TestFinishActivity
import com.galdetia.dracarys_android.ui.test.detail.answer.AnswerCardActivity
import com.galdetia.dracarys_android.ui.test.mine_paper.MinePagerActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The rules the paper jobs rest on: selection limits, the answer card, the submit map, review marks, My papers' filters. */
@RunWith(RobolectricTestRunner::class)
class PaperRulesTest {
    /**
     * Runs before each test, so every test starts on the stub server with the same account signed
     * in; the stub is set up before signIn is called.
     */
    @Before
    fun setUp() {
        AppTesting.useStubServer()
        AppTesting.signIn("13800000001", type = 0)
    }

    /** Clicks the options of one question (redo mode) and gives its answer and the options checked. */
    private fun choose(topic: Int, vararg clicks: Int): Pair<String?, String> {
        val data = question("""{"question_id":1,"topic":$topic,"question_answer":"A","question_score":"5"}""")
        val quest = Robolectric.buildActivity(QuestActivity::class.java, Intent()
            .putExtra(QuestActivity.PARAM_QUESTDATA, data).putExtra(QuestActivity.PARAM_TYPE, QuestActivity.TYPE_RE_DO)).setup().get()
        val options = page(quest, quest.findViewById(R.id.vp), 0).requireView().findViewById<RecyclerView>(R.id.rv_answer)
        // Clicks are applied one after another, so their order matters: in choose(4, 0, 1, 0) the
        // third click unchecks A and leaves B.
        for (c in clicks) row(options, c).performClick()
        // Reads every row's checkbox, scrolling each row into view through row, so the letters
        // come from the widgets and not from the model.
        val checked = (0 until options.adapter!!.itemCount).filter { row(options, it).findViewById<CheckBox>(R.id.ck_item).isChecked }
        // A cleared choice is an empty string here, not null, as the second case below expects.
        return ViewModelProvider(quest).get(QuestViewModel::class.java).answerList[0].user_answer to checked.joinToString("") { "ABCDEFG"[it].toString() }
    }

    @Test
    fun selectionLimitsPerQuestionType() {
        // In every expected pair both halves are equal, so each case also checks that the model
        // and the checkboxes agree.
        assertEquals("C" to "C", choose(1, 0, 2))          // single: a new pick replaces the old one
        assertEquals("" to "", choose(1, 2, 2))            // and picking it again clears it
        assertEquals("ABCD" to "ABCD", choose(2, 0, 1, 2, 3)) // multiple: no limit
        assertEquals("AB" to "AB", choose(4, 0, 1, 2))     // two-of: a third pick is refused
        assertEquals("B" to "B", choose(4, 0, 1, 0))       // until one is dropped
        // Six clicks, A to F: the sixth is refused, so F stays unchecked.
        assertEquals("ABCDE" to "ABCDE", choose(9, 0, 1, 2, 3, 4, 5)) // seven-of-five: five of seven
    }

    /**
     * Opens the answer card on an ArrayList copy of the answers. images holds uploaded photo URLs
     * and is empty by default. edit selects answering; the review test passes false.
     */
    private fun card(answers: List<QuestionData>, edit: Boolean, images: ArrayList<String> = arrayListOf()) =
        Robolectric.buildActivity(AnswerCardActivity::class.java, Intent()
            .putParcelableArrayListExtra(AnswerCardActivity.EXTRA_PARAM_ANSWER, ArrayList(answers))
            .putExtra(AnswerCardActivity.EXTRA_PARAM_ID, 0)
            .putStringArrayListExtra(AnswerCardActivity.EXTRA_PARAM_ANSWER_IMG, images)
            .putExtra(AnswerCardActivity.EXTRA_PARAM_IS_EDIT, edit)).setup().get()

    /**
     * Four questions of topics 1, 2, 5 and 9; only the first and the last have an answer.
     */
    private fun answered() = listOf(
        question("""{"topic":1,"user_answer":"A","reserved_field_index":1}"""),
        question("""{"topic":2,"user_answer":"","reserved_field_index":2}"""),
        question("""{"topic":5,"user_answer":"","reserved_field_index":3}"""),
        question("""{"topic":9,"user_answer":"AB","reserved_field_index":4}"""))

    @Test
    fun answerCardCountsAnsweredQuestionsAndColoursThem() {
        val card = card(answered(), edit = true)
        // A and AB count as chosen (2), and the two empty answers count as blank (1). Those two
        // blanks are the unanswered questions the dialog reports.
        assertEquals(listOf(2, 1, 1, 2), marks(card))
        card.findViewById<View>(R.id.tv_submit).performClick()
        val dialog = tips(card)
        assertEquals("您还有2道题未作答，建议继续答题", dialog.tv_content!!.text.toString())
        assertEquals("继续做题", dialog.tv_sure!!.text.toString())
        // Here tv_sure carries the continue label, so clicking it only closes the dialog and the
        // card stays open.
        dialog.tv_sure!!.performClick()
        assertFalse(card.isFinishing)
        // a photo answers the questions that are not choices
        val withPhoto = card(answered(), edit = true, arrayListOf(AppTesting.server.url() + "/uploads/a.png"))
        // With one photo only the topic 5 question turns to photo (3). The empty topic 2 question
        // stays blank, which leaves one unanswered.
        assertEquals(listOf(2, 1, 3, 2), marks(withPhoto))
        withPhoto.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("您还有1道题未作答，建议继续答题", tips(withPhoto).tv_content!!.text.toString())
    }

    @Test
    fun submitSendsTheChoiceAnswersByQuestionNumber() {
        // Signs in with another account before the paper opens, so the submitted paper is stored
        // under that user.
        AppTesting.signIn("13800000004", type = 0)
        val quest = Robolectric.buildActivity(QuestActivity::class.java, Intent()
            .putExtra(QuestActivity.PARAM_ID, 1).putExtra(QuestActivity.PARAM_TYPE, QuestActivity.TYPE_DO)).setup().get()
        await("the paper") { quest.findViewById<ViewPager2>(R.id.vp).adapter!!.itemCount == 5 }
        val vm = ViewModelProvider(quest).get(QuestViewModel::class.java)
        // 101, 102, 103, then 105 and 106 under 104: numbers 1-5
        listOf("B", "", "BD", "D", null).forEachIndexed { i, a -> vm.answerList[i].user_answer = a }
        // Read before submitting so that the stored record can be found in the stub's state
        // afterwards.
        val userPaperId = vm.questInfo.value!!.user_paper_id!!
        quest.findViewById<View>(R.id.iv_anwser).performClick()
        val card = next(quest, AnswerCardActivity::class.java)
        card.findViewById<View>(R.id.tv_submit).performClick()
        // In this confirmation the submitting button is tv_cancel; its text is checked before it
        // is clicked.
        tips(card).tv_cancel!!.apply { assertEquals("确认提交", text) }.performClick()
        next(card, TestFinishActivity::class.java)
        val paper = AppTesting.server.state().find("user_papers", "user_paper_id", userPaperId)!!
        // The keys are question ids, not the numbers 1-5, and the parent 104 has no entry.
        assertEquals("""{"101":"B","102":"","103":"BD","105":"D","106":""}""", paper["answers"].toString())
        assertEquals(3, paper["judge_status"].asInt) // a choice-only paper is marked at once
    }

    @Test
    fun reviewMarksRightPartialAndWrong() {
        val card = card(listOf(
            question("""{"topic":1,"question_score":"5","user_score":"5"}"""),
            question("""{"topic":2,"question_score":"5","user_score":"2.5"}"""),
            question("""{"topic":1,"question_score":"5","user_score":"0"}"""),
            question("""{"topic":5,"question_score":"6","user_score":null}""")), edit = false)
        // Review mode grades user_score against question_score: 5 of 5 is right (4), 2.5 of 5 is
        // partial (6), 0 is wrong (5), and a null score also counts as wrong (5).
        assertEquals(listOf(4, 6, 5, 5), marks(card))
        assertEquals(View.GONE, card.findViewById<View>(R.id.tv_submit).visibility)
    }

    @Test
    fun myPapersFilterByStateSubjectAndGradeAndSortByTime() {
        val screen = Robolectric.buildActivity(MinePagerActivity::class.java).setup()
        val mine = screen.get()
        val list = mine.findViewById<RecyclerView>(R.id.rv)
        // Waits until the list shows exactly these times in this order, read from each row's
        // tv_time.
        fun expect(vararg times: String) = await("papers of ${times.toList()}") {
            list.adapter!!.itemCount == times.size && column(list, R.id.tv_time) == times.toList()
        }
        // This local helper shadows the class's choose: it opens one filter's picker and confirms
        // the entry at index.
        fun choose(filter: Int, index: Int) {
            mine.findViewById<View>(filter).performClick()
            pick(index)
        }
        val (mar01, mar10, mar12, mar15) = listOf("2024-03-01 09:00:00", "2024-03-10 10:00:00", "2024-03-12 20:00:00", "2024-03-15 19:30:00")
        // The default order is newest first; the sort button turns it to oldest first.
        expect(mar15, mar12, mar10, mar01)
        mine.findViewById<View>(R.id.ll_default_sort).performClick()
        expect(mar01, mar10, mar12, mar15)
        choose(R.id.rb_state, 4) // 批改完成
        expect(mar01, mar10)
        choose(R.id.rb_subject, 3) // 数学
        expect(mar01)
        choose(R.id.rb_subject, 0) // 全部: the state filter stays
        expect(mar01, mar10)
        choose(R.id.rb_state, 0)
        expect(mar01, mar10, mar12, mar15)
        choose(R.id.rb_classes, 1) // 高一
        expect(mar10, mar12, mar15)
        // turned while the lists load again, the pickers still name what they filter by
        RxAndroidPlugins.setMainThreadSchedulerHandler { TestScheduler() }
        val turned = screen.recreate().get()
        RxAndroidPlugins.reset()
        turned.findViewById<View>(R.id.rb_classes).performClick()
        assertEquals(listOf("全部", "高一", "高二", "高三"), PaperTesting.choices())
    }
}

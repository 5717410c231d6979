/*
 * Drives the teacher's analysis screens under Robolectric against the stub server, signed in as a
 * teacher. The tests cover weak points per class and per student, usage statistics with export,
 * paper lists and details, and composing a paper. Each test opens a screen, picks values through
 * TeachTesting's picker and drop-down helpers, and then uses await to poll until lists, toasts or
 * the server's records match. Some tests change server data through the app, as marking a paper
 * does, and then query again to see the rates follow. Composed papers are checked in the server's
 * state.
 */
package com.galdetia.dracarys_android.teach

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.AppTesting.lastToast
import com.galdetia.dracarys_android.AppTesting.next
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.teach.TeachTesting.content
import com.galdetia.dracarys_android.teach.TeachTesting.dropDown
import com.galdetia.dracarys_android.teach.TeachTesting.eachRow
import com.galdetia.dracarys_android.teach.TeachTesting.pageOf
import com.galdetia.dracarys_android.teach.TeachTesting.pick
import com.galdetia.dracarys_android.teach.TeachTesting.record
import com.galdetia.dracarys_android.teach.TeachTesting.shown
import com.galdetia.dracarys_android.teach.TeachTesting.rowWith
import com.galdetia.dracarys_android.teach.TeachTesting.text
import com.galdetia.dracarys_android.teach.TeachTesting.wheels
import com.galdetia.dracarys_android.ui.home.categrory.CategoryActivity
import com.galdetia.dracarys_android.ui.teach.analysis.TeachAnalysisActivity
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.StuStatisticFragment
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.StatisticPaperListActivity
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.detail.StatisticPaperDetailActivity
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.subject_detail.StatisticSubjectDetailActivity
import com.galdetia.dracarys_android.ui.teach.analysis.stu_info.StuInfoFragment
import com.galdetia.dracarys_android.ui.teach.analysis.stu_info.StuInfoListFragment
import com.galdetia.dracarys_android.ui.teach.analysis.weak.StuWeakAnalysisFragment
import com.galdetia.dracarys_android.ui.teach.analysis.weak.StuWeakDataFragment
import com.galdetia.dracarys_android.ui.teach.analysis.weak.detail.CheckPointDetailActivity
import com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper.MakePaperActivity
import com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper.DoCorrectPaperActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Calendar
import java.util.zip.ZipFile

/** J54-J57, the teacher's analysis: class weak points, one student's weak points, usage statistics, composing a paper. */
@RunWith(RobolectricTestRunner::class)
class TeachAnalysisTest {

    /**
     * Runs before every test, so each one starts signed in as the teacher.
     */
    @Before
    fun setUp() = TeachTesting.signInTeacher()

    private fun openAnalysis(): TeachAnalysisActivity = Robolectric.buildActivity(TeachAnalysisActivity::class.java).setup().get()

    /**
     * The subject pages exist only once the school, grade and subjects have loaded, so a non-empty
     * fragmentList marks the page as ready.
     */
    private fun weakPage(analysis: TeachAnalysisActivity): StuWeakAnalysisFragment {
        val weak = analysis.supportFragmentManager.shown<StuWeakAnalysisFragment>()
        await("the school, grade and subjects") { weak.fragmentList.isNotEmpty() }
        return weak
    }

    /** Picks the start date on the weak-point page and queries. */
    private fun queryFrom2024(weak: StuWeakAnalysisFragment) {
        weak.requireView().findViewById<TextView>(R.id.tv_start_time).performClick()
        pick(2024, 1, 1, 0, 0, 0)
        weak.requireView().findViewById<TextView>(R.id.tv_query).performClick()
    }

    /**
     * Maths is the first tab, as the titles check shows.
     */
    private fun mathsWeakList(weak: StuWeakAnalysisFragment) =
        (weak.fragmentList[0] as StuWeakDataFragment).requireView().findViewById<RecyclerView>(R.id.rv_weak)

    @Test
    fun j54_classWeakPointsFromAPickedDate_andACheckpointsStudents() {
        val category = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
        // The analysis screen is reached from the category screen's row whose text contains "分析".
        category.findViewById<RecyclerView>(R.id.rv_sprint).rowWith("分析").performClick()
        val analysis = next(category, TeachAnalysisActivity::class.java)
        val weak = weakPage(analysis)
        assertEquals("第一中学", weak.requireView().text(R.id.tv_school))
        assertEquals("高三", weak.requireView().text(R.id.tv_grade))
        assertEquals(listOf("数学", "语文"), weak.titles)
        // loading the base data again keeps one of each school, grade, year and subject page
        val base = weak.presenter!!
        // The lists are copied before the reload, so a reload that appends to the same lists in
        // place would fail the comparison.
        val names = listOf(base.getSchoolStrList(), base.getGradeStrList(), base.getGraduatedStrList()).map { ArrayList(it) }
        val tabs = weak.requireView().findViewById<ViewPager>(R.id.vp).adapter
        base.loadBaseData()
        // The pager gets a new adapter once the reload has finished, and that new adapter is the
        // signal to continue.
        await("the base data again") { weak.requireView().findViewById<ViewPager>(R.id.vp).adapter !== tabs }
        assertEquals(names, listOf(base.getSchoolStrList(), base.getGradeStrList(), base.getGraduatedStrList()))
        assertEquals(2, weak.fragmentList.size)

        // an end before the default start is refused
        val defaultEnd = weak.requireView().text(R.id.tv_end_time)
        weak.requireView().findViewById<TextView>(R.id.tv_end_time).performClick()
        pick(2024, 1, 1, 0, 0, 0)
        await("the refusal") { lastToast() == "结束时间不能小于开始时间！" }
        // The refused end leaves the end text at its default.
        assertEquals(defaultEnd, weak.requireView().text(R.id.tv_end_time))
        // the start picker opens on the default start, 30 days back
        weak.requireView().findViewById<TextView>(R.id.tv_start_time).performClick()
        // Calendar months count from 0, hence the +1 before comparing with the picker's month
        // wheel.
        val monthAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -30) }
        assertEquals(listOf(monthAgo.get(Calendar.YEAR), monthAgo.get(Calendar.MONTH) + 1, monthAgo.get(Calendar.DAY_OF_MONTH)), wheels().take(3).map { it.value })
        queryFrom2024(weak)
        // The maths weak-point row for this checkpoint shows a 100% rate.
        val row = mathsWeakList(weak).rowWith("导数的几何意义")
        assertEquals("100%", row.text(R.id.tv_score_rate))
        row.findViewById<View>(R.id.tv_opration).performClick()
        val detail = next(analysis, CheckPointDetailActivity::class.java)
        val students = detail.findViewById<RecyclerView>(R.id.rv_data)
        // The detail screen lists the checkpoint's two students, each at 100%.
        await("the checkpoint's students") { (students.adapter?.itemCount ?: 0) == 2 }
        assertEquals("考点名称：导数的几何意义", detail.findViewById<TextView>(R.id.tv_checkpoint).text.toString())
        assertEquals(listOf("王小明" to "100%", "李雷" to "100%"), students.eachRow { it.text(R.id.tv_stu_name) to it.text(R.id.tv_score_rate) })
    }

    @Test
    fun weakPointRatesFollowTheMarks() {
        val analysis = openAnalysis()
        val weak = weakPage(analysis)
        weak.requireView().findViewById<TextView>(R.id.tv_grade).performClick()
        // Position 1 is the second grade, which holds only one marked point.
        pick(1)
        assertEquals("高一", weak.requireView().text(R.id.tv_grade))
        queryFrom2024(weak)
        val maths = mathsWeakList(weak)
        await("高一's marked answers") { maths.eachRow { it.text(R.id.tv_point_name) to it.text(R.id.tv_score_rate) } == listOf("导数的几何意义" to "0%") }

        // Opens paper 109 for marking in edit mode. Its first question is scored 3 and submitted.
        DoCorrectPaperActivity.toDoCorrectPaperActivity(analysis, DoCorrectPaperActivity.STATUS_EDIT, "109", false)
        val marking = next(analysis, DoCorrectPaperActivity::class.java)
        val question = pageOf(marking, 0)
        question.findViewById<TextView>(R.id.et_score).text = "3"
        question.findViewById<TextView>(R.id.tv_submit_single_quest).performClick()
        // Status 4 on the server's record is the condition for the marks to count in the rates.
        await("the paper to be marked") { record("teach_user_papers", "user_paper_id", "109").get("judge_status").asInt == 4 }

        weak.requireView().findViewById<TextView>(R.id.tv_query).performClick()
        await("the new rate") {
            // After querying again, the newly marked checkpoint appears at 25% next to the old
            // one.
            maths.eachRow { it.text(R.id.tv_point_name) to it.text(R.id.tv_score_rate) } == listOf("导数的几何意义" to "0%", "三角恒等变换" to "25%")
        }
    }

    @Test
    fun j55_oneStudentsWeakPointsBySubject() {
        val screen = Robolectric.buildActivity(TeachAnalysisActivity::class.java).setup()
        weakPage(screen.get())
        // After recreation, exactly one page may be visible, so the restored tab must not show on
        // top of a new one.
        screen.recreate() // a recreated screen shows its one tab
        val analysis = screen.get()
        weakPage(analysis)
        assertEquals(1, analysis.supportFragmentManager.fragments.count { it.isVisible })
        analysis.findViewById<RadioButton>(R.id.rb_stu_info).performClick()
        val info = analysis.supportFragmentManager.shown<StuInfoFragment>()
        await("students and subjects") { info.fragmentList.isNotEmpty() }
        assertEquals("王小明", info.requireView().text(R.id.tv_stu))
        val maths = (info.fragmentList[0] as StuInfoListFragment).requireView().findViewById<RecyclerView>(R.id.rv_weak)
        // The student page shows rates without a percent sign, unlike the class page.
        assertEquals("100", maths.rowWith("导数的几何意义").text(R.id.tv_score_rate))

        info.requireView().findViewById<TextView>(R.id.tv_stu).performClick()
        // Position 1 switches to the second student, and his list replaces the first student's.
        pick(1)
        assertEquals("李雷", info.requireView().text(R.id.tv_stu))
        await("李雷's weak points") { maths.rowWith("利用导数研究单调性").text(R.id.tv_score_rate) == "60" }
        // The point checked for the second student comes first in his list.
        assertEquals("利用导数研究单调性", maths.eachRow { it.text(R.id.tv_point_name) }.first())
    }

    @Test
    fun j56_usageStatistics_export_subjectDetail_papersAndAPaper() {
        val analysis = openAnalysis()
        analysis.findViewById<RadioButton>(R.id.rb_statistics).performClick()
        val stats = analysis.supportFragmentManager.shown<StuStatisticFragment>()
        val cards = stats.requireView().findViewById<RecyclerView>(R.id.rv_stu_info)
        val card = cards.rowWith("小明")
        // The card shows the student's record count as "1/3".
        assertEquals("1/3", card.text(R.id.tv_total_records))
        assertEquals("2025", card.content(R.id.item_jie))

        stats.requireView().findViewById<TextView>(R.id.tv_export).performClick()
        await("the export") { lastToast()?.startsWith("导出成功") == true }
        // The file path is whatever follows the full-width colon in the export toast.
        val file = File(lastToast()!!.substringAfter("："))
        assertTrue(file.name.endsWith("精准备考系统使用情况统计.xlsx"))
        // Every entry of the xlsx zip is read as UTF-8 text and joined, so names can be found in
        // any sheet part.
        val xml = ZipFile(file).use { zip -> zip.entries().toList().joinToString { zip.getInputStream(it).readBytes().toString(Charsets.UTF_8) } }
        // Hex character references such as &#x...; are turned back into characters before the
        // names are searched.
        val sheet = Regex("&#x(\\p{XDigit}+);").replace(xml) { String(Character.toChars(it.groupValues[1].toInt(16))) }
        assertTrue("小明" in sheet && "雷雷" in sheet && "小红" in sheet)

        cards.rowWith("小明").findViewById<TextView>(R.id.tv_subject_detail).performClick()
        val subjects = next(analysis, StatisticSubjectDetailActivity::class.java)
        await("the subjects") { subjects.titles.isNotEmpty() }
        // This student has maths as his only subject.
        assertEquals(listOf("数学"), subjects.titles)
        assertEquals("小明", subjects.window.decorView.content(R.id.item_stu_name))

        cards.rowWith("小明").findViewById<TextView>(R.id.tv_paper_list).performClick()
        val papers = next(analysis, StatisticPaperListActivity::class.java)
        val list = papers.findViewById<RecyclerView>(R.id.rv_paper)
        await("the papers") { list.adapter?.itemCount == 3 }
        papers.findViewById<TextView>(R.id.tv_subject).performClick()
        // Position 2 on the subject picker is maths, and the count stays at 3.
        pick(2)
        assertEquals("数学", papers.findViewById<TextView>(R.id.tv_subject).text.toString())
        await("the maths papers") { list.adapter?.itemCount == 3 }
        // Loading more at the end of the list gives the end toast and adds nothing, so the count
        // stays 3.
        papers.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        await("the end of the list") { lastToast() == "到底部了，亲!" }
        assertEquals(3, list.adapter?.itemCount)

        list.rowWith("101").findViewById<TextView>(R.id.tv_paper_detail).performClick()
        val paper = next(papers, StatisticPaperDetailActivity::class.java)
        val questions = paper.findViewById<RecyclerView>(R.id.rv)
        await("the questions") { questions.adapter?.itemCount == 3 }
        questions.rowWith("1001").findViewById<TextView>(R.id.tv_query_quest_answer).performClick()
        val answer = next(paper, DoCorrectPaperActivity::class.java)
        // The answer view opens on the chosen question, 1001.
        assertEquals("1001", pageOf(answer, 0).text(R.id.tv_quest_no))
    }

    @Test
    fun j57_composeAPaperByCheckpoint_fromACheckpointsStudents() {
        // The checkpoint detail is opened directly, with the school, subject, grade, start date
        // and checkpoint as extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckPointDetailActivity::class.java)
            .putExtra(CheckPointDetailActivity.PARAM_EDU_SCHOOL_ID, "1").putExtra(CheckPointDetailActivity.PARAM_SUBJECT_ID, "3")
            .putExtra(CheckPointDetailActivity.PARAM_GRADE_ID, "3").putExtra(CheckPointDetailActivity.PARAM_BEGIN_TIME, "2024-01-01")
            .putExtra(CheckPointDetailActivity.PARAM_KNOWLEDGE_ID, "111")
        val detail = Robolectric.buildActivity(CheckPointDetailActivity::class.java, intent).setup().get()
        detail.findViewById<RecyclerView>(R.id.rv_data).rowWith("李雷").findViewById<TextView>(R.id.tv_opration).performClick()
        val make = next(detail, MakePaperActivity::class.java)
        val form = make.presenter!!
        // All four option lists must be loaded before choosing, or the drop-downs would have no
        // items.
        await("the form's choices") { form.checkPoint2StrList.isNotEmpty() && form.gradeStrList.isNotEmpty() && form.subjectStrList.isNotEmpty() && form.difficultyStrList.isNotEmpty() }
        val done = make.findViewById<TextView>(R.id.tv_right)
        assertEquals("完成选题", done.text.toString())
        done.performClick()
        // Submitting before any choice is refused with a toast asking for a subject.
        await("the missing subject") { lastToast() == "请选择科目" }

        // Opens the drop-down of one form row and picks a position.
        fun choose(item: Int, position: Int) {
            make.findViewById<View>(item).findViewById<View>(R.id.tv_select).performClick()
            dropDown(position)
        }
        // Returns how many wheels the year picker shows before picking; the asserts expect a
        // single year wheel.
        fun year(item: Int, year: Int): Int {
            make.findViewById<View>(item).findViewById<View>(R.id.tv_date_select).performClick()
            val shown = wheels().size
            pick(year)
            return shown
        }
        choose(R.id.item_grade, 0)
        choose(R.id.item_subject, 0)
        choose(R.id.item_district, 0)
        // The sources reload for each district, one paper for the first district and two for the
        // second.
        await("全国卷's sources") { form.sourceStrList == listOf("2023年全国卷数学") }
        choose(R.id.item_district, 1)
        await("浙江卷's sources") { form.sourceStrList == listOf("2024年高三数学一模", "2024年高三语文一模") }
        choose(R.id.item_check_point, 0)
        // Choosing a top-level checkpoint loads its second-level points.
        await("函数与导数's second-level points") { form.checkPoint2StrList == listOf("导数的几何意义", "利用导数研究单调性") }
        choose(R.id.item_check_point_2, 1)
        choose(R.id.item_difficulty_degree, 1)
        assertEquals(1, year(R.id.item_start_year, 2024))
        assertEquals(1, year(R.id.item_end_year, 2024))
        done.performClick()
        await("the paper") { lastToast() == "提交成功" }
        // The new paper is the last one in the server's composed_papers list. It must record the
        // chosen district, the second-level point and one matching question.
        val paper = AppTesting.server.state().list("composed_papers").last().asJsonObject
        assertEquals("2", paper.get("district_id").asString)
        assertEquals("112", paper.get("second_point").asString)
        assertEquals("[\"1002\"]", paper.get("question_ids").toString())
    }
}

/*
 * Displays the analysis report of one user paper. The companion's starter puts the paper id into
 * the intent, and initView reads it back, shifts the level card, asks the presenter to load the
 * report, and sets up a horizontal histogram list and a two-column question-type grid. The
 * presenter answers through getAnalysisReport, which fills the score texts, level view and radar
 * view. It hands the same question-type list to both adapters, so entry N in the histogram and in
 * the grid describe the same item.
 */
package com.galdetia.dracarys_android.ui.analysis

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.AnalysisReportBean
import kotlinx.android.synthetic.main.activity_analysis_report.*

/**
 * 试卷分析报告
 */
class AnalysisReportActivity : BasePActivity<AnalysisPresenter, AnalysisContract.IAnalysis>(), AnalysisContract.AnalysisReportView {

    private lateinit var histogramAdapter: HistogramAdapter
    private lateinit var questTypeAdapter: QuestTypeAdapter
    companion object {
        /**
         * Intent extra key written by the starter below and read back in initView.
         */
        const val PARAM_USER_PAPER_ID = "param_user_paper_id"
        fun toAnalysisReportActivity(context: Context, user_paper_id: Int) {
            val intent = Intent(context, AnalysisReportActivity::class.java)
            intent.apply {
                putExtra(PARAM_USER_PAPER_ID, user_paper_id)
            }
            context.startActivity(intent)

        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_analysis_report
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to -1 when the extra is absent, and that value is passed to the presenter as
        // is.
        val user_paper_id = intent.getIntExtra(PARAM_USER_PAPER_ID, -1)
        adapterUi()
        // getAnalysisReport writes into both lateinit adapters, so it may only run once the
        // adapter assignments below have happened.
        presenter?.loadAnalysisReport(user_paper_id)
        //纵坐标
        histogramAdapter = HistogramAdapter()
        rv_quest_statistic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_quest_statistic.addItemDecoration(HistogramItemdecoration(this))
        rv_quest_statistic.adapter = histogramAdapter

        questTypeAdapter = QuestTypeAdapter()
        rv_quest_type.layoutManager = GridLayoutManager(this, 2)
        rv_quest_type.adapter = questTypeAdapter
        rv_quest_type.addItemDecoration(QuestTypeItemDecoration())
    }

    /**
     * 全面屏适配
     */
    fun adapterUi() {
        val layoutParams = cl_level.layoutParams as ViewGroup.MarginLayoutParams
        // The top margin is a fixed fraction of the screen height, truncated to whole pixels; for
        // example, a 1000 px tall screen gives 260 px.
        layoutParams.topMargin = (ScreenUtil.getScreenHeight(context = this)*0.26086956f).toInt()
        cl_level.layoutParams = layoutParams
    }

    override fun bindListener() {
        iv_back.setOnClickListener { finish() }
        iv_more.setOnClickListener {

        }
    }

    override fun getAnalysisReport(bean: AnalysisReportBean, pointDescList: ArrayList<String>, pointScoreRateList: ArrayList<Double>) {
        tv_level.text = bean.score.toString()
        level_view.setLevel(bean.score.toFloat())
        tv_level_comment.text = bean.text1 ?: ""
        // Scores and descriptions are passed as parallel lists, so index i of one belongs with
        // index i of the other.
        radar_view.setData(pointScoreRateList, pointDescList)
        tv_weak_comment.text = bean.text2 ?: ""
        histogramAdapter.replaceAllData(bean.question_type_report)
        questTypeAdapter.replaceAllData(bean.question_type_report)
        tv_test_num.text = bean.all_done_paper.toString()
        tv_error_num.text = bean.error_question.toString()
        tv_scroing_rate.text = bean.all_score.toString()
    }
}

/*
 * Shows the detail of one answered paper: an image grid and a per-question list. initView reads
 * the paper id from the launch intent, sets up both lists and asks the presenter to load. The
 * presenter answers asynchronously through getPaperDetail, which fills both adapters at once.
 * bindListener needs adaper already assigned by initView, since a lateinit read before assignment
 * throws. Tapping a row's query button opens DoCorrectPaperActivity in query mode for that
 * question's user_paper_detail_id.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean
import com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper.DoCorrectPaperActivity
import com.galdetia.dracarys_android.ui.test.detail.answer.GridSpaceItemDecoration
import com.galdetia.dracarys_android.ui.test.detail.answer.ImgAdapter
import kotlinx.android.synthetic.main.activity_statistic_paper_detail.*

class StatisticPaperDetailActivity : BasePActivity<StatisticPaperDetailPresenter, StatisticPaperDetailView>(), StatisticPaperDetailView {
    lateinit var adaper: StatisticPaperDetailAdapter
    lateinit var imgAdapter: ImgAdapter

    override fun initView(savedInstanceState: Bundle?) {
        // May be null when the activity is started without the extra; loadPaperDetail then shows a
        // message instead of requesting.
        var user_paper_id = intent.getStringExtra(PARAM_USER_PAPER_ID)
        view_nav.setTitle("试卷详情")

        imgAdapter = ImgAdapter()
        rv_img.adapter = imgAdapter
        // Images are laid out three per row, with dp spacing converted to pixels for the current
        // screen density.
        rv_img.layoutManager = GridLayoutManager(this, 3)
        rv_img.addItemDecoration(GridSpaceItemDecoration(DensityUtil.dp2px(20f), DensityUtil.dp2px(15f)))

        adaper = StatisticPaperDetailAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(LinearItemDecoration(15f, 15f, true))
        rv.adapter = adaper
        // Nothing is shown until the presenter calls back getPaperDetail.
        presenter?.loadPaperDetail(user_paper_id)
    }

    override fun bindListener() {
        adaper.setListener {
            DoCorrectPaperActivity.toDoCorrectPaperActivity(this,
                    DoCorrectPaperActivity.STATUS_QUERY, it.user_paper_detail_id, true)
        }
    }


    // Both lists are replaced rather than appended, so a repeated load does not duplicate rows.
    override fun getPaperDetail(other_answer: ArrayList<String>, list: ArrayList<TeachCorrectPaperDetailBean>) {
        imgAdapter.replaceAllData(other_answer)
        adaper.replaceAllData(list)
    }

    override fun getLayoutID(): Int = R.layout.activity_statistic_paper_detail

    companion object {
        /**
         * The id is nullable here and is forwarded as is; the null check happens in the presenter.
         */
        fun toStatisticPaperDetailActivity(context: Context, user_paper_id: String?) {
            val intent = Intent(context, StatisticPaperDetailActivity::class.java)
            intent.putExtra(PARAM_USER_PAPER_ID, user_paper_id)
            context.startActivity(intent)
        }

        val PARAM_USER_PAPER_ID = "param_user_paper_id"
    }
}

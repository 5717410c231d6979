/*
 * Shows a paged list of corrected papers, filtered by a start and end time, and lets the user
 * open, edit or re-comment any paper. Loads and comment submissions go to the presenter, which
 * answers through the MineCorrectPaperView callbacks to fill the adapter, switch the empty view
 * and stop the refresh or load-more animation. The two time labels hold the filter state. Every
 * load reads their current text, and the pickers keep the start no later than the end.
 */
package com.galdetia.dracarys_android.ui.teach.correct.mine_correct

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachMineCorrectBean
import com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper.DoCorrectPaperActivity
import com.galdetia.dracarys_android.widget.CommenEditDialog
import com.hjq.toast.ToastUtils
import kotlinx.android.synthetic.main.fragment_mine_correct.*
import java.util.Date

class MineCorrectFragment : BasePFragment<MineCorrectPaperPresenter, MineCorrectPaperView>(), MineCorrectPaperView {

    /**
     * Assigned in initView. The listeners set in bindListener and the list callback use it, so any
     * access before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: MineCorrectPaperAdapter

    override fun getLayoutId(): Int = R.layout.fragment_mine_correct

    override fun initView(savedInstanceState: Bundle?) {
        adapter = MineCorrectPaperAdapter()
        rv_mine_correct.layoutManager = LinearLayoutManager(requireContext())
        rv_mine_correct.addItemDecoration(LinearItemDecoration(15f, 15f, false))
        rv_mine_correct.adapter = adapter
        // The first load is a refresh that sends whatever text the time labels hold at that
        // moment.
        loadData(true)
    }

    override fun bindListener() {
        refreshLayout.setOnRefreshListener {
            loadData(true)
        }
        refreshLayout.setOnLoadMoreListener {
            loadData(false)
        }

        tv_start_time.setOnClickListener {
            Logger.e("Test", "修改开始时间....")
            // The picker spans 2000-01-01 to now and opens at now. Each !! throws if DateUtils
            // returns null for that calendar.
            PickViewManager.showTimeView(requireContext(), DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!, DateUtils.getCurrentCalender()!!,
                DateUtils.getCurrentCalender()!!) { date: Date ->
                // the start time may not be later than an already chosen end time
                val endTime = DateUtils.getStringToLong(tv_end_time.text.toString(), "yyyy-MM-dd HH:mm:ss")
                // Only a positive parsed end time limits the pick. For example, with the end
                // parsed as 1000 and a pick of 2000, the toast shows and the label keeps its old
                // text.
                if (endTime > 0 && date.time > endTime) {
                    ToastUtils.show("开始时间不能大于结束时间！")
                    return@showTimeView
                }
                val dateStr = DateUtils.getDateToString(date.time, "yyyy-MM-dd HH:mm:ss")
                Logger.e("Test", "selectTime...." + dateStr)
                tv_start_time.text = dateStr
            }
        }

        tv_end_time.setOnClickListener {
            Logger.e("Test", "修改结束时间....")
            PickViewManager.showTimeView(requireContext(), DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!, DateUtils.getCurrentCalender()!!,
                DateUtils.getCurrentCalender()!!) { date: Date ->
                // the end time may not be earlier than an already chosen start time
                val startTime = DateUtils.getStringToLong(tv_start_time.text.toString(), "yyyy-MM-dd HH:mm:ss")
                // Mirrors the start check. A pick equal to the start time is accepted, and a start
                // that parses to 0 or less sets no limit.
                if (startTime > 0 && date.time < startTime) {
                    ToastUtils.show("结束时间不能小于开始时间！")
                    return@showTimeView
                }
                val dateStr = DateUtils.getDateToString(date.time, "yyyy-MM-dd HH:mm:ss")
                Logger.e("Test", "selectTime...." + dateStr)
                tv_end_time.text = dateStr
            }
        }

        tv_query.setOnClickListener {
            Logger.e("Test", "查询我的批改列表....")
            loadData(true)
        }

        adapter.setCorrectListener {
            Logger.e("Test", "修改试卷")
            // Opens the paper in edit mode for this item's user_paper_id.
            DoCorrectPaperActivity.toDoCorrectPaperActivity(requireContext(),
                DoCorrectPaperActivity.STATUS_EDIT, it.user_paper_id, false)
        }
        adapter.setModifyCommentListener {
            Logger.e("Test", "修改总评论")
            // Items without a user_paper_id are skipped silently, and no dialog opens.
            if (it.user_paper_id != null) {
                // The dialog is prefilled with the current paper comment. On success the presenter
                // calls submitPaperCommentSuccess, which reloads the list.
                CommenEditDialog("试卷总评", it.paper_comment) { text: String ->
                    presenter?.submitPaperLastComment(it.user_paper_id, text)
                }.show(childFragmentManager, "")
            }
        }
        adapter.setQueryListener {
            Logger.e("Test", "查看试卷")
            DoCorrectPaperActivity.toDoCorrectPaperActivity(requireContext(),
                DoCorrectPaperActivity.STATUS_QUERY, it.user_paper_id, false)
        }
    }

    fun loadData(isRefresh: Boolean) {
        // The raw label texts are passed on, so an unset label arrives as its plain text, not as a
        // time value.
        presenter?.loadMineCorrectPaper(isRefresh, tv_start_time.text.toString(), tv_end_time.text.toString())
    }

    override fun getMineCorrectPaperList(list: ArrayList<TeachMineCorrectBean>) {
        // Exactly one of the empty view and the list is visible.
        view_empty.setViewVisibilityV_G(list.isEmpty())
        rv_mine_correct.setViewVisibilityV_G(!list.isEmpty())
        // The whole list is handed over and replaces the old contents rather than being appended.
        adapter.replaceAllData(list)
    }

    override fun submitPaperCommentSuccess() {
        // Reloads from a refresh so the edited comment appears.
        loadData(true)
    }

    override fun abortRefreshAnim(isRefresh: Boolean) {
        // Chooses which indicator to stop, refresh or load-more, from the isRefresh flag.
        if (isRefresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }
}

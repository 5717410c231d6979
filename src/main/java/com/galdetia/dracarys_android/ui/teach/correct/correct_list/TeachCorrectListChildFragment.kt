/*
 * Shows one subject's papers awaiting correction as a pull-to-refresh list. newInstance stores the
 * subject id in the arguments, and initView reads it, attaches the adapter and loads the first
 * page through the presenter. The presenter answers through getCorrectPaperList and
 * abortRefreshAnim. Tapping a row's correct button opens the correction screen in edit status for
 * that paper.
 */
package com.galdetia.dracarys_android.ui.teach.correct.correct_list

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.toast.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectListBean
import com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper.DoCorrectPaperActivity

class TeachCorrectListChildFragment: BasePFragment<TeachCorrectListPresenter, TeachCorrectListContract.ICorrectPaperList>(),
    TeachCorrectListContract.CorrectPaperListChildView {

    /**
     * Made here as well as in initView, so bindListener has an adapter to attach its listener to
     * even when initView stops early.
     */
    var adapter = TeachCorrectListAdapter()

    companion object {
        private const val PARAM_SUBJECT_ID = "id"

        fun newInstance(id: String?): TeachCorrectListChildFragment {
            return TeachCorrectListChildFragment().apply {
                with(Bundle()){
                    // A null id leaves the key out, so initView reads null and stops.
                    id?.let { putString(PARAM_SUBJECT_ID, it) }
                    arguments = this
                }
            }
        }
    }

    var subjectId: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_teach_correct_list_child
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            subjectId = it.getString(PARAM_SUBJECT_ID)
        }

        // Without a subject id this returns before the adapter is set on the list and before
        // anything loads.
        subjectId ?: let {
            ToastUtils.show("科目对应的试卷不存在!")
            // Because let is inline, this return ends initView itself, not just the lambda.
            return
        }

        adapter = TeachCorrectListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_correct_list).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_correct_list).adapter = adapter

        loadData(true)
    }

    override fun bindListener() {
        // 刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData(true)
        }
        // 加载更多
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadData(false)
        }
        // recycleViewItem点击事件
        adapter.setListener {
            Logger.e("Test", "单个题目批改....")
            DoCorrectPaperActivity.toDoCorrectPaperActivity(requireContext(), DoCorrectPaperActivity.STATUS_EDIT, it.test_paper_id, true)
        }
    }

    /**
     * isRefresh is true from initView and pull-to-refresh and false from load-more; nothing is
     * requested while subjectId is null.
     */
    fun loadData(isRefresh: Boolean){
        subjectId?.let {
            presenter?.loadCorrectList(isRefresh, it)
        }
    }

    override fun getCorrectPaperList(list: ArrayList<TeachCorrectListBean>) {
        // The empty view gets the list's emptiness and the list view gets the opposite flag, so
        // only one of the two is flagged for each result.
        setViewVisibilityV_G(requireView().findViewById<EmptyView>(R.id.view_empty), list.isEmpty())

        setViewVisibilityV_G(requireView().findViewById<RecyclerView>(R.id.rv_correct_list), list.isNotEmpty())

        // Refresh and load-more results alike replace the adapter's whole content with list.
        adapter.replaceAllData(list)
    }

    override fun abortRefreshAnim(isRefresh: Boolean) {
        // Stops whichever animation the finished request started, chosen by the same flag that was
        // passed to loadData.
        if (isRefresh){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

}

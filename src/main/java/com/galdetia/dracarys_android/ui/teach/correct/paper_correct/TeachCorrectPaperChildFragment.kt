/*
 * Shows one subject's paper list on the marking screen, with pull-to-refresh, paging and actions
 * on each paper. Its arguments carry the subject id and the grade list, and initView builds the
 * adapter from them and runs the first load. Each load reads the search keyword and the "only
 * uncorrected" flag from the parent TeachCorrectPaperFragment, then asks the presenter. The
 * presenter answers through getCorrectPaperList and abortRefreshAnim.
 */
package com.galdetia.dracarys_android.ui.teach.correct.paper_correct

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectPaperBean
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper.DoCorrectPaperActivity
import kotlinx.android.synthetic.main.fragment_teach_correct_paper_child.*

class TeachCorrectPaperChildFragment : BasePFragment<CorrectPaperPresenter, CorrectPaperContract.ICorrectPaper>(),
    CorrectPaperContract.CorrectPaperChildView {

  // Assigned only in initView, and reading it before then throws.
  lateinit var adapter: CorrectPaperAdapter
  var subjectId: String? = null

  companion object {
    private const val PARAM_SUBJECT_ID = "id"
    private const val PARAM_GRADE = "param_grade"
    fun newInstance(id: String?, gradeList: ArrayList<TeachGradeBean>): TeachCorrectPaperChildFragment {
      return TeachCorrectPaperChildFragment().apply {
        arguments = Bundle().apply {
          putString(PARAM_SUBJECT_ID, id)
          putParcelableArrayList(PARAM_GRADE, gradeList)
        }
      }
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_teach_correct_paper_child
  }

  override fun initView(savedInstanceState: Bundle?) {
    subjectId = arguments?.getString(PARAM_SUBJECT_ID)
    // A missing grade list falls back to an empty list, so the adapter always gets a list.
    adapter = CorrectPaperAdapter(arguments?.getParcelableArrayList(PARAM_GRADE) ?: ArrayList())
    rv_paper?.layoutManager = LinearLayoutManager(requireContext())
    // 列表为空或无布局管理器时添加分割线
    if (rv_paper?.layoutManager?.itemCount == null || rv_paper.layoutManager?.itemCount!! <= 0) {
      rv_paper?.addItemDecoration(LinearItemDecoration(15f, 15f, true))
    }
    rv_paper?.adapter = adapter
    loadData(true)
  }

  // 加载数据
  fun loadData(isRefresh: Boolean) {
    // Both filters are read from the parent on every call, so a page always loads with the current
    // search. The cast throws if this fragment sits under any other parent.
    val showOnlyCanBeChecked = (requireParentFragment() as TeachCorrectPaperFragment).showOnlyCanBeChecked
    val keyWord = (requireParentFragment() as TeachCorrectPaperFragment).keyWord
    presenter?.loadCorrectPaperList(
        isRefresh,
        subjectId,
        showOnlyCanBeChecked,
        keyWord
    )
  }

  override fun bindListener() {
    // 下拉刷新
    refreshLayout?.setOnRefreshListener {
      loadData(true)
    }
    // 上拉加载
    refreshLayout?.setOnLoadMoreListener {
      loadData(false)
    }
    // 查看试卷详情
    adapter.setQueryDetailListener {
      // The detail and edit actions open the same activity with the paper's user_paper_id and
      // differ only in the status constant.
      DoCorrectPaperActivity.toDoCorrectPaperActivity(requireContext(), DoCorrectPaperActivity.STATUS_QUERY,
          it.user_paper_id, false)
    }
    // 去批改试卷
    adapter.setDoCorrectListener {
      DoCorrectPaperActivity.toDoCorrectPaperActivity(requireContext(), DoCorrectPaperActivity.STATUS_EDIT,
          it.user_paper_id, false)
    }
    // 修改批改状态
    adapter.setEditStatusListener {
      // A successful change comes back through editStatusSuccess, which reloads the list.
      presenter?.submitStatusEdit(it.user_paper_id)
    }
  }

  // 获取试卷列表
  override fun getCorrectPaperList(edu_user_id: String?, isEduAdmin: Boolean?, list: ArrayList<TeachCorrectPaperBean>) {
    // Exactly one of the list and the empty view is shown, chosen by whether this batch has any
    // rows.
    rv_paper?.setViewVisibilityV_G(list.isNotEmpty())
    view_empty?.setViewVisibilityV_G(list.isEmpty())
    adapter.updateData(edu_user_id, isEduAdmin, list)
  }

  // 批改状态修改成功
  override fun editStatusSuccess() {
    loadData(true)
  }

  // 停止刷新动画
  override fun abortRefreshAnim(isRefresh: Boolean) {
    // The flag that was passed to loadData comes back here, so a pull-to-refresh ends the refresh
    // animation and a load-more ends the load-more footer.
    if (isRefresh) {
      refreshLayout?.finishRefresh()
    } else {
      refreshLayout?.finishLoadMore()
    }
  }
}

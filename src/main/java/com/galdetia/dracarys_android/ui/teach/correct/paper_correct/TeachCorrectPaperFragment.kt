/*
 * Hosts one tab per subject, each a TeachCorrectPaperChildFragment, and holds the shared search
 * filters that those pages read when they load. initView asks the presenter for the subjects, and
 * getSubjectsList then builds the pages and ties the pager to the tab strip.
 */
package com.galdetia.dracarys_android.ui.teach.correct.paper_correct

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.commen.PagerSlidingTabAdapter
import kotlinx.android.synthetic.main.fragment_teach_correct_paper.*

class TeachCorrectPaperFragment : BasePFragment<CorrectPaperPresenter, CorrectPaperContract.ICorrectPaper>(),
    CorrectPaperContract.CorrectPaperView {

  // 是否仅显示需改批试卷 为空则查看所有试卷
  var showOnlyCanBeChecked = ""
  // 关键字搜索
  var keyWord = ""
  // 科目列表页头
  var titles = ArrayList<String>()
  // 科目列表
  var fragmentList = ArrayList<Fragment>()

  override fun getLayoutId(): Int {
    return R.layout.fragment_teach_correct_paper
  }

  override fun initView(savedInstanceState: Bundle?) {
    presenter?.loadParentData()
  }

  override fun bindListener() {
    // 点击搜索
    tv_submit.setOnClickListener {
      // Search and the checkbox both reload only the visible page, and other pages keep the
      // results from the filters they last loaded with.
      loadChildData()
    }
    // 查看是否需要批改
    ck_show_uncorrect.setOnCheckedChangeListener { _, _ ->
      loadChildData()
    }
  }

  /**
   * 加载数据
   */
  private fun loadChildData() {
    // Holds "on" when checked and is empty otherwise, and child pages pass this value to the
    // presenter unchanged.
    showOnlyCanBeChecked = if (ck_show_uncorrect.isChecked) "on" else ""
    keyWord = et_input.text.toString()
    (fragmentList.getOrNull(vp.currentItem) as TeachCorrectPaperChildFragment?)?.loadData(true)
  }

  // 获取科目和等级列表
  override fun getSubjectsList(
    list: ArrayList<TeachSubjectBean>,
    strList: ArrayList<String>,
    gradeList: ArrayList<TeachGradeBean>
  ) {
    titles = strList
    // A view made again keeps this fragment's pages, which its child manager still holds.
    if (fragmentList.isEmpty()) list.forEach {
      // A null subject_id throws here.
      fragmentList.add(TeachCorrectPaperChildFragment.newInstance(it.subject_id!!, gradeList))
    }
    vp.adapter = PagerSlidingTabAdapter(fragmentList, titles, childFragmentManager)
    tabLayout.setViewPager(vp)
    // Keeps two pages on each side alive, so neighbouring subjects load as soon as they are
    // created, using the filters that are current at that moment.
    vp.offscreenPageLimit = 2
  }
}

/*
 * Hosts the teacher's student-profile screen: a student picker above a tabbed pager with one
 * weak-point page per subject. Loading starts in initView; the student list then sets the default
 * student, and the subject list builds the pages. curStuId is the shared state that every page
 * reads when it loads, so a page loaded before a student is set may ask with null.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.stu_info

import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.commonlib.widget.slidetab.PagerSlidingTabStrip
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachStuInfo
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.commen.PagerSlidingTabAdapter

/**
 * 老师端的学生画像根目录,根显示标题信息
 */
class StuInfoFragment : BasePFragment<StuInfoPresenter, StuInfoContract.IStuInfoView>(),
    StuInfoContract.StuInfoListView {

    var curStuId: String? = null
    var titles = ArrayList<String>()
    var fragmentList: ArrayList<Fragment> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        presenter?.loadBaseData()
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_stu).setOnClickListener {
            // The picker index op1 is used in both stuStrList and stuList, so these two lists must
            // stay in the same order. Only the visible page reloads; other pages already created
            // keep their rows.
            PickViewManager.showView(requireContext(), "请选择学员", presenter?.stuStrList,
                optionPickListener = { op1, _, _ ->
                    requireView().findViewById<TextView>(R.id.tv_stu).text =
                        presenter?.stuStrList!![op1]
                    curStuId = presenter?.stuList?.get(op1)?.id
                    if (fragmentList.isNotEmpty()) {
                        // The cast holds because getSubjectList only ever adds StuInfoListFragment
                        // pages.
                        val fragment = fragmentList[requireView().findViewById<ViewPager>(R.id.vp).currentItem] as StuInfoListFragment
                        fragment.loadData()
                    }
                })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stu_info
    }

    override fun getSubjectList(list: java.util.ArrayList<TeachSubjectBean>) {
        // A view made again keeps the pages and titles, which the child manager still holds.
        if (fragmentList.isEmpty()) list.forEach {
            fragmentList.add(StuInfoListFragment.newInstance(it.subject_id))
            titles.add(it.subject_name ?: "")
        }
        requireView().findViewById<ViewPager>(R.id.vp).adapter =
            PagerSlidingTabAdapter(fragmentList, titles, childFragmentManager)
        requireView().findViewById<PagerSlidingTabStrip>(R.id.tabLayout)
            .setViewPager(requireView().findViewById(R.id.vp))
        // Keeps two pages alive on each side; with three subjects, for example, all pages stay
        // created.
        requireView().findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 2
    }

    override fun getStuInfoList(list: java.util.ArrayList<TeachStuInfo>) {
        // An empty list leaves curStuId as it was.
        if (list.isEmpty()) return
        curStuId = list[0].id
        requireView().findViewById<TextView>(R.id.tv_stu).text = list[0].truename
    }

}

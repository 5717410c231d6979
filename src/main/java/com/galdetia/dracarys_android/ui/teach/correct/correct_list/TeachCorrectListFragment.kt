/*
 * Shows one tab page per subject. initView asks the presenter for subjects, and getSubjectsList
 * builds a child list fragment for each subject id and hooks the pager and tab strip to them.
 */
package com.galdetia.dracarys_android.ui.teach.correct.correct_list

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.widget.slidetab.PagerSlidingTabStrip
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.commen.PagerSlidingTabAdapter

/**
 * 批改试卷列表
 */
class TeachCorrectListFragment: BasePFragment<TeachCorrectListPresenter, TeachCorrectListContract.ICorrectPaperList>(),
    TeachCorrectListContract.CorrectPaperListView {

    var titles: ArrayList<String> = arrayListOf()
    var fragmentList: ArrayList<Fragment> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.fragment_teach_correct_list
    override fun initView(savedInstanceState: Bundle?) {
        presenter?.loadSubjects()
    }

    override fun getSubjectsList(list: ArrayList<TeachSubjectBean>, strList: ArrayList<String>) {
        // Page i is made from list[i] and titled titles[i], so strList must match list in order.
        titles = strList

        // A view made again keeps this fragment's pages, which its child manager still holds.
        if (fragmentList.isEmpty()) list.forEach {
            fragmentList.add(TeachCorrectListChildFragment.newInstance(it.subject_id!!))
        }

        requireView().findViewById<ViewPager>(R.id.vp).adapter =
            PagerSlidingTabAdapter(fragmentList, titles, childFragmentManager)
        requireView().findViewById<PagerSlidingTabStrip>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.vp))
        // Keeps up to two pages on each side of the current one alive, so nearby subjects keep
        // their loaded lists.
        requireView().findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 2

    }
}

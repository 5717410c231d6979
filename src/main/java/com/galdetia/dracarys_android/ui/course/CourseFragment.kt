/*
 * Shows course categories as pager tabs. initView asks the presenter for categories, and the
 * result builds one CourseListFragment per category id. The search box stores its text in title
 * and reloads each tab that is already added.
 */
package com.galdetia.dracarys_android.ui.course

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CourseCategoryBean
import com.galdetia.dracarys_android.ui.course.history.WatchHistoryActivity
import kotlinx.android.synthetic.main.fragment_course.*

/**
 * 课程: one CourseListFragment tab per course category; title is the search word the tabs send.
 */
class CourseFragment : BasePFragment<CoursePresenter, CourseViewContract.ICourse>(),
    CourseViewContract.CourseView {

    // Public and starts empty, not null.
    var title: String? = ""
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int = R.layout.fragment_course

    override fun initView(savedInstanceState: Bundle?) {
        presenter?.loadCourseCategory()
    }

    override fun bindListener() {
        et_search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            SystemUi.hideKeyBoard(v)
            title = et_search.text.toString()
            // Tabs not made yet read the word when they load.
            fragments.filter { it.isAdded }.forEach { (it as CourseListFragment).loadData(title ?: "", true) }
            // True consumes the search action; any other action returns false so the editor
            // handles it.
            true
        }
        iv_history.setOnClickListener {
            startActivity(Intent(requireContext(), WatchHistoryActivity::class.java))
        }
    }

    override fun getCategoryListResult(list: ArrayList<CourseCategoryBean>) {
        fragments.clear()
        // A null category id becomes 0. The fragment list is cleared first, so only the current
        // categories get search reloads.
        list.forEach { fragments.add(CourseListFragment.newInstance(it.id ?: 0)) }
        // Uses the child fragment manager because the pages live inside this fragment.
        vp.adapter = CourseFragmentAdapter(fragments, list, childFragmentManager)
        tabLayout.setViewPager(vp)
    }
}

/*
 * Shows courses related to a category and opens a course's detail screen when one is tapped.
 * newInstance stores the category in the arguments. initView asks the presenter for the matching
 * courses and sets up the list, and the presenter answers through getOtherCourse, which swaps the
 * adapter's whole data set.
 */
package com.galdetia.dracarys_android.ui.course.detail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.ui.course.CourseListAdapter
import kotlinx.android.synthetic.main.fragment_course_other.*

/**
 * 推荐这门课
 */
class CourseOtherFragment :
    BasePFragment<CourseDetailPresenter, CourseDetailContract.IDetail>(),
    CourseDetailContract.OtherView {

    override fun getLayoutId(): Int = R.layout.fragment_course_other

    lateinit var adapter: CourseListAdapter

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            // getInt yields 0 when the key is absent, so arguments without this key ask for
            // category 0.
            val course_category = it.getInt(PARAM_COURSE_CATEGORY)
            presenter?.loadOtherCourse(course_category)
        }

        adapter = CourseListAdapter().apply {
            setOnItemClickListener { view, bean, position ->
                CourseDetailActivity.toCourseDetailActivity(requireContext(), bean.id!!)
            }
        }
        rv.layoutManager = LinearLayoutManager(requireContext())
        // The check keeps exactly one spacing decoration if initView runs again against the same
        // RecyclerView.
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(LinearItemDecoration(15f, 15f))
        }
        rv.adapter = adapter

    }

    // Replaces rather than appends, so each result fully defines what the list shows.
    override fun getOtherCourse(list: ArrayList<CourseBean>) {
        adapter.replaceAllData(list)
    }

    companion object {
        /**
         * 参数
         */
        private const val PARAM_COURSE_CATEGORY = "course_category"

        fun newInstance(course_category: Int) = CourseOtherFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_COURSE_CATEGORY, course_category)
            }
        }
    }
}

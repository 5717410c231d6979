/*
 * Shows one category's course list inside a parent CourseFragment. newInstance stores the category
 * id in the arguments, and initView reads it back, wires up the list and refresh layout, and
 * starts the first load. Each load sends the id, the parent's title and a refresh flag to
 * CoursePresenter. Results come back through getCourseListResult, and abortRefreshAnim stops the
 * animation. The parent must be a CourseFragment, because every load casts parentFragment to it.
 */
package com.galdetia.dracarys_android.ui.course

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.ui.course.detail.CourseDetailActivity
import kotlinx.android.synthetic.main.fragment_course_list.*

class CourseListFragment : BasePFragment<CoursePresenter, CourseViewContract.ICourse>(),
    CourseViewContract.CourseListView {

    lateinit var adapter: CourseListAdapter
    // Null until initView reads the arguments; while it is null, loadData sends nothing.
    private var id: Int? = null

    companion object {
        private const val PARAM_ID = "id"

        @JvmStatic
        fun newInstance(id: Int) = CourseListFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_ID, id)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let { id = it.getInt(PARAM_ID) }
        adapter = CourseListAdapter().apply {
            // Every clicked bean must carry an id, because a null id throws here.
            this.setOnItemClickListener { view, bean, position ->
                CourseDetailActivity.toCourseDetailActivity(
                    requireContext(),
                    bean.id!!
                )
            }
        }
        rv_course_list.layoutManager = LinearLayoutManager(requireContext())
        // The 15f by 15f spacing decoration is added only when the list has none, so the spacing
        // never stacks.
        if (rv_course_list.itemDecorationCount == 0) {
            rv_course_list.addItemDecoration(
                LinearItemDecoration(
                    15f,
                    15f
                )
            )
        }
        rv_course_list.adapter = adapter

        refreshLayout.setOnRefreshListener {
            // Pull-to-refresh passes true and load-more passes false; abortRefreshAnim gets the
            // same flag back to stop the matching animation.
            loadData((parentFragment as CourseFragment).title ?: "", true)
        }

        refreshLayout.setOnLoadMoreListener {
            loadData((parentFragment as CourseFragment).title ?: "", false)
        }

        loadData((parentFragment as CourseFragment).title ?: "", true)
    }

    // The presenter is called only once id is known, paired with the parent CourseFragment's
    // current title.
    fun loadData(_title: String, isRefresh: Boolean) {
        id?.let {
            presenter?.getCourseList(
                it,
                (parentFragment as CourseFragment).title ?: "",
                isRefresh
            )
        }
    }

    // The list is shown when the result has items, and the empty view otherwise; the whole result
    // then goes to replaceAllData.
    override fun getCourseListResult(list: ArrayList<CourseBean>) {
        rv_course_list.setViewVisibilityV_G(list.isNotEmpty())
        view_empty.setViewVisibilityV_G(list.isEmpty())
        adapter.replaceAllData(list)
    }

    // Ends the header animation after a refresh, or the footer animation after a load-more.
    override fun abortRefreshAnim(isRefresh: Boolean) {
        if (isRefresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_list
    }
}

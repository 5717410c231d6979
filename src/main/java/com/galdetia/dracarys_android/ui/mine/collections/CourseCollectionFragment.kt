/*
 * Shows the user's collected courses in a list, asks CollectionPresenter to load them once the
 * view is built, and opens course detail on tap. The presenter calls back into getCourseList,
 * which toggles between the list and an empty view and replaces the adapter's data.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CourseBean
import com.galdetia.dracarys_android.ui.course.detail.CourseDetailActivity
import kotlinx.android.synthetic.main.fragment_course_collection.*

class CourseCollectionFragment :
    BasePFragment<CollectionPresenter, CollectionContract.IConllection>(), CollectionContract.CourseCollectionView {

    lateinit var adapter: CourseCollectionAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_collection
    }

    override fun initView(savedInstanceState: Bundle?) {
        adapter = CourseCollectionAdapter()
        adapter.setOnItemClickListener { _, item, _ ->
            val bean = item as CourseBean
            CourseDetailActivity.toCourseDetailActivity(requireContext(), bean.id!!)
        }
        rv_course_collection.layoutManager = LinearLayoutManager(requireContext())
        rv_course_collection.addItemDecoration(LinearItemDecoration(15f, 15f))
        rv_course_collection.adapter = adapter

        // The adapter must be assigned first, since getCourseList uses the lateinit adapter when
        // the reply arrives.
        presenter?.loadCourseCollection()
    }

    override fun getCourseList(list: ArrayList<CourseBean>) {
        // An empty list swaps rv_course_collection for view_empty; a non-empty list does the
        // reverse.
        rv_course_collection.setViewVisibilityV_G(list.isNotEmpty())
        view_empty.setViewVisibilityV_G(list.isEmpty())

        adapter.replaceAllData(list)
    }

}

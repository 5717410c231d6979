/*
 * Shows one subject's StatisticSubjectDetailBean entries in a vertical RecyclerView, or an empty
 * view when there are none. newInstance stores the list in the arguments bundle, which is kept
 * when the fragment is re-created, and initView reads it back once the view exists.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.subject_detail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailBean

class SubjectDetailListFragment:BaseFragment() {

    companion object{
        val PARAM_USER_DATA_LIST = "param_user_data_list"
        /**
         * The list is stored as a parcelable array list, so the bean type must be Parcelable for
         * this call to compile.
         */
        fun newInstance(list: ArrayList<StatisticSubjectDetailBean>): SubjectDetailListFragment {
            val result = SubjectDetailListFragment()
            val bundle = Bundle().apply {
                putParcelableArrayList(PARAM_USER_DATA_LIST,list)
            }
            result.arguments = bundle
            return result
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_subject_detail_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Missing arguments or a missing key give an empty list, which takes the empty-view branch
        // below.
        val dataList = (arguments?.getParcelableArrayList<StatisticSubjectDetailBean>(PARAM_USER_DATA_LIST) ?: ArrayList<StatisticSubjectDetailBean>())
        // requireView throws if the fragment has no view yet, so initView must run after the
        // layout is inflated.
        requireView().findViewById<RecyclerView>(R.id.rv_subject_detail).setViewVisibilityV_G(!dataList.isEmpty())
        requireView().findViewById<EmptyView>(R.id.view_empty).setViewVisibilityV_G(dataList.isEmpty())
        val adapter=StatisticSubjectDetailAdapter()
        adapter.setmData(dataList)
        requireView().findViewById<RecyclerView>(R.id.rv_subject_detail).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_subject_detail).adapter=adapter
    }
}

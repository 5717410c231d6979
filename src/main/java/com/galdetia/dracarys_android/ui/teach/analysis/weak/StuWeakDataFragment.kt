/*
 * Shows one subject's weak knowledge points as a list. newInstance stores the subject id in the
 * arguments. initView attaches the adapter and calls loadData, which writes that id into the
 * parent StuWeakAnalysisFragment's weakListParam and asks the presenter for the list. The result
 * arrives in getWeakList, which chooses between the list and an empty view and fills the adapter.
 * Tapping an item opens CheckPointDetailActivity with the stored filters plus that item's
 * knowledge_id.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CheckPointDataBean
import com.galdetia.dracarys_android.ui.teach.analysis.weak.detail.CheckPointDetailActivity

/**
 * Description: ${薄弱数据}
 */
class StuWeakDataFragment : BasePFragment<WeakAnalysisPresenter,WeakAnalysisContract.IWeakAnalysisView>(),
    WeakAnalysisContract.WeakAnalysisChildListView {

    companion object {
        private const val PARAM_SUBJECT_ID = "id"

        /**
         * A null subject_id is stored as null, and loadData then leaves the parent's existing
         * subject_id unchanged.
         */
        fun newInstance(subject_id: String?):StuWeakDataFragment{
            return StuWeakDataFragment().apply {
                Bundle().apply {
                    putString(PARAM_SUBJECT_ID, subject_id)
                }.also { bundle ->
                    arguments = bundle
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_stu_weak_data

    var adapter: WeakDataAdapter = WeakDataAdapter()
    /**
     * Filters for the current query, replaced on every loadData call and read later by the item
     * click listener.
     */
    var weakParam = HashMap<String, Any>()

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv_weak).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@StuWeakDataFragment.adapter
        }
        loadData()
    }

    override fun bindListener() {
        // A missing filter falls back to an empty string; a value that is present but not a String
        // makes the cast throw.
        adapter.setListener {
            CheckPointDetailActivity.toCheckPointDetailActivity(
                requireContext(), (weakParam["edu_school_id"] ?: "") as String, (weakParam["graduated_id"] ?: "") as String
                , (weakParam["subject_id"] ?: "") as String, (weakParam["grade_id"] ?: "") as String
                , (weakParam["begin_time"] ?: "") as String, (weakParam["end_time"] ?: "") as String, it.knowledge_id
            )
        }
    }

    fun loadData() {
        // apply returns the string itself, so the also block runs whether or not the id is null.
        arguments?.getString(PARAM_SUBJECT_ID).apply {
            if (null != this) (parentFragment as StuWeakAnalysisFragment).weakListParam?.put(
                "subject_id",
                this
            )
        }.also {
            // Requires the parent to be a StuWeakAnalysisFragment, or the cast throws. weakParam
            // is this tab's own copy of the parent's map, so it keeps this tab's subject_id.
            weakParam = HashMap((parentFragment as StuWeakAnalysisFragment).weakListParam)
            presenter?.loadWeakList(weakParam)
        }
    }

    override fun getWeakList(list: ArrayList<CheckPointDataBean>) {
        // Exactly one of the list and the empty view is shown, depending on whether the list has
        // items.
        requireView().findViewById<RecyclerView>(R.id.rv_weak).setViewVisibilityV_G(list.isNotEmpty())
        requireView().findViewById<EmptyView>(R.id.view_empty).setViewVisibilityV_G(list.isEmpty())
        adapter.replaceAllData(list)
    }
}

/*
 * Shows one subject's weak points for the student chosen in the parent screen. newInstance stores
 * the subject id in the arguments, initView reads it back, sets up the list and loads at once, and
 * the rows come back through getStuWeakDataList.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.stu_info

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachStuWeakDataInfo

import java.util.ArrayList

/**
 * 按科目显示学员的薄弱知识点列表
 */
class StuInfoListFragment : BasePFragment<StuInfoPresenter, StuInfoContract.IStuInfoView>() ,StuInfoContract.StuInfoListChildView{

     var adapter = StuInfoAdapter()
     var subjectId: String? = null

    companion object {
        private const val PARAM_SUBJECT_ID = "id"
        /**
         * Arguments rather than a constructor let the system rebuild the page with its subject id.
         */
        fun newInstance(subject_id: String?): StuInfoListFragment {
            val fragment = StuInfoListFragment()
            val args = Bundle()
            args.putString(PARAM_SUBJECT_ID, subject_id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        subjectId = arguments?.getString(PARAM_SUBJECT_ID)
        requireView().findViewById<RecyclerView>(R.id.rv_weak).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_weak).adapter = adapter
        loadData()
    }


    fun loadData() {
        // Reads the parent's curStuId at call time, so the parent must be StuInfoFragment or the
        // cast throws.
        presenter?.loadStuWeakInfoList((parentFragment as StuInfoFragment).curStuId,subjectId)
    }

    override fun getStuWeakDataList(list: ArrayList<TeachStuWeakDataInfo>) {
        // Opposite flags switch the list and the empty view together; zero rows, for example,
        // shows only the empty view.
        requireView().findViewById<RecyclerView>(R.id.rv_weak).setViewVisibilityV_G(list.isNotEmpty())
        requireView().findViewById<EmptyView>(R.id.view_empty).setViewVisibilityV_G(list.isEmpty())
        adapter.replaceAllData(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stu_info_list
    }

}

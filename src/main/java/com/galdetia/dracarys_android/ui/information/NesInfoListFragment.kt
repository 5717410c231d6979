/*
 * Shows one category's news in a RecyclerView with pull-to-refresh and load-more, driving
 * InformationPresenter.getNewsList and rendering what it returns. The category id comes from the
 * arguments set by newInstance, and the search keyword is read from the parent fragment on every
 * load. The presenter calls abortRefreshAnim to stop the matching animation and
 * getNewsInfoListResult to replace the adapter data with the full list gathered so far.
 */
package com.galdetia.dracarys_android.ui.information

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.NewsInfoBean
import kotlinx.android.synthetic.main.fragment_nes_info.*

class NesInfoListFragment : BasePFragment<InformationPresenter, InformationContract.IInfoView>(), InformationContract.InfoListView{
    override fun getLayoutId(): Int {
        return R.layout.fragment_nes_info
    }
    var id:Int? = null
    lateinit var adapter: NewsInfoAdapter
    override fun initView(savedInstanceState: Bundle?) {
        // With no arguments id stays null and loadData sends nothing; a Bundle without the key
        // would give 0.
        id = arguments?.getInt(PARAM_ID)
        adapter = NewsInfoAdapter()
        adapter.setOnItemClickListener { view, data, position ->
            InformationDetailActivity.toInformationDetailActivity(requireContext(),data.new_id?:-1)
        }
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        refreshLayout.setOnRefreshListener {
            loadData(true)
        }
        refreshLayout.setOnLoadMoreListener { loadData(false) }
        loadData(true)
    }
   fun loadData(isRefresh: Boolean){
        id?.let {
            getPresenter()?.getNewsList(
                it,
                (parentFragment as InfomationFragment).keyWord?:"",
                isRefresh)
        }
    }
    override fun getNewsInfoListResult(list: ArrayList<NewsInfoBean>) {
        // An empty list shows the empty view and hides the list; otherwise the reverse.
        view_empty.setViewVisibilityV_G(list.isEmpty())
        rv.setViewVisibilityV_G(list.isEmpty().not())
        adapter.replaceAllData(list)
    }
    companion object{
        private const val PARAM_ID = "id"
        /**
         * @param id  资讯分类id
         */
        @JvmStatic
        fun newInstance(id:Int) =
            NesInfoListFragment().apply {
                arguments = Bundle().apply {
                    putInt(PARAM_ID, id)
                }
            }
    }

    override fun abortRefreshAnim(isRefresh: Boolean) {
        if(isRefresh){
            refreshLayout.finishRefresh()
        }else{
            refreshLayout.finishLoadMore()
        }
    }

}

/*
 * Shows the user's collected news in a vertical list, driven by CollectionPresenter. initView
 * builds the adapter with a click handler that opens the news detail, attaches it to the
 * RecyclerView and then asks the presenter to load. The presenter answers through getNewsList,
 * which switches between the list and the empty view and replaces the adapter's data.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.NewsInfoBean
import com.galdetia.dracarys_android.ui.information.InformationDetailActivity

class NewsCollectionsFragment : BasePFragment<CollectionPresenter, CollectionContract.IConllection>(),
    CollectionContract.NewsCollectionView {

    /**
     * Assigned in initView, so getNewsList depends on initView having run first.
     */
    lateinit var adapter: NewsCollectionsAdapter

    override fun initView(savedInstanceState: Bundle?) {
        adapter = NewsCollectionsAdapter().apply {
            setOnItemClickListener { _, item, _ ->
                val bean = item as NewsInfoBean
                // A news item without new_id opens the detail screen with -1.
                InformationDetailActivity.toInformationDetailActivity(requireContext(),bean.new_id ?: -1)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_news_col).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_news_col).adapter = adapter

        // Safe call: when there is no presenter, no load is requested and getNewsList is never
        // called.
        presenter?.loadNewsCollection()
    }

    override fun getLayoutId() = R.layout.fragment_news_collections

    override fun getNewsList(list: ArrayList<NewsInfoBean>) {
        // The two views get opposite conditions. For example, an empty list flags the RecyclerView
        // with false and the EmptyView with true.
        requireView().findViewById<RecyclerView>(R.id.rv_news_col).setViewVisibilityV_G(list.isNotEmpty())
        requireView().findViewById<EmptyView>(R.id.view_empty).setViewVisibilityV_G(list.isEmpty())
        adapter.replaceAllData(list)
    }
}

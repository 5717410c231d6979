/*
 * Shows one category's forum discussions in a refreshable list. The presenter loads pages and
 * reports back through the view callbacks. Item, comment, like and share actions come from the
 * adapter. Returning from the detail screen with RESULT_OK, or a successful like, reloads the
 * list.
 */
package com.galdetia.dracarys_android.ui.forum

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ForumBean
import com.galdetia.dracarys_android.ui.forum.detail.ForumDetailActivity
import com.galdetia.dracarys_android.wxutils.ShareUtils
import kotlinx.android.synthetic.main.fragment_forum_list.*

class ForumListFragment : BasePFragment<ForumPresenter, ForumContract.IForum>(), ForumContract.ForumListView {

    companion object {
        private const val PARAM_ID = "id"

        @JvmStatic
        fun newInstance(id: Int) = ForumListFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_ID, id)
            }
        }
    }


    // Stays null until loadData runs at the end of initView, so the refresh and load-more
    // listeners can reuse it once set.
    var id : Int? = null
    override fun getLayoutId() = R.layout.fragment_forum_list

    override fun initView(savedInstanceState: Bundle?) {
        forum_rv.layoutManager = LinearLayoutManager(requireContext())
        forum_rv.addItemDecoration(LinearItemDecoration(0f, 15f, false))
        forum_rv.adapter = adapter

        refreshLayout.setOnRefreshListener {
            presenter?.loadForumList(id, isRefresh = true)
        }

        refreshLayout.setOnLoadMoreListener {
            presenter?.loadForumList(id, isRefresh = false)
        }

        loadData()

    }

    fun loadData(isRefresh : Boolean? = true){
        // getInt gives 0 when the key is missing, so any non-null arguments bundle triggers a
        // load.
        arguments?.getInt(PARAM_ID)?.let {
            id  = it
            presenter?.loadForumList(it, isRefresh = true)
        }
    }


    // This is built when the fragment is constructed, attached to forum_rv in initView, and given
    // its listeners in bindListener.
    var adapter = ForumAdapter()

    // Request code that onActivityResult matches to decide whether to reload after the detail
    // screen.
    val CODE_REQUEST_TO_DETAIL = 0x10010
    override fun bindListener() {
        adapter.apply {
            // Both the item click and the comment click open the detail screen by discussion id.
            // The !! throws if a bean has no id.
            setItemclickListener { poistion, bean ->
                startActivityForResult(
                    Intent(context, ForumDetailActivity::class.java).putExtra(ForumDetailActivity.PARAM_ID, bean.forum_discuss_id!!),
                    CODE_REQUEST_TO_DETAIL
                )
            }


            setLikesListener { position, item ->
                presenter?.dolikes(item.forum_discuss_id!!)
            }
            // 评论
            setCommentListener {
               startActivityForResult(
                   Intent(context, ForumDetailActivity::class.java).putExtra(ForumDetailActivity.PARAM_ID, it.forum_discuss_id!!),
                   CODE_REQUEST_TO_DETAIL
               )
            }
            // shareListener

            setShareListener { position, item ->
                ShareUtils.getInstance().shareApp(requireContext(), lifecycle)
            }

        }
    }

    override fun doLikesSuccess() {
        loadData()
    }

    override fun getForumList(list: ArrayList<ForumBean>) {
        // Shows the empty placeholder instead of the list when the result is empty, then swaps in
        // the whole list.
        forum_view_empty.setViewVisibilityV_G(list.isEmpty())
        forum_rv.setViewVisibilityV_G(!list.isEmpty())
        adapter.replaceAllData(list)
    }


    // Stops only the animation that matches the request type, either pull-to-refresh or load-more.
    override fun abortRefreshAnim(isRefresh: Boolean) {
        if (isRefresh) {
            refreshLayout.finishRefresh()
        } else
            refreshLayout.finishLoadMore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            CODE_REQUEST_TO_DETAIL ->{
                // Any other result code or request code leaves the list unchanged.
                if (resultCode == Activity.RESULT_OK)
                {
                    loadData()
                }
            }
        }
    }
}

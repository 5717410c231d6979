/*
 * Shows one tab of the user's comment list: either orders still waiting for a comment or orders
 * already commented on, chosen by the int passed to newInstance. initView reads that type, sets up
 * the RecyclerView and asks MineCommentPresenter to load. The presenter then calls back into
 * getCommentList, which switches between the empty view and the list and hands the rows to the
 * adapter. Tapping a row opens WriteCommentActivity, editable for uncommented orders and read-only
 * for commented ones. A successful submission comes back as RESULT_OK and triggers a reload of the
 * same tab.
 */
package com.galdetia.dracarys_android.ui.mine.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CommentBean

/**
 * desc   : 我的 -- 评论--fragment
 *         1. tab--未评论
 *         2.tab--- 已评论
 */

class MineCommentFragment :
    BasePFragment<MineCommentPresenter, MineCommentContract.IComment>(),MineCommentContract.CommentListView {

    /**
     * Starts as TYPE_UN_COMMENT and is overwritten from the arguments in initView; it picks both
     * the request path segment and what a row click does.
     */
    var type = TYPE_UN_COMMENT

    var adapter:MineCommentAdapter?=null

    override fun getLayoutId(): Int = R.layout.fragment_comment

    override fun initView(savedInstanceState: Bundle?) {
        // If the arguments or the key are missing, the fragment falls back to the uncommented tab.
        type = arguments?.getInt(PARAM_TYPE, TYPE_UN_COMMENT)?: TYPE_UN_COMMENT
        adapter = MineCommentAdapter(type)
        requireView().findViewById<RecyclerView>(R.id.rv_comment).layoutManager = LinearLayoutManager(requireContext())
        // The decoration is added only when none exists, so running initView again on the same
        // RecyclerView does not stack extra spacing.
        if (requireView().findViewById<RecyclerView>(R.id.rv_comment).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_comment).addItemDecoration(
                LinearItemDecoration(15f,15f)
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_comment).adapter = adapter
        loadData()
    }

    fun loadData() {
        presenter?.loadComments(type)
    }

    override fun bindListener() {
        // it is the CommentBean of the tapped row.
        adapter?.setListener{
            when(type){
                TYPE_UN_COMMENT ->{
                    val intent = Intent(requireContext(),WriteCommentActivity::class.java)
                    intent.putExtra(WriteCommentActivity.PARAM_ORDER_ID,it.id)
                    intent.putExtra(WriteCommentActivity.PARAM_STATE_EDITABLE,true)
                    // Started for a result so that onActivityResult can reload the list after a
                    // submission.
                    startActivityForResult(intent, REQUEST_CODE_COMMENT)
                }
                TYPE_COMMENTED ->{
                    val intent = Intent(requireContext(),WriteCommentActivity::class.java)
                    // Read-only mode passes the saved text and star value; a null stars becomes 0,
                    // which WriteCommentActivity shows as the middle rating.
                    intent.putExtra(WriteCommentActivity.PARAM_STATE_EDITABLE,false)
                    intent.putExtra(WriteCommentActivity.PARAM_CONTENT,it.evaluate?:"")
                    intent.putExtra(WriteCommentActivity.PARAM_STARTS,it.stars?:0)
                    // A plain start is enough here, because only viewing a comment does not change
                    // the list.
                    startActivity(intent)
                }
            }

        }
    }

    override fun getCommentList(list: ArrayList<CommentBean>) {
        // Exactly one of the two views is shown: an empty list shows EmptyView and hides the
        // RecyclerView, and a non-empty list does the reverse.
        requireView().findViewById<EmptyView>(R.id.view_empty).setViewVisibilityV_G(list.isEmpty())
        requireView().findViewById<RecyclerView>(R.id.rv_comment).setViewVisibilityV_G(list.isNotEmpty())

        adapter?.replaceAllData(list)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or back-pressed returns leave the list as it is; only submitCommentSuccess
        // sets RESULT_OK.
        if(requestCode == REQUEST_CODE_COMMENT && resultCode == Activity.RESULT_OK){
            presenter?.loadComments(type)
        }
    }

    companion object {

        /**
         * The type travels in the arguments Bundle, so the fragment can read it back when Android
         * recreates it.
         */
        fun newInstance(type: Int):MineCommentFragment{
            val fragment = MineCommentFragment()
            val bundle = Bundle()
            bundle.putInt(PARAM_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

        val REQUEST_CODE_COMMENT = 65540

        val PARAM_TYPE = "param_type"

        /**
         * These values are also sent to the server as the last path segment by loadComments.
         */
        val TYPE_UN_COMMENT = 0
        val TYPE_COMMENTED = 1
    }
}

/*
 * Shows one user's forum posts as a list and lets the viewer like a post, open its detail screen,
 * or toggle following that user. The user id is read lazily from the launching intent, and every
 * load asks the presenter for a refresh of that user's posts. The presenter answers through
 * getForumList, which replaces the whole adapter data and sets the follow button from the first
 * post. Liking and coming back from any started screen both trigger the same full reload.
 */
package com.galdetia.dracarys_android.ui.forum.homepage

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ForumBean
import com.galdetia.dracarys_android.ui.forum.ForumAdapter
import com.galdetia.dracarys_android.ui.forum.ForumContract
import com.galdetia.dracarys_android.ui.forum.ForumPresenter
import com.galdetia.dracarys_android.ui.forum.detail.ForumDetailActivity
import kotlinx.android.synthetic.main.activity_forum_home_page.*

/**
 * 问题社区主页面
 */
class ForumHomePageActivity : BasePActivity<ForumPresenter,ForumContract.IForum>(),ForumContract.ForumHomePage {

    var adapter = ForumAdapter()                //动态适配器
    val CODE_REQUEST_TO_DETAIL = 0x00010011     //社区动态详情 requestCode
    // Lazy, so the intent is read on first use; a missing "user_id" extra gives 0.
    val posterId by lazy { intent.getIntExtra("user_id", 0) }   //主页的用户

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // Called after the adapter is attached, so the first result has a list to fill.
        loadData()

    }


    override fun bindListener() {
        // Only the post id is sent; the row updates when doLikesSuccess reloads the list.
        adapter.setLikesListener { position, bean ->
            presenter?.dolikes(bean.forum_discuss_id!!)
        }

        adapter.setItemclickListener { position, bean ->
            ForumDetailActivity.toForumDetailActivity(this,
                bean.forum_discuss_id!!, CODE_REQUEST_TO_DETAIL)
        }

        // A comment tap opens the same detail screen with the same request code as an item tap.
        adapter.setCommentListener {
            ForumDetailActivity.toForumDetailActivity(this, it.forum_discuss_id!!, CODE_REQUEST_TO_DETAIL)
        }

        tv_attention.setOnClickListener {
            // The button itself is restyled only in subscribeSuccess, not here.
            presenter?.subscribeForum("$posterId")
        }
    }

    /**
     * 关注返回
     */
    override fun subscribeSuccess(isSubscribe: Boolean) {
        if (isSubscribe){
            tv_attention.setBackgroundResource(R.drawable.bg_arc_f6f6f6)
            tv_attention.text = "取消关注"
        }else{
            tv_attention.setBackgroundResource(R.drawable.bg_arc_3c7cfc)
            tv_attention.text = "+ 关注"
        }
    }

    /**
     * 获取动态列表
     */
    override fun getForumList(list: ArrayList<ForumBean>) {
        adapter.replaceAllData(list)
        // Follow state comes from the first post's subscribe field compared with "1"; an empty
        // list leaves the button as it is.
        list.firstOrNull()?.let { subscribeSuccess(it.subscribe == "1") }
    }

    override fun doLikesSuccess() = loadData()

    override fun abortRefreshAnim(isRefresh: Boolean) {}


    override fun getLayoutID(): Int {
       return R.layout.activity_forum_home_page
    }

    // Reloads whatever the requestCode or resultCode, so returning from any started screen
    // refreshes the list.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadData()
    }

    /**
     * 加载数据
     */
    fun loadData(){
        presenter?.loadForumList(isRefresh = true, user_id = posterId)
    }

}

/*
 * Shows one forum post with its author, images and comments, and lets the user like, reply to,
 * comment on or share it. initView reads the post id from the launch intent and asks the presenter
 * for the details, which arrive in getForumDetail and fill the header, the image grid and the
 * comment list. Every successful like or comment reloads the whole post rather than patching the
 * screen locally. The field cur_post_forum links the buttons that open the comment panel to the
 * post button: whichever control opened the panel decides which discussion the submitted text is
 * attached to.
 */
package com.galdetia.dracarys_android.ui.forum.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ForumDetailBean
import com.galdetia.dracarys_android.ui.forum.ForumContract
import com.galdetia.dracarys_android.ui.forum.ForumPresenter
import com.galdetia.dracarys_android.ui.forum.ImageAdapter
import com.galdetia.dracarys_android.ui.test.detail.answer.GridSpaceItemDecoration
import com.galdetia.dracarys_android.wxutils.ShareUtils
import kotlinx.android.synthetic.main.activity_forum_detail.*

class ForumDetailActivity : BasePActivity<ForumPresenter, ForumContract.IForum>(),
    ForumContract.ForumDetailView,View.OnClickListener {
    var adapter=CommentAdapter()
    var imgAdapter=ImageAdapter()
    // Post id from the launch intent. It is force-unwrapped in every presenter call, so it must be
    // set in initView before any load, like or comment.
    var forum_discuss_id:Int?=null
    // Discussion the next submitted comment is attached to. It is the main post or a tapped
    // comment, set each time the panel opens, and is null until then.
    var cur_post_forum:Int?=null

    companion object{
        val PARAM_ID="param_id"
        /**
         * Started for a result, so the caller always receives the RESULT_OK that finish sets.
         */
        fun toForumDetailActivity(context: Activity,forum_discuss_id:Int,requestCode:Int){
            val intent = Intent(context, ForumDetailActivity::class.java)
            intent.putExtra(PARAM_ID,forum_discuss_id)
            context.startActivityForResult(intent,requestCode)
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        nav_view.setTitle("帖子详情")
        // getIntExtra falls back to -1 when the extra is absent, so the id is never null after
        // this line, and -1 is what gets loaded in that case.
        forum_discuss_id=intent.getIntExtra(PARAM_ID,-1)
        rv_comment.layoutManager=LinearLayoutManager(this)
        rv_comment.adapter=adapter
        // With nested scrolling off, both lists move with the enclosing scroll view instead of
        // scrolling on their own.
        rv_comment.isNestedScrollingEnabled=false
        rv_img.layoutManager=GridLayoutManager(this,3)
        rv_img.adapter=imgAdapter
        rv_img.addItemDecoration(GridSpaceItemDecoration(15f,15f))
        rv_img.isNestedScrollingEnabled=false
        presenter?.loadForumDetail(forum_discuss_id!!)

    }

    override fun lazzyLoad() {
        // Scrolls past the header plus a 15dp gap. For example, a 600px header on a density-3
        // screen gives 600 + 45 = 645px.
        scrollView.scrollTo(0,cl_header.measuredHeight+ DensityUtil.dp2px(15f))
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_forum_detail
    }


    override fun getForumDetail(bean: ForumDetailBean) {
        ImageLoader.setHeadImageResource(bean.avatar,iv_header)
        tv_name.text=bean.nickname?:""
        tv_time.text=DateUtils.exchengeTimeFormat(bean.create_time?:"","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")
        tv_content.text=Html.fromHtml(bean.content?:"")
        tv_main_likes.text="${bean.praise?:0}"
        // Any has_praise other than 0, including null, counts as liked. Both like icons test it
        // the same way, so they always agree.
        iv_main_likes.setImageResource(if (bean.has_praise==0) R.drawable.ic_unlikes else R.drawable.ic_likes)
        iv_likes.setImageResource(if (bean.has_praise!=0) R.drawable.ic_likes else R.drawable.ic_unlikes)
        // A null or empty image list hides the grid. Otherwise the adapter gets the new images
        // before the grid is shown.
        if(bean.images.isNullOrEmpty()){
            rv_img.setViewVisibilityV_G(false)
        }else{
            imgAdapter.replaceAllData(bean.images)
            rv_img.setViewVisibilityV_G(true)
        }
        tv_comments.text="全部评论(${bean.comment?.size?:0})"
        // The section is hidden when there are no comments, but the adapter still receives an
        // empty list, so stale comments from an earlier load are cleared.
        ll_comments.setViewVisibilityV_G((bean.comment?.size?:0)>0)
        adapter.replaceAllData(bean.comment?: arrayListOf())

    }

    override fun postForumSuccess() {
        showCommentPanel(false)
        // Closes the panel and refetches the post so the new comment appears. The input text is
        // not cleared here.
        presenter?.loadForumDetail(forum_discuss_id!!)
    }

    override fun doLikesSuccess() {
        presenter?.loadForumDetail(forum_discuss_id!!)
    }

    override fun bindListener() {
        tv_post.setOnClickListener(this)
        ll_main_likes.setOnClickListener(this)
        iv_likes.setOnClickListener(this)
        iv_comment.setOnClickListener(this)
        tv_comment.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        view_mask.setOnClickListener(this)
        adapter.setOnReplyListener { _, bean ->
            cur_post_forum=bean.forum_discuss_id
            showCommentPanel(true)
        }
        adapter.setOnDoLikesListener { _, bean ->
            presenter?.dolikes(bean.forum_discuss_id!!)
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            ll_main_likes.id,iv_likes.id->presenter?.dolikes(forum_discuss_id!!)
            iv_comment.id,tv_comment.id->{
                cur_post_forum=forum_discuss_id
                showCommentPanel(true)
            }
            view_mask.id->showCommentPanel(false)
            // first and third parameters keep their defaults
            tv_post.id->presenter?.postForum(content = et_comment.text.toString(), forum_discuss_parent_id = cur_post_forum, isPost = false)
            iv_share.id->ShareUtils.getInstance().shareApp(this,lifecycle)
        }
    }

    // The mask and the panel are toggled together, and tapping the mask closes the panel. The
    // keyboard follows the panel's state.
    fun showCommentPanel(show:Boolean){
        view_mask.setViewVisibilityV_G(show)
        cl_comment.setViewVisibilityV_G(show)
        if(show){
            et_comment.requestFocus()
            SystemUi.showKeyBoard(et_comment)
        }else{
            SystemUi.hideKeyBoard(cl_comment)
        }
    }

    override fun finish() {
        // Every way of leaving the screen, including back, reports RESULT_OK.
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}

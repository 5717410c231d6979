/*
 * Binds forum posts to list rows: author avatar and name, an HTML body in a WebView, the date,
 * like and comment counts, and a nested three-column grid of post images. Most click targets only
 * forward the bound position and bean to a callback the host registered through the setters. The
 * avatar is the exception and opens ForumHomePageActivity directly. The context field must be set
 * in onCreateViewHolder before the view holder is built, because the holder's init uses it for the
 * grid layout manager.
 */
package com.galdetia.dracarys_android.ui.forum

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ForumBean
import com.galdetia.dracarys_android.ui.forum.homepage.ForumHomePageActivity
import com.galdetia.dracarys_android.ui.test.detail.answer.GridSpaceItemDecoration

class ForumAdapter : BaseRvAdapter<ForumBean>() {
    private var likesListener: ((Int, ForumBean) -> Unit)? = null
    private var commentListener: ((ForumBean) -> Unit)? = null
    private var itemClickListener: ((Int, ForumBean) -> Unit)? = null
    private var shareListener: ((Int, ForumBean) -> Unit)? = null
    lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val rootView = getRootView(parent, R.layout.item_forum)
        return ItemViewHolder(rootView)
    }

    fun setLikesListener(_likesListener: (Int, ForumBean) -> Unit) {
        likesListener = _likesListener
    }

    fun setCommentListener(_commentListener: (ForumBean) -> Unit) {
        commentListener = _commentListener
    }

    fun setItemclickListener(listener: ((Int, ForumBean) -> Unit)?) {
        itemClickListener = listener
    }

    fun setShareListener(listener: ((Int, ForumBean) -> Unit)?) {
        shareListener = listener
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<ForumBean>(view) {
        var cl_item = view.findViewById<ConstraintLayout>(R.id.cl_item)
        var iv_header = view.findViewById<ImageView>(R.id.iv_header)
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var webview_content = view.findViewById<WebView>(R.id.webview_content)
        var ll_likes = view.findViewById<LinearLayout>(R.id.ll_likes)
        var fl_comment = view.findViewById<FrameLayout>(R.id.fl_comment)
        var fl_share = view.findViewById<FrameLayout>(R.id.fl_share)
        var tv_likes = view.findViewById<TextView>(R.id.tv_likes)
        var iv_likes = view.findViewById<ImageView>(R.id.iv_likes)
        var tv_comment = view.findViewById<TextView>(R.id.tv_comment)
        var rv_img = view.findViewById<RecyclerView>(R.id.rv_img)
        var view_space = view.findViewById<View>(R.id.view_space)
        /**
         * Each view holder owns one ImageAdapter and refills it with new data on every bind.
         */
        var adapter = ImageAdapter()


        /**
         * Runs once per holder, so the spacing decoration is added once rather than piling up with
         * each bind.
         */
        init {
            rv_img.layoutManager = GridLayoutManager(this@ForumAdapter.context, 3)
            rv_img.adapter = adapter
            rv_img.addItemDecoration(GridSpaceItemDecoration(15f, 15f))
        }

        override fun bindData(bean: ForumBean, position: Int) {
            // Nested scrolling is turned off so the image grid does not scroll on its own inside
            // the outer list.
            rv_img.isNestedScrollingEnabled = false
            rv_img.isEnabled = false
            ImageLoader.setHeadImageResource(bean.avatar, iv_header)
            tv_name.text = bean.nickname
            // Inserts a style into every <img tag so pictures in the post are capped at the
            // WebView width and keep their aspect ratio; a null body loads as an empty page.
            val html = bean.content?.replace("<img", "<img style=" + "max-width:100%;height:auto")
            webview_content.loadData(html ?: "", "text/html", "utf-8")
            // Reformats the server timestamp to a date only, dropping the time of day; a null time
            // is passed in as an empty string.
            tv_time.text = DateUtils.exchengeTimeFormat(bean.create_time ?: "", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            tv_likes.text = (bean.praise ?: 0).toString()
            // Only is_praise equal to 0 shows the unliked icon; any other value, null included,
            // shows the liked one.
            iv_likes.setImageResource(if (bean.is_praise == 0) R.drawable.ic_unlikes3 else R.drawable.ic_likes)
            tv_comment.text = (bean.comments ?: 0).toString()
            if (bean.images.isNullOrEmpty() == false) {
                // Null entries are dropped before the image list replaces the adapter's previous
                // data.
                adapter.replaceAllData(bean.images?.filterNotNull())
                rv_img.setViewVisibilityV_G(true)
            } else {
                rv_img.setViewVisibilityV_G(false)
            }
            // These listeners capture the position given to this bind, so callers receive the
            // index the row had when it was last bound.
            ll_likes.setOnClickListener {
                likesListener?.invoke(position, bean)
            }
            fl_comment.setOnClickListener {
                commentListener?.invoke(bean)
            }
            fl_share.setOnClickListener {
                shareListener?.invoke(position, bean)
            }
            // Only view_space reports a row click to itemClickListener; the rest of the row is not
            // wired to it here.
            view_space.setOnClickListener {
                itemClickListener?.invoke(position, bean)
            }
            iv_header.setOnClickListener {
                // Opens the author's home page and sends 0 as user_id when the bean has none.
                it.context.startActivity(Intent(it.context, ForumHomePageActivity::class.java).putExtra("user_id", bean.user_id ?: 0))
            }
        }
    }


}

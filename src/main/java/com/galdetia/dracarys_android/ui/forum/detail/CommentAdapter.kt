/*
 * Binds forum comments into list rows, showing avatar, name, date, like icon and count, HTML
 * content and a nested list of replies. The adapter creates each row's holder and stores the
 * parent's context, which the holder later uses to build the nested list's layout manager. Taps on
 * the reply text or like icon are passed to optional callbacks, with the row position and comment.
 */
package com.galdetia.dracarys_android.ui.forum.detail

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.Comment

class CommentAdapter : BaseRvAdapter<Comment>() {

    /**
     * Called with the bound position and comment when the like icon is tapped; while null, taps do
     * nothing.
     */
    var doLikesListener: ((Int, Comment) -> Unit)? = null
    var replyListener: ((Int, Comment) -> Unit)? = null
    /**
     * Set only in onCreateViewHolder, so it must not be read before the first holder exists;
     * bindData depends on it.
     */
    lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemViewHolder(getRootView(parent, R.layout.item_commet))
    }


    fun setOnReplyListener(listener: ((Int, Comment) -> Unit)?) {
        this.replyListener = listener
    }

    fun setOnDoLikesListener(listener: ((Int, Comment) -> Unit)?) {
        this.doLikesListener = listener
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<Comment>(view) {
        var iv_header: ImageView = view.findViewById(R.id.iv_header_comment)
        var iv_likes: ImageView = view.findViewById(R.id.iv_likes)
        var tv_name: TextView = view.findViewById(R.id.tv_name_comment)
        var tv_time: TextView = view.findViewById(R.id.tv_time_comment)
        var tv_likes: TextView = view.findViewById(R.id.tv_likes)
        var tv_reply: TextView = view.findViewById(R.id.tv_reply)
        var tv_content: TextView = view.findViewById(R.id.tv_content_comment)
        var rv_reply: RecyclerView = view.findViewById(R.id.rv_reply)

        override fun bindData(bean: Comment, position: Int) {
            ImageLoader.setHeadImageResource(bean.avatar, iv_header)
            tv_name.text = bean.nickname ?: ""
            // Reformats the full timestamp to a day-only string; a null create_time is passed as
            // an empty string.
            tv_time.text = DateUtils.exchengeTimeFormat(
                bean.create_time
                    ?: "", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
            )
            // A has_praise of 0 shows the unliked icon; any other value shows the liked one.
            iv_likes.setImageResource(if (bean.has_praise == 0) R.drawable.ic_unlikes else R.drawable.ic_likes)
            tv_likes.text = "${bean.praise ?: 0}"
            tv_content.text = Html.fromHtml(bean.content ?: "")
            // A fresh layout manager and ReplyAdapter are built on every bind, so a recycled row
            // never keeps a previous comment's replies; a null child list gives an empty reply
            // list.
            rv_reply.layoutManager = LinearLayoutManager(context)
            rv_reply.adapter = ReplyAdapter().apply {
                this.setmData(bean.child ?: arrayListOf())
            }

            // The listener is read at click time, so one set after binding still fires, but with
            // the position captured at bind time.
            tv_reply.setOnClickListener {
                replyListener?.invoke(position, bean)
            }

            iv_likes.setOnClickListener {
                doLikesListener?.invoke(position, bean)
            }
        }

    }

}

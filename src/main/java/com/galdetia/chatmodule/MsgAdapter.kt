/*
 * Renders a chat list in a RecyclerView. getItemViewType sorts each item into an incoming bubble,
 * an outgoing bubble or a loading row, and onCreateViewHolder inflates the matching layout.
 * Message holders read the Context captured in onCreateViewHolder, so no message holder may be
 * built before that method has run. bindData fills the avatar and text for each ChatContentData,
 * choosing service-side or current-user visuals from its direction.
 */
package com.galdetia.chatmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.ScreenUtil

class MsgAdapter<T> : BaseRvAdapter<T>() {
    /**
     * View types reuse the MsgIds sender codes (1 for incoming, 3 for outgoing), and 8 marks any
     * row that is not a message.
     */
    val ITEM_SERVER = MsgIds.SENDER_SERVER
    val ITEM_CLIENT = MsgIds.SENDER_CLIENT
    val ITEM_LOAD = 8
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        context = parent.context
        if (viewType == ITEM_SERVER) {
            val msgView = getRootView(parent, R.layout.bubble_server)
            vh = MsgItemViewHolder(msgView)
        } else if (viewType == ITEM_CLIENT) {
            val msgView = getRootView(parent, R.layout.bubble_client)
            vh = MsgItemViewHolder(msgView)
        } else {
            val msgView = getRootView(parent, R.layout.msg_view_load)
            vh = ItemLoadViewHolder(msgView)
        }
        return vh
    }

    /**
     * A ChatContentData with direction TO_USER gives 1, any other direction (including null) gives
     * 3, and every other item type gives 8.
     */
    override fun getItemViewType(position: Int): Int {
        if (mData[position] is ChatContentData) {
            return if ((mData[position] as ChatContentData).direction == MsgDirection.TO_USER) ITEM_SERVER else ITEM_CLIENT
        } else {
            return ITEM_LOAD
        }
    }

    inner class ItemLoadViewHolder(view: View) : BaseRvViewHolder<Any>(view)

    inner class MsgItemViewHolder(view: View) : BaseRvViewHolder<ChatContentData>(view) {
        private val tv_content = view.findViewById<View>(R.id.tv_content) as TextView
        private val iv_header = view.findViewById<ImageView>(R.id.iv_header)
        private val tv_name = view.findViewById<TextView>(R.id.tv_name)
        private val tv_status = view.findViewById<TextView>(R.id.tv_status)

        init {
            // Caps the bubble width: with a screen width of 1080 and dp2px(100f) returning 300,
            // maxWidth becomes 780.
            tv_content.maxWidth = (ScreenUtil.getScreenWidth(context)
                    - DensityUtil.dp2px(100f)) //设置最大宽度为屏幕的宽度 - 左右边距 - icon/头像宽度
        }

        override fun bindData(data: ChatContentData, position: Int) {

            if (data.direction == MsgDirection.TO_USER) {
                tv_name?.text = "客服A"
                ImageLoader.setHeadImageResource(R.mipmap.service_default_header, iv_header)
            }else{
                val user = UserManager.getInstance().user
                ImageLoader.setHeadImageResource(user?.avatar, iv_header)
            }

            // Null content becomes empty text, so a reused holder never shows a previous message.
            tv_content.text = data.content ?: ""
        }
    }

}

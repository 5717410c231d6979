/*
 * Renders each ShareChannel as a grid cell with an icon and a label. The adapter inflates
 * item_share for every cell, and the holder maps the channel enum to a drawable and a fixed label
 * in bindData.
 */
package com.galdetia.dracarys_android.wxutils

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R

class ShareAdapter : BaseRvAdapter<ShareChannel>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShareViewHolder(getRootView(parent, R.layout.item_share))
    }

    class ShareViewHolder(view: View) : BaseRvViewHolder<ShareChannel>(view) {

        /**
         * Both views are looked up once, when the holder is built, and reused on every rebind.
         */
        var iv_share: ImageView = view.findViewById(R.id.iv_share)
        var tv_share: TextView = view.findViewById(R.id.tv_share)

        /**
         * 绑定数据
         *
         * @param t    数据
         * @param position 下标
         */
        override fun bindData(t: ShareChannel, position: Int) {
            // Each of the three enum values sets both the icon and the text, so a recycled holder
            // keeps nothing from its previous item.
            when (t) {
                ShareChannel.TYPE_WX -> {
                    iv_share.setImageResource(R.drawable.ic_share_wx)
                    tv_share.text = "微信"
                }

                ShareChannel.TYPE_WX_CIRCLE -> {
                    iv_share.setImageResource(R.drawable.ic_share_wxcicle)
                    tv_share.text = "朋友圈"
                }
                ShareChannel.TYPE_COPY_LINK -> {
                    iv_share.setImageResource(R.drawable.ic_share_copylink)
                    tv_share.text = "复制链接"
                }
                else -> {
                }
            }

        }
    }

}

/*
 * Grid adapter for the images attached to a new post, where an entry equal to "add" is a
 * placeholder drawn as an upload icon instead of a loaded image. At most MAX_SIZE entries are
 * shown. Each cell is a square sized from the screen width. Every tap is passed to the listener
 * with its position and string, and the owning screen decides what it means.
 */
package com.galdetia.dracarys_android.ui.forum.post

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R

class ForumImgAdapter :BaseRvAdapter<String>(){

    /**
     * Read by ItemViewHolder's init block; as a lateinit, reading it before the first
     * onCreateViewHolder throws.
     */
    lateinit var context: Context
    private var listener: ((Int, String) -> Unit)? = null
    val MAX_SIZE = 6


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // the view holder sizes its image from the screen width, so the context is needed first
        context = parent.context
        return ItemViewHolder(getRootView(parent, R.layout.item_answer_img))
    }

    /**
     * Caps the display count, e.g. 8 entries show 6; entries past the sixth are never bound.
     */
    override fun getItemCount() =if (mData.size<=MAX_SIZE ) mData.size else MAX_SIZE


    fun setListener(listener: ((Int, String) -> Unit)?) {
        this.listener = listener
    }

    inner class ItemViewHolder(itemView: View) : BaseRvViewHolder<String>(itemView) {

        override fun bindData(url: String, position: Int) {
            if (!TextUtils.equals(url, "add")) {
                ImageLoader.setImageWithCorner(url, iv, 10f)
            } else {
                iv.setImageResource(R.mipmap.ic_upload_img)
            }
            // Set again on every bind, so the position passed matches the cell's current binding.
            iv.setOnClickListener {
                listener?.invoke(position, url)
            }
        }

        var iv:ImageView = findView(R.id.iv)

        init {
            iv.layoutParams = iv.layoutParams.apply {
                // Integer pixels: a 1080px screen at density 3 gives (1080 - 180) / 3 = 300px per
                // side.
                width  = (ScreenUtil.getScreenWidth(context)  - DensityUtil.dp2px(60f) ) / 3
                height = width
            }
        }
    }
}

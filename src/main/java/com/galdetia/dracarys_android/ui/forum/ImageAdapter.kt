/*
 * A RecyclerView adapter that shows image URLs as square, rounded-corner thumbnails, with item
 * storage and binding dispatch coming from BaseRvAdapter. onCreateViewHolder stores the parent's
 * context before building a holder. The holder's init block reads that context to size the image
 * from the screen width.
 */
package com.galdetia.dracarys_android.ui.forum

import android.content.Context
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

class ImageAdapter : BaseRvAdapter<String>() {

    /**
     * Assigned in onCreateViewHolder. Reading it before the first holder is created throws.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return  ItemViewHolder(getRootView(parent, R.layout.item_forum_img))
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<String>(view){

        var iv: ImageView

        init {

            iv = findView(R.id.iv)
            // three images per row
            val lp= iv.layoutParams
            // Example: a 1080px screen where dp2px(60f) gives 180 yields (1080 − 180) / 3 = 300px
            // per image. Integer division drops any remainder.
            lp.width = (ScreenUtil.getScreenWidth(context) - DensityUtil.dp2px(60f)) / 3
            lp.height= lp.width
            iv.layoutParams=lp
        }

        override fun bindData(url: String, position: Int) {

            // Loads the URL into the view with a corner radius of 10.
            ImageLoader.setImageWithCorner(url,iv,10f)
        }

    }
}

/*
 * Renders each collected news item as a row of item_collections_news, showing its title, a
 * reformatted date, an optional category label and a head picture with rounded corners. The
 * adapter keeps the parent's context when it creates a holder. Each ItemViewHolder looks up its
 * views once, and bindData fills them from a NewsInfoBean each time the row is bound.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.NewsInfoBean

class NewsCollectionsAdapter : BaseRvAdapter<NewsInfoBean>() {
    /**
     * Assigned only in onCreateViewHolder, so reading it before the first holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val itemView = getRootView(parent, R.layout.item_collections_news)
        return ItemViewHolder(itemView)
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<NewsInfoBean>(view) {
        var cl_item = view.findViewById<ConstraintLayout>(R.id.cl_item)
        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tv_category = view.findViewById<TextView>(R.id.tv_category)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var iv = view.findViewById<ImageView>(R.id.iv)

        override fun bindData(bean: NewsInfoBean, position: Int) {
            // A null title becomes an empty string, so the row never shows the text "null".
            tv_title.text = bean.title ?: ""
            bean.use_time?.let { use_time ->
                val time =
                    DateUtils.exchengeTimeFormat(use_time, "yyyy-MM-dd", "MM月dd日")
                tv_time.text = time
            }
            // A missing category and a missing category_title both give an empty string, which the
            // next step uses to hide the label.
            val category = bean.category?.category_title ?: ""
            tv_category.text = category
            // Hide the category label when there is no category title
            tv_category.setViewVisibilityV_G(category.isNotEmpty())

            // head_pic is passed unchanged together with a corner value of 10f.
            ImageLoader.setImageWithCorner(bean.head_pic, iv, 10f)
        }
    }
}

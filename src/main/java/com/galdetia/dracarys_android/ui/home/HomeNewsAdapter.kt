/*
 * Shows up to five news items on the home page, each built from the item_news_info layout and
 * filled by ItemViewHolder. onCreateViewHolder stores the parent's context in context before any
 * holder exists. getItemCount caps the count at MAX_SIZE, so rows are only created for the first
 * five entries of mData. bindData fills the title, the reformatted date, the tags and a rounded
 * image from one NewsInfoBean.
 */
package com.galdetia.dracarys_android.ui.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.widget.tag.TagGroup
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.NewsInfoBean

class HomeNewsAdapter : BaseRvAdapter<NewsInfoBean>() {
    /**
     * Set in onCreateViewHolder from the parent view, so reading it before the first holder is
     * created throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    // At most this many news items are shown on the home page
    val MAX_SIZE = 5

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.getContext()
        val itemView = getRootView(parent, R.layout.item_news_info)
        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // With 8 items this returns 5, with 3 it returns 3, and with none it returns 0.
        return if (mData.size <= MAX_SIZE) mData.size else MAX_SIZE
    }

    /**
     * The views are looked up once when the holder is built and reused on every bind.
     */
    inner class ItemViewHolder(view: View) : BaseRvViewHolder<NewsInfoBean>(view) {
        var cl_item = view.findViewById<ConstraintLayout>(R.id.cl_item)
        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tag_group = view.findViewById<TagGroup>(R.id.tag_group)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var iv = view.findViewById<ImageView>(R.id.iv)
        override fun bindData(bean: NewsInfoBean, position: Int) {
            tv_title.text = bean?.title ?: ""
            // The date is converted from the "yyyy-MM-dd" pattern to a month-and-day pattern; when
            // use_time is null, tv_time is left as it was.
            if (null != bean?.use_time) {
                var time =
                    DateUtils.exchengeTimeFormat(bean?.use_time!!, "yyyy-MM-dd", "MM月dd日")
                tv_time.text = time
            }
            // Cleared on every bind so that tags from the row this holder showed before do not
            // remain; a bean with null tags leaves the group empty.
            tag_group.cleanTags()
            if (null != bean?.tags) {
                var list = ArrayList<String>()
                for (item in bean?.tags!!) {
                    // A null tag entry or a null tag_name adds an empty string, so there is still
                    // one entry per tag.
                    var name: String = item?.tag_name ?: ""
                    list.add(name)
                }
                tag_group.addTags(list)
            }

            // Loads head_pic into iv with a corner radius of 10.
            ImageLoader.setImageWithCorner(
                bean?.head_pic,
                iv,
                10F
            )
        }

    }
}

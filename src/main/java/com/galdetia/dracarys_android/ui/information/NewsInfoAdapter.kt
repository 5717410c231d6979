/*
 * Shows a list of NewsInfoBean items in a RecyclerView. onCreateViewHolder saves the parent's
 * context and inflates item_news_info. Each ItemViewHolder looks up its views once and fills them
 * from a bean in bindData. A missing title or tag name becomes an empty string, and the time is
 * reformatted from a year-month-day string to a month-day display.
 */
package com.galdetia.dracarys_android.ui.information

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

class NewsInfoAdapter : BaseRvAdapter<NewsInfoBean>() {

    /**
     * Set from the parent in onCreateViewHolder, so reading it before the first holder is created
     * throws.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemViewHolder(getRootView(parent, R.layout.item_news_info))
    }

    //核心业务Holder
    inner class ItemViewHolder(itemView: View) : BaseRvViewHolder<NewsInfoBean>(itemView) {
        var cl_item = itemView.findViewById<ConstraintLayout>(R.id.cl_item)
        var tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        var tag_group = itemView.findViewById<TagGroup>(R.id.tag_group)
        var tv_time = itemView.findViewById<TextView>(R.id.tv_time)
        var iv = itemView.findViewById<ImageView>(R.id.iv)

        override fun bindData(bean: NewsInfoBean, position: Int) {

            tv_title.text = bean.title ?: ""

            // Only runs when use_time is non-null, converting a yyyy-MM-dd string to the MM月dd日
            // pattern.
            bean.use_time?.let {
                val endTime = DateUtils.exchengeTimeFormat(it, "yyyy-MM-dd", "MM月dd日")
                tv_time.text = endTime
            }

            // Cleared first because holders are reused; without this, tags from an earlier item
            // would stack up with this item's tags.
            tag_group.cleanTags()
            bean.tags?.let { tagsBean ->
                val tagList = ArrayList<String>()
                tagsBean.forEach { tagBean ->
                    tagList.add(tagBean.tag_name ?: "")
                }
                tag_group.addTags(tagList)
            }

            // Loads head_pic into iv with a corner value of 10.
            ImageLoader.setImageWithCorner(bean.head_pic, iv, 10.0f)
        }
    }
}

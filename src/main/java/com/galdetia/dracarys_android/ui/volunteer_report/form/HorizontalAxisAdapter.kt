/*
 * Lays strings out as equal-width cells that share the screen width between fixed side margins.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R

class HorizontalAxisAdapter() : BaseRvAdapter<String>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = getRootView(parent, R.layout.item_horizontal_axis)
        val p = itemView.layoutParams as RecyclerView.LayoutParams
        val space = parent.context.resources.getDimensionPixelOffset(R.dimen.dp_20)
        // The screen width, less two dp_20 margins, is split evenly across all items. With a 1080
        // px screen, a 40 px margin and 4 items, that gives (1080 - 80) / 4 = 250 px. Integer
        // division drops the remainder.
        val width = (ScreenUtil.getScreenWidth(parent.context) - 2 * space)/mData.size
        p.width = width
        itemView.layoutParams = p
        return ItemViewHolder(
            itemView
        )
    }

    class ItemViewHolder(view: View):BaseRvViewHolder<String>(view) {
        var tv: TextView = view.findViewById(R.id.tv)
        override fun bindData(t: String, position: Int) {
            tv.setText(t)
        }
    }
}

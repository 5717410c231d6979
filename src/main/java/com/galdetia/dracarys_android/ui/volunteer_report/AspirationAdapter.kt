/*
 * Binds consultant beans into item_volunteer rows for a RecyclerView; BaseRvAdapter holds the data
 * and calls bindData per position. Each row shows the consultant as the first character of the
 * name plus "老师", and the service names joined by "、".
 */
package com.galdetia.dracarys_android.ui.volunteer_report

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ConsultantBean

class AspirationAdapter : BaseRvAdapter<ConsultantBean?>() {
    override fun onCreateViewHolder(parent: ViewGroup,viewType:Int): RecyclerView.ViewHolder {
        val layout = getRootView(parent, R.layout.item_volunteer)
        return ItemViewHolder(layout)
    }

    class ItemViewHolder(itemView: View) : BaseRvViewHolder<ConsultantBean>(itemView) {
        var iv_header: ImageView = itemView.findViewById(R.id.iv_header)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_desc: TextView = itemView.findViewById(R.id.tv_desc)

        override fun bindData(data: ConsultantBean,pos:Int) {
            // Only the first character of truename is used, so "AB" shows "A老师"; a null or empty
            // name shows "".
            tv_name.text = if (data.truename.isNullOrEmpty()) "" else data.truename!![0].toString() + "老师"
            var desc = ""
            data.serve?.apply {
                forEach { serveBean ->
                    if (!serveBean.service_name.isNullOrEmpty()) {
                        desc += (serveBean.service_name ?: "") + "、"
                    }
                }
            }
            // Drop the trailing separator
            if (desc.isNotEmpty()) {
                // With services "A" and "B" the loop builds "A、B、"; lastIndexOf finds the final
                // "、" at index 3 and replaceRange(3, 4) leaves "A、B".
                val start = desc.lastIndexOf("、")
                val end = desc.length
                desc = desc.replaceRange(start, end, "")
            }
            tv_desc.text = desc
        }
    }
}

/*
 * Shows paper entries as rows of item_test_paper_type: the adapter inflates each row and its view
 * holder fills in an icon, a name, a group of tags and an optional state text from the bean.
 */
package com.galdetia.dracarys_android.ui.test

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.tag.TagGroup
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.PaperTypeBean

class PaperTypeAdapter: BaseRvAdapter<PaperTypeBean>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DataViewHolder(getRootView(parent, R.layout.item_test_paper_type))
    }

    class DataViewHolder(view: View) : BaseRvViewHolder<PaperTypeBean>(view) {
        var iv_type: ImageView = view.findViewById(R.id.iv_type)
        var tv_name: TextView = view.findViewById(R.id.tv_name)
        var tag_group: TagGroup = view.findViewById(R.id.tag_group)
        var tv_state: TextView = view.findViewById(R.id.tv_state)
        override fun bindData(bean: PaperTypeBean, position: Int) {
            // A nonzero is_choose shows the selected icon, and zero shows the other icon.
            iv_type.setImageResource(if(bean.is_choose != 0) R.mipmap.ic_select_tag else R.mipmap.ic_setroll_tag)
            // Clearing first stops a recycled holder from keeping the previous row's tags. A null
            // or empty subjectTags leaves the group empty.
            tag_group.cleanTags()
            bean.subjectTags?.let {
                if (it.isNotEmpty()){
                    tag_group.addTags(it)
                }
            }
            tv_name.text = bean.paper_name ?: ""
            tv_state.text = bean.commnet ?: ""
            // The state text's visibility depends on whether commnet has text, so rows without a
            // comment show no state.
            tv_state.setViewVisibilityV_G(!bean.commnet.isNullOrEmpty())
        }
    }
}

/*
 * Shows child replies, each as one line of the form "nickname: content" with the nickname and
 * colon in the accent colour. The context is captured when a holder is created and is used later
 * when binding to resolve that colour.
 */
package com.galdetia.dracarys_android.ui.forum.detail

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ChildComment

class ReplyAdapter:BaseRvAdapter<ChildComment>() {
    /**
     * Assigned in onCreateViewHolder. Since every holder comes from there, it is set before any
     * bindData reads it.
     */
    lateinit var context:Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context=parent.context
        return ItemViewHolder(getRootView(parent,R.layout.item_reply))
    }
    inner class ItemViewHolder(view: View) : BaseRvViewHolder<ChildComment>(view){
        var tv_name_content=view.findViewById<TextView>(R.id.tv_name_content)
        override fun bindData(bean: ChildComment, position: Int) {
            val name="${bean.nickname?:""}:"
            // A nickname "Ann" with content "hi" gives name "Ann:" and content "Ann: hi". A null
            // nickname gives name ":", so only the colon is coloured.
            val content="$name ${bean.content?:""}"
            val span= ForegroundColorSpan(ContextCompat.getColor(context,R.color.color_3c7cfc))
            val span2=SpannableStringBuilder(content)
            // The span covers 0 to name.length, so "Ann:" (4 chars) is coloured and the space and
            // text are not. EXCLUSIVE_EXCLUSIVE keeps the colour off text inserted at either edge.
            span2.setSpan(span,0,name.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_name_content.text=span2
        }
    }
}

package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.FormItemBean
import com.galdetia.dracarys_android.bean.ItemType

/**
 * 填表项适配器
 */
class ItemAdapter() : BaseRvAdapter<FormItemBean>() {
    /**
     * Called only from SELECT rows, with the bound position and item.
     */
    public var listener:((position:Int, itemBean:FormItemBean) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = getRootView(parent, R.layout.item_form_item)
        return ItemViewHolder(
            itemView
        )
    }

    /**
     * Inner so holders can read the adapter's listener.
     */
    inner class ItemViewHolder(view: View):BaseRvViewHolder<FormItemBean>(view) {
        var iv_icon: ImageView = view.findViewById(R.id.iv_icon)
        var tv_title: TextView = view.findViewById(R.id.tv_title)
        var et_value: TextView = view.findViewById(R.id.et_value)
        var watcher: TextWatcher? = null
        override fun bindData(t: FormItemBean, position: Int) {
            iv_icon.setImageResource(t.icon)
            tv_title.setText(t.title)
            et_value.setHint(t.hint)
            // The watcher of this view's last bind goes first, so setText and later edits reach
            // only this item.
            et_value.removeTextChangedListener(watcher)
            et_value.setText(t.desc)
            when(t.type){
                // SELECT rows cannot take keyboard focus, so a tap goes to the listener instead,
                // which opens a picker.
                ItemType.SELECT -> {
                    with(et_value){
                        isCursorVisible = false
                        isFocusable = false
                        isFocusableInTouchMode = false
                    }
                    et_value.setOnClickListener {
                        // The position is the one captured at bind time.
                        listener?.invoke(position, t)
                    }
                }
                ItemType.INPUT -> {
                    // Typed text is copied into both value and desc. desc refills the field on
                    // rebind, and value is what gets submitted. Here value is a String, while the
                    // picker stores an Int id.
                    // A view last bound as a SELECT row takes focus again and drops its picker.
                    with(et_value){
                        isCursorVisible = true
                        isFocusable = true
                        isFocusableInTouchMode = true
                    }
                    et_value.setOnClickListener(null)
                    watcher = object : TextWatcher{
                        override fun afterTextChanged(s: Editable?) {
                            t.value = s.toString()
                            t.desc = s.toString()
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    }
                    et_value.addTextChangedListener(watcher)
                }
            }
        }

    }
}

/*
 * Shows a list of QuestionData as rows, each with a name line, a creation time and an action label
 * chosen from the adapter's type. The row's action view reports its item through the callback
 * stored by setListener.
 */
package com.galdetia.dracarys_android.ui.test.quest_collects

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData

class CollectionsAdapter(
    var type: Int
) : BaseRvAdapter<QuestionData>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_collections)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<QuestionData>(view) {
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var tv_redo = view.findViewById<TextView>(R.id.tv_redo)

        override fun bindData(bean: QuestionData, position: Int) {
            // Null parts become empty strings, so a question lacking a type name shows just its
            // topic text.
            tv_name.text = (bean.question_type_name ?: "") + (bean.topic_text ?: "")
            tv_time.text = bean.create_time ?: ""
            tv_redo.text = when (type) {
                // Only TYPE_WRONG gets the redo label; every other type value falls to the other
                // label.
                CollectionsListActivity.TYPE_WRONG -> "重新做一次"
                else -> "查看解析"
            }
            tv_redo.setOnClickListener {
                // The listener is read at click time, so one set after binding still applies;
                // while it is null, clicks do nothing.
                listener?.invoke(bean)
            }
        }


    }


    private var listener: ((QuestionData) -> Unit)? = null

    fun setListener(listener: ((QuestionData) -> Unit)?){
        this.listener = listener
    }

}

/*
 * A popup window that lists dataList in a RecyclerView, using the width the caller gives and a
 * wrapped height. Tapping a row passes the item and its position to the listener set with
 * setListener, then dismisses the popup. String items appear as text, and any other item shows as
 * a blank row. Lists longer than ten items get a fixed scrolling height. setListener returns the
 * window so the call can be chained before showing it.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.dracarys_android.R

class PaperItemWindow(var context: Context,var dialogWidth:Int,var dataList:List<Any>?):PopupWindow(){
    private var listener: ((itemAny:Any,position:Int)->Unit)?= null
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_paper_item,null,false)
        contentView = view
        width = dialogWidth
        height = WindowManager.LayoutParams.WRAP_CONTENT
        isTouchable = true
        isOutsideTouchable = true

        val itemAdapter = ItemAdapter()
        itemAdapter.setmData(dataList)

        val mRvClassList  = view.findViewById<RecyclerView>(R.id.rv_item)
        mRvClassList.layoutManager = LinearLayoutManager(context)

        mRvClassList.adapter = itemAdapter
        itemAdapter.setOnItemClickListener { view, t, position ->
            listener?.invoke(t,position)
            dismiss()
        }

        // Long lists get a fixed height so the popup scrolls
        if (!dataList.isNullOrEmpty() && dataList!!.size>10){
            val layoutParams = mRvClassList.layoutParams
            // Eleven or more items get 300dp converted to device pixels; ten or fewer keep the
            // layout's own height.
            layoutParams.height = DensityUtil.dp2px(300f)
            mRvClassList.layoutParams = layoutParams
        }

    }


    fun setListener(listener: ((itemAny:Any,position:Int)->Unit)):PaperItemWindow{
        this.listener = listener
        return this
    }

    /**
     * Adapter that inflates one text row per item; data and click handling come from
     * BaseRvAdapter.
     */
    class ItemAdapter:BaseRvAdapter<Any>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = getRootView(parent,R.layout.item_paper_item)
            return ItemViewHolder(view)
        }

        class ItemViewHolder(view:View):BaseRvViewHolder<Any>(view){
            var tv = view.findViewById<TextView>(R.id.tv)

            override fun bindData(t: Any,position: Int) {
                // Only String items show text, so any other item type gives an empty row.
                tv.text = if (t is String) t else ""
            }
        }
    }

}

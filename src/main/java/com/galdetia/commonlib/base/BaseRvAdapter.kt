package com.galdetia.commonlib.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the rows in mData and binds each through its BaseRvViewHolder; a row tap goes to the item
 * click listener with the row's item and position.
 */
abstract class BaseRvAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mData: MutableList<T> = ArrayList()
    private var itemClickListener: ((View, T, Int) -> Unit)? = null

    val dataList: MutableList<T>
        get() = mData

    /** Keeps the given ArrayList, so later changes to it show after notifyDataSetChanged. */
    fun setmData(data: List<T>?) {
        mData = if (data is ArrayList<T>) data else ArrayList(data ?: emptyList())
        notifyDataSetChanged()
    }

    fun replaceAllData(data: List<T>?) {
        val items = data?.toList()
        mData.clear()
        items?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((View, T, Int) -> Unit)?) {
        itemClickListener = listener
    }

    fun getRootView(parent: ViewGroup, layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        (holder as? BaseRvViewHolder<T>)?.bindData(item, position)
        itemClickListener?.let { l ->
            holder.itemView.setOnClickListener { l.invoke(it, item, position) }
        }
    }
}

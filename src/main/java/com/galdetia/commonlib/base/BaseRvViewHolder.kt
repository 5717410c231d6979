/*
 * BaseRvAdapter calls bindData for each row; findView returns the match in itemView, cast to the
 * caller's type.
 */
package com.galdetia.commonlib.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseRvViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    open fun bindData(bean: T, position: Int) {}

    fun <V : View> findView(id: Int): V = itemView.findViewById(id)
}

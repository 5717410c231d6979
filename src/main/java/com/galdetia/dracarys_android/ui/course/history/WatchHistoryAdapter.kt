/*
 * Shows watch-history courses in a RecyclerView, with an optional edit mode for selecting several
 * rows. The caller passes in idList and shares it with the adapter. Binding reads it to set each
 * checkbox, clicks in edit mode add or remove ids, and the toggle and select-all methods clear or
 * refill it before redrawing. In edit mode each selection change tells listener whether every row
 * is selected; otherwise a row click goes to itemClickListener with its position and bean.
 */
package com.galdetia.dracarys_android.ui.course.history

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.HistoryCourseBean

class WatchHistoryAdapter(var idList: ArrayList<Int>) : BaseRvAdapter<HistoryCourseBean>() {
    lateinit var context: Context
    var editable = false

    private var listener: ((Boolean) -> Unit)? = null
    private var itemClickListener: ((Int, HistoryCourseBean) -> Unit)? = null

    /**
     * Flips between browse and edit mode and empties the selection, so a new edit session starts
     * with nothing checked; the full redraw is needed because each row's checkbox visibility and
     * click handler depend on editable.
     */
    fun notifyChangeEditable() {
        editable = !editable
        idList.clear()
        notifyDataSetChanged()
    }

    /**
     * With checked true, idList ends up holding every loaded bean's id in list order; with false
     * it ends up empty. A bean whose id is null makes the !! throw when selecting all.
     */
    fun notifyChangeAllChecked(checked: Boolean) {
        idList.clear()
        dataList.forEach {
            if (checked) {
                idList.add(it.id!!)
            } else {
                idList.remove(it.id)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * context is only assigned here, so it cannot be read before the first view holder has been
     * created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val rootView = getRootView(parent, R.layout.item_course_history)
        return ItemViewHolder(rootView)
    }

    fun setListener(_listener: ((Boolean) -> Unit)?) {
        listener = _listener
    }

    fun setItemClickListener(_listener: ((Int, HistoryCourseBean) -> Unit)?) {
        itemClickListener = _listener
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<HistoryCourseBean>(view) {
        var ck = view.findViewById<CheckBox>(R.id.ck)
        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tv_subject = view.findViewById<TextView>(R.id.tv_subject)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var tv_play_time = view.findViewById<TextView>(R.id.tv_play_time)
        var iv_course = view.findViewById<ImageView>(R.id.iv_course)
        var iv_play = view.findViewById<ImageView>(R.id.iv_play)
        override fun bindData(bean: HistoryCourseBean, position: Int) {
            ck.setViewVisibilityV_G(editable)
            val course = bean.course
            // Checkbox state is read from idList on every bind rather than kept in the view, since
            // a recycled view would otherwise show another row's check.
            ck.isChecked = idList.contains(bean.id)
            course?.run {
                tv_title.text = title ?: ""
                tv_subject.text = subject_name ?: ""
                tv_subject.setViewVisibilityV_G(subject_name.isNullOrEmpty() == false)
                // category 2 shows a cover picture; everything else uses a video frame
                if (course_category != 2) {
                    ImageLoader.setImageByVideo(video, iv_course)
                    iv_play.setViewVisibilityV_G(true)
                } else {
                    ImageLoader.setImageResource(head_pic, iv_course)
                    iv_play.setViewVisibilityV_G(false)
                }
            }
            // The watch time follows a fixed label; a null time leaves just the label.
            tv_time.text = "观看时间：${bean.watch_time ?: ""}"
            if (editable) {
                itemView.setOnClickListener {
                    ck.isChecked = !ck.isChecked
                    if (idList.contains(bean.id)) idList.remove(bean.id) else {
                        idList.add(bean.id!!)
                    }
                    // Passes true only when the number of selected ids equals the row count; for
                    // example 3 of 3 gives true and 2 of 3 gives false.
                    listener?.invoke(idList.size == dataList.size)
                }
            } else {
                itemView.setOnClickListener {
                    itemClickListener?.invoke(position, bean)
                }
            }
        }


    }


}

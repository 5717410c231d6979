/*
 * Binds each Catalog lesson to a row that shows its name, its open-to-close date range, and either
 * a status label or a play icon. A lesson counts as playable once the current time reaches its
 * open_time. Clicking a row passes the lesson and that flag to the listener set through
 * setListener.
 */
package com.galdetia.dracarys_android.ui.course.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.Catalog

import java.util.Date

/**
 *  desc: 课程目录中的课节列表
 */
class CourseDirectoryAdapter : BaseRvAdapter<Catalog>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ItemViewHolder(getRootView(parent, R.layout.item_course_directory))

    /**
     * 目录选中回调
     */
    private var listener: ((Catalog, Boolean) -> Unit)? = null

    /**
     * Replacing the listener, or clearing it with null, takes effect on the next click, because
     * each click reads the current listener.
     */
    fun setListener(_listener: ((Catalog, Boolean) -> Unit)?) {
        listener = _listener
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<Catalog>(view) {
        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var tv_statu = view.findViewById<TextView>(R.id.tv_statu)
        var iv_play = view.findViewById<ImageView>(R.id.iv_play)

        override fun bindData(bean: Catalog, position: Int) {
            tv_title.text = bean.lesson_name ?: ""
            //开课时间 - 关课时间
            val openTime = DateUtils.exchengeTimeFormat(
                str = bean.open_time ?: "",
                formatOld = "yyyy-MM-dd",
                forMatNew = "yyyy.MM.dd"
            )
            val closeTime = DateUtils.exchengeTimeFormat(
                str = bean.close_time ?: "",
                formatOld = "yyyy-MM-dd",
                forMatNew = "yyyy.MM.dd"
            )
            tv_time.text = openTime +" - "+ closeTime
            //当前时间不早于开课时间
            val isPlay:Boolean = Date().time >= DateUtils.getStringToLong(bean.open_time ?: "", "yyyy-MM-dd")
            // The status label and the play icon get opposite flags, so they swap together once
            // the open time has passed.
            tv_statu.setViewVisibilityV_G(!isPlay)
            iv_play.setViewVisibilityV_G(isPlay)

            //点击回调
            itemView.setOnClickListener {
                // isPlay is fixed when the row is bound, so a row bound before the open time still
                // reports false until it is bound again.
                listener?.invoke(bean,isPlay)
            }

        }
    }
}

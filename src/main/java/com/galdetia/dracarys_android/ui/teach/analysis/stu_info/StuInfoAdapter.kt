/*
 * Turns each weak-point record into one row of item_stu_info, showing its point id, description,
 * question count and score rate; the adapter builds the holder, and the holder copies one record's
 * fields into its four text views.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.stu_info

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachStuWeakDataInfo

/**
 * 学生薄弱知识点列表的Adapter，与具体的Holder绑定
 */
class StuInfoAdapter : BaseRvAdapter<TeachStuWeakDataInfo>() {

    /**
     * Every viewType gets the same holder, so the list has one row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemVieHolder(getRootView(parent, R.layout.item_stu_info))
    }

    class ItemVieHolder(view: View) : BaseRvViewHolder<TeachStuWeakDataInfo>(view) {

        var tv_point_id: TextView = view.findViewById(R.id.tv_point_id)
        var tv_point_name: TextView = view.findViewById(R.id.tv_point_name)
        var tv_do_quest_count: TextView = view.findViewById(R.id.tv_do_quest_count)
        var tv_score_rate: TextView = view.findViewById(R.id.tv_score_rate)

        override fun bindData(t: TeachStuWeakDataInfo, position: Int) {
            tv_point_id.text = t.check_point_id ?: ""
            tv_point_name.text = t.check_point_desc ?: ""
            // A null becomes an empty string before toString, so the view never shows the text
            // null.
            tv_do_quest_count.text = (t.question_times ?: "").toString()
            tv_score_rate.text = (t.score_rate ?: "").toString()
        }
    }
}

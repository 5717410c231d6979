/*
 * Binds one numbered cell per QuestionData into an answer card, choosing an AnswerNumView mode
 * from the isEdit flag. While editing, the mode depends on whether the user has answered and on
 * the topic value. Otherwise it depends on how the user score compares with the question score.
 */
package com.galdetia.dracarys_android.ui.test.detail.answer

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.widget.AnswerNumView

/**
 * Describe:
 *  作答卡
 */
class AnswerCardAdapter(var isEdit: Boolean) : BaseRvAdapter<QuestionData>() {
    private var listener: ((Int, String) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_answer))
    }

    fun setListener(listener_: ((Int, String) -> Unit)?) {
        listener = listener_
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<QuestionData>(view) {
        var tv_answer = view.findViewById<AnswerNumView>(R.id.tv_answer)

        override fun bindData(bean: QuestionData, position: Int) {
            // Cells are numbered from 1, so the item at position 0 shows "1".
            tv_answer.text = (position + 1).toString()

            //根据用户答案决定显示类型
            if (isEdit) {
                Logger.e("Test", bean.topic.toString() + ".....大" + bean.user_answer + "难")
                // An empty or null answer gives mode 1. An answered question whose topic is 5, 7,
                // 8, 10 or 11 gives mode 3, and any other answered topic gives mode 2. For
                // example, topic 7 with an answer gives 3, and topic 2 with an answer gives 2.
                tv_answer.setMode(if (bean.user_answer.isNullOrEmpty()) 1
                else if (bean.topic == 5 || bean.topic == 7 || bean.topic == 8
                        || bean.topic == 10 || bean.topic == 11
                ) {
                    Logger.e("Test", bean.topic.toString() + ".....gou")
                    3
                }
                else {
                    Logger.e("Test", bean.topic.toString() + ".....sel_select")
                    2
                }
                )
            } else {
                tv_answer.setMode(
                    if (bean.user_score?.toFloat() ?: 0.0F != 0.0F) {
                        if (bean.question_score!!.toFloat() != bean.user_score?.toFloat() ?: 0.0F) 6
                        else 4
                    } else 5
                )
            }
        }
    }

}

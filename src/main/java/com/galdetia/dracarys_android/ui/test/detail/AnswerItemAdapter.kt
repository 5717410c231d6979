/*
 * Renders each SelectQuestionBean as a checkbox row in a RecyclerView, showing its item text and
 * checked state and allowing input only when isEdit is true. When isAnalysize is true, bindData
 * styles each option as neutral, correct or wrong by testing whether its item text is contained in
 * quest_answer and in userAnswer. The context saved in onCreateViewHolder supplies the colours and
 * drawables used during binding.
 */
package com.galdetia.dracarys_android.ui.test.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.SelectQuestionBean

class AnswerItemAdapter(
    var userAnswer: String,
    var quest_answer: String,
    var isAnalysize: Boolean,
    var isEdit: Boolean
) :
    BaseRvAdapter<SelectQuestionBean>() {

    lateinit var context: Context
    private var listener: ((Int, Boolean, SelectQuestionBean) -> Unit)? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Saved here because bindData reads it for colours and drawables; RecyclerView creates a
        // holder before binding it, so the context is set by then.
        context = parent.context
        return DataViewHolder(getRootView(parent, R.layout.item_answer_2))
    }

    fun setListener(listener_: ((Int, Boolean, SelectQuestionBean) -> Unit)?) {
        listener = listener_
    }

    inner class DataViewHolder(view: View) :
        BaseRvViewHolder<SelectQuestionBean>(view) {
        var ck_item: CheckBox
        override fun bindData(
            bean: SelectQuestionBean,
            position: Int
        ) {
            ck_item.text = bean.item
            ck_item.isChecked = bean.isCheck
            ck_item.isEnabled = isEdit
            if (isAnalysize) {
                // The neutral style is applied first so the branches below only override it, and
                // so a recycled view loses any icon left over from an earlier bind.
                ck_item.setBackgroundResource(R.drawable.bg_c5_f6f6f6_f1f6fe)
                ck_item.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_666666
                    )
                )
                ck_item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // This is a substring test, not an exact match: with quest_answer "AC", the items
                // "A" and "C" both get the correct style.
                if (quest_answer.contains(bean.item)) {
                    ck_item.setBackgroundResource(R.drawable.bg_c5_b_3c7cfc_e0f1ff)
                    ck_item.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_3c7cfc
                        )
                    )
                    ck_item.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        context.getDrawable(R.drawable.ic_correct),
                        null
                    )

                }
                // Only options the user chose that are not in the answer turn red: with userAnswer
                // "AB" and quest_answer "AC", B is marked wrong and D stays neutral.
                if (!quest_answer.contains(bean.item) && userAnswer.contains(bean.item)) {
                    ck_item.setBackgroundResource(R.drawable.bg_c5_b_ff3d3d_ffe0e0)
                    ck_item.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_ff3d3d
                        )
                    )
                    ck_item.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        context.getDrawable(R.drawable.ic_error),
                        null
                    )
                }
            }
        }

        init {
            ck_item = findView(R.id.ck_item)
        }
    }
}

/*
 * Shows paper-correction records in a RecyclerView, one ItemDisplayView row per field, and turns
 * each record's judge_status into a status label and an action button. The grade name comes from a
 * lookup in gradeList, and the row's actions depend on the user context in edu_user_id and
 * isEduAdmin. updateData stores that context and replaces the list in one call. The action button
 * sends taps to one of three callbacks registered through the setters. Each callback is read when
 * the tap happens, so setting it after rows are bound still takes effect.
 */
package com.galdetia.dracarys_android.ui.teach.correct.paper_correct

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectPaperBean
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.widget.ItemDisplayView

class CorrectPaperAdapter (
    var gradeList: ArrayList<TeachGradeBean>
): BaseRvAdapter<TeachCorrectPaperBean>() {
    /**
     * Compared with a record's assist_id to decide whether a paper that is being corrected belongs
     * to the current user.
     */
    var edu_user_id: String? = null
    /**
     * Null counts as not an admin when rows are bound.
     */
    var isEduAdmin: Boolean? = null
    private var queryDetailListener: ((data: TeachCorrectPaperBean) -> Unit)? = null
    private var doCorrectListener: ((data: TeachCorrectPaperBean) -> Unit)? = null
    private var editStatusListener: ((data: TeachCorrectPaperBean) -> Unit)? = null

    fun updateData(
        edu_user_id: String?,
        isEduAdmin: Boolean?,
        list: ArrayList<TeachCorrectPaperBean>
    ) {
        // The user context is assigned before the list is replaced, so any binding that the
        // replacement leads to reads the new values.
        this.edu_user_id = edu_user_id
        this.isEduAdmin = isEduAdmin
        replaceAllData(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_correct_paper))
    }

    fun setQueryDetailListener(l: ((data: TeachCorrectPaperBean) -> Unit)?) {
        queryDetailListener = l
    }

    fun setDoCorrectListener(l: ((data: TeachCorrectPaperBean) -> Unit)?) {
        doCorrectListener = l
    }

    fun setEditStatusListener(l: ((data: TeachCorrectPaperBean) -> Unit)?) {
        editStatusListener = l
    }

    internal inner class ItemViewHolder(view: View): BaseRvViewHolder<TeachCorrectPaperBean>(view) {
        var item_name = view.findViewById<ItemDisplayView>(R.id.item_name)
        var item_grade = view.findViewById<ItemDisplayView>(R.id.item_grade)
        var item_userid = view.findViewById<ItemDisplayView>(R.id.item_userid)
        var item_mobile = view.findViewById<ItemDisplayView>(R.id.item_mobile)
        var item_school = view.findViewById<ItemDisplayView>(R.id.item_school)
        var item_paper_id = view.findViewById<ItemDisplayView>(R.id.item_paper_id)
        var item_subject = view.findViewById<ItemDisplayView>(R.id.item_subject)
        var item_paper_model = view.findViewById<ItemDisplayView>(R.id.item_paper_model)
        var item_correct_status = view.findViewById<ItemDisplayView>(R.id.item_correct_status)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var tv_correct = view.findViewById<TextView>(R.id.tv_correct)
        override fun bindData(t: TeachCorrectPaperBean, position: Int) {
            // Takes the first grade whose grade_id equals edu_grade_id. TextUtils.equals treats
            // two nulls as equal, and a record with no match shows an empty grade.
            var grade_bean = gradeList.firstOrNull {
                TextUtils.equals(it.grade_id, t.edu_grade_id)
            }
            item_name.setContent(t.truename ?: "")
            item_grade.setContent(grade_bean?.grade_name ?: "")
            // The elvis operator runs before toString, so a null user_id shows as empty text, not
            // "null".
            item_userid.setContent((t.user_id ?: "").toString())
            item_mobile.setContent(t.mobile ?: "")
            item_school.setContent(t.edu_school_name ?: "")
            item_paper_id.setContent((t.user_paper_id ?: "").toString())
            item_subject.setContent(t.subject_name ?: "")
            item_paper_model.setContent(t.template_name ?: "")
            // Stays empty for any judge_status that the when below does not list, for example 3.
            var correct_status_name = ""
            // judge_status: 0/101/107-未批改、1-解答题未批改、2/16-正在被批改、102/103-部分批改、4/104/105/106-批改完成
            when (t.judge_status) {
                0, 101, 107 -> correct_status_name = "未批改"
                1 -> correct_status_name = "解答题未批改"
                2, 16 -> correct_status_name = "正在被批改"
                102, 103 -> correct_status_name = "部分批改"
                4, 104, 105, 106 -> correct_status_name = "批改完成"
            }
            item_correct_status.setContent(correct_status_name)

            // recycled holders must not keep a listener from a previous item
            tv_correct.setOnClickListener(null)
            // A click listener is attached only in the actionable branches. For status 0, unknown
            // codes, records without an image, and papers held by another user when the viewer is
            // not an admin, tapping the button does nothing.
            var tv_correct_name = when(t.judge_status) {
                0 -> "试卷未提交"
                1, 101, 102, 103, 107 -> {
                    // The answer images count as missing when other_answer is null, empty, the
                    // literal text "null", or an empty JSON array. For example, "[]" gives the
                    // no-image label and no listener.
                    if (t.other_answer.isNullOrEmpty()
                        || TextUtils.equals(t.other_answer, "null")
                        || TextUtils.equals(t.other_answer, "[]")) {
                        "没有试卷图像，无法批改"
                    } else {
                        tv_correct.setOnClickListener {
                            doCorrectListener?.invoke(t)
                        }
                        "批改"
                    }
                }
                2, 16 -> {
                    // When assist_id matches the current user, that user resumes correcting
                    // through doCorrectListener. Two nulls also match here.
                    if (TextUtils.equals(t.assist_id, edu_user_id)) {
                        tv_correct.setOnClickListener {
                            doCorrectListener?.invoke(t)
                        }
                        "继续批改"
                    } else {
                         // Only admins get a button that sends the record to editStatusListener,
                         // so they can reset a paper held by someone else.
                         if (isEduAdmin?: false) {
                            tv_correct.setOnClickListener {
                                editStatusListener?.invoke(t)
                            }
                            "修改状态为未改"
                        } else {
                            "正在被其他用户批改"
                        }
                    }
                }
                // Finished papers open their details through queryDetailListener.
                4, 104, 105, 106 -> {
                    tv_correct.setOnClickListener {
                        queryDetailListener?.invoke(t)
                    }
                    "查看"
                }
                else -> "未知"
            }
            tv_correct.text = tv_correct_name
            // The same color is applied to every status.
            item_correct_status.setContentColor(ContextCompat.getColor(itemView.context, R.color.color_00d123))
            tv_time.text = t.paper_time ?: ""
        }
    }

}

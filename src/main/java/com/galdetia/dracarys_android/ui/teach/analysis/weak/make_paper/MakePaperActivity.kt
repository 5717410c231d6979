/*
 * Collects paper-building criteria through a column of picker rows and sends them to the presenter
 * as one map. `initView` asks the presenter to load the option lists. Each row's click handler
 * opens a `PaperItemWindow` over one of the presenter's string lists and, on a pick, stores the id
 * found at the same position in the matching bean list, with the text as the label. Picking a
 * district or a first-level check point clears the rows that depend on it and asks the presenter
 * to reload their options. Year and time rows refuse a value that would put start after end, and
 * the nav bar's right button submits every row's stored value.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper

import android.os.Bundle
import android.view.View
import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import kotlinx.android.synthetic.main.activity_make_paper.*

/**
 * 考点组卷
 */
class MakePaperActivity : BasePActivity<MakePaperPresenter, MakePaperView>(), MakePaperView {
    override fun getLayoutID(): Int {
        return R.layout.activity_make_paper
    }

    override fun initView(savedInstanceState: Bundle?) {
        view_nav.setTitle("考点组卷")
        view_nav.setRightTxtBtn("完成选题")
        view_nav.setmRightTvVisibility(View.VISIBLE)
        // Only starts the load. The option lists are read again each time a row is clicked, so a
        // window shows whatever the presenter holds at that moment.
        presenter?.loadData()
    }

    // Every row listener gets the row's width and the row view. It passes the width to the window
    // and anchors the window under that view with `showAsDropDown`.
    override fun bindListener() {
        // Each row is sent under the key of the value it holds (its bean's id field, or the key
        // the same value goes out under elsewhere, e.g. district_id and checkpoints).
        view_nav.setRightTxtClickListener {
            // All 15 keys are always sent. A row with no value sends an empty string, so the
            // backend sees "" rather than a missing key. For example, with only a grade picked,
            // every key except grade_id maps to "".
            presenter?.submitPaper(hashMapOf("grade_id" to item_grade, "subject_id" to item_subject, "district_id" to item_district,
                "start_year" to item_start_year, "end_year" to item_end_year, "template_id" to item_source,
                "question_type_id" to item_quest_type, "question_category_id" to item_category, "checkpoints" to item_check_point,
                "second_point" to item_check_point_2, "paper_term" to item_paper_term, "paper_type_id" to item_paper_type,
                "difficulty" to item_difficulty_degree, "start_time" to item_start_time, "end_time" to item_end_time
            ).mapValuesTo(HashMap<String, Any>()) { it.value.value ?: "" })
        }
        // The chosen index is used in both `gradeStrList` and `gradeList`, so these two lists must
        // stay the same length and order, or the wrong id is stored. The same holds for every
        // list-backed row below.
        item_grade.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.gradeStrList
            )
                .setListener { content, position ->
                    item_grade.setDisplay(
                        presenter?.gradeList?.get(position)?.grade_id,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }

        // The subject value is the `subject_id` of the bean at the picked position.
        item_subject.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.subjectStrList
            )
                .setListener { content, position ->
                    item_subject.setDisplay(
                        presenter?.subjectList?.get(position)?.subject_id,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }

        // The district value is the `paper_district_id`, and later rows depend on it.
        item_district.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.districtStrList
            )
                .setListener { content, position ->
                    item_district.setDisplay(
                        presenter?.districtList?.get(position)?.paper_district_id,
                        content as String
                    )
                    // sources, question types, categories and check points belong to the district
                    listOf(item_source, item_quest_type, item_category, item_check_point, item_check_point_2).forEach { it.setDisplay(null, null) }
                    // The dependent rows are cleared before the reload. Without this, ids chosen
                    // under the previous district would still be submitted after their options are
                    // replaced.
                    presenter?.loadOtherData(item_district.value)
                }
                .showAsDropDown(view)
        }

        // The year picker runs from 2008 to 2030, starts at the current date, and sets only the
        // first of its six column flags.
        item_start_year.setClickListener { width, view ->

            PickViewManager.showTimeView(this@MakePaperActivity, DateUtils.getCalender("2008", "yyyy")!!, DateUtils.getCalender("2030", "yyyy")!!, DateUtils.currentCalender!!,
            booleanArrayOf(true, false, false, false, false, false)){
                // An unset end year gives "" here, and the check below applies only when this
                // parses to a positive value.
                val endYear = item_end_year.value?:""
                val endYearLong = DateUtils.getStringToLong(endYear, "yyyy")
                // The picked year is compared from its 1 January, as the end year is stored.
                if(endYearLong > 0L && DateUtils.getStringToLong(DateUtils.getDateToString(it.time, "yyyy"), "yyyy") > endYearLong){
                    ToastUtils.show("开始时间不能大于结束时间！")
                    return@showTimeView
                }
                val selectYear = DateUtils.getDateToString(it.time, "yyyy")
                Logger.e("Test", "selectTime...." + selectYear)
                // The value and the label are both the four-digit year, so start_year is submitted
                // as, for example, "2015".
                item_start_year.setDisplay(selectYear, selectYear)
            }
        }

        // This is the mirror of the start-year row, with the same range and column flags.
        item_end_year.setClickListener { width, view ->
            PickViewManager.showTimeView(this@MakePaperActivity, DateUtils.getCalender("2008", "yyyy")!!, DateUtils.getCalender("2030", "yyyy")!!, DateUtils.currentCalender!!,
            booleanArrayOf(true, false, false, false, false, false)){
                val startYear = item_start_year.value?:""
                val startYearLong = DateUtils.getStringToLong(startYear, "yyyy")
                // The raw picked instant is compared with 1 January of the start year. With a
                // start year of 2015, any date in 2015 or later passes and 2014 is refused.
                if(startYearLong > 0L && it.time < startYearLong){
                    ToastUtils.show("结束时间不能小于开始时间！")
                    return@showTimeView
                }
                val selectYear = DateUtils.getDateToString(it.time, "yyyy")
                Logger.e("Test", "selectTime...." + selectYear)
                item_end_year.setDisplay(selectYear, selectYear)
            }
        }

        // The source value is the bean's `template_id`, sent under template_id. This list comes
        // from the district-dependent load.
        item_source.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.sourceStrList
            )
                .setListener { content, position ->
                    item_source.setDisplay(
                        presenter?.sourceList?.get(position)?.template_id,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }


        // The question type list is also refreshed by the district load, and the row stores
        // `question_type_id`.
        item_quest_type.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.questTypeStrList
            )
                .setListener { content, position ->
                    item_quest_type.setDisplay(
                        presenter?.questTypeList?.get(position)?.question_type_id,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }

        // The category row stores `question_category_id` from the list that the district load
        // refreshes.
        item_category.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.questCategoryStrList
            )
                .setListener { content, position ->
                    item_category.setDisplay(
                        presenter?.questCategoryList?.get(position)?.question_category_id,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }

        // This row stores the first-level check point's `id`, which is submitted as checkpoints.
        item_check_point.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.checkPointStrList
            )
                .setListener { content, position ->
                    item_check_point.setDisplay(
                        presenter?.checkPointList?.get(position)?.id,
                        content as String
                    )
                    // Clear the second level first, so a sub-point of the old parent is not sent
                    // alongside the new parent.
                    item_check_point_2.setDisplay(null, null)
                    // Reloads `checkPoint2List` and `checkPoint2StrList` for the parent that was
                    // just stored.
                    presenter?.loadCheckPoint2(item_check_point.value)
                }
                .showAsDropDown(view)
        }

        // The options come from whatever `loadCheckPoint2` last produced for the chosen
        // first-level point.
        item_check_point_2.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.checkPoint2StrList
            )
                .setListener { content, position ->
                    item_check_point_2.setDisplay(
                        presenter?.checkPoint2List?.get(position)?.id,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }

        // There is no bean id here: the stored value is the index in `semesterList` as a string,
        // so picking the third entry sends paper_term "2".
        item_paper_term.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.semesterList
            )
                .setListener { content, position ->
                    item_paper_term.setDisplay(
                        position.toString(),
                        content as String
                    )
                }
                .showAsDropDown(view)

        }

        // The paper type row stores `paper_type_id` from the bean at the picked position.
        item_paper_type.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.paperTypeStrList
            )
                .setListener { content, position ->
                    item_paper_type.setDisplay(
                        presenter?.paperTypeList?.get(position)?.paper_type_id,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }

        // The difficulty value is the bean's `val` field, written in backticks because `val` is a
        // Kotlin keyword.
        item_difficulty_degree.setClickListener { width, view ->
            PaperItemWindow(
                this@MakePaperActivity, width,
                presenter?.difficultyStrList
            )
                .setListener { content, position ->
                    item_difficulty_degree.setDisplay(
                        presenter?.difficultyList?.get(position)?.`val`,
                        content as String
                    )
                }
                .showAsDropDown(view)
        }

        // The date-time picker runs from 2000-01-01 up to now and starts at now, so a future time
        // cannot be chosen.
        item_start_time.setClickListener { width, view ->

            PickViewManager.showTimeView(this@MakePaperActivity, DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!, DateUtils.currentCalender!!, DateUtils.currentCalender!!){
                val endTime = item_end_time.value?:""
                // The end time is stored in "yyyy-MM-dd HH:mm:ss", so it is parsed back with the
                // same pattern for the comparison.
                val endTimeLong = DateUtils.getStringToLong(endTime, "yyyy-MM-dd HH:mm:ss")
                // The comparison is strict, so a start equal to the end is accepted. Only a later
                // start is refused.
                if(endTimeLong > 0L && it.time > endTimeLong){
                    ToastUtils.show("开始时间不能大于结束时间！")
                    return@showTimeView
                }
                val startTime = DateUtils.getDateToString(it.time, "yyyy-MM-dd HH:mm:ss")
                Logger.e("Test", "selectTime...." + startTime)
                // The formatted string is both value and label, and it is submitted unchanged as
                // start_time.
                item_start_time.setDisplay(startTime, startTime)
            }
        }

        // This is the mirror of the start-time row, with the same range and format.
        item_end_time.setClickListener { width, view ->
            PickViewManager.showTimeView(this@MakePaperActivity, DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!, DateUtils.currentCalender!!, DateUtils.currentCalender!!){
                val startTime = item_start_time.value?:""
                val startTimeLong = DateUtils.getStringToLong(startTime, "yyyy-MM-dd HH:mm:ss")
                // An end equal to the start is accepted. Only an earlier end is refused, and only
                // once a start time has been set.
                if(startTimeLong > 0L && it.time < startTimeLong){
                    ToastUtils.show("结束时间不能小于开始时间！")
                    return@showTimeView
                }
                val endTime = DateUtils.getDateToString(it.time, "yyyy-MM-dd HH:mm:ss")
                Logger.e("Test", "selectTime...." + endTime)
                // The end time is stored as "yyyy-MM-dd HH:mm:ss" for both display and submission.
                item_end_time.setDisplay(endTime, endTime)
            }
        }
    }
}

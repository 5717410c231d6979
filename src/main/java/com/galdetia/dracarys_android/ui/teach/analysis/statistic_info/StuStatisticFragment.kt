/*
 * Shows per-student usage statistics as a horizontal, snapping card list with filter controls and
 * an export button. At start it asks the presenter to load the grade, graduation-year and
 * user-type option lists and runs a first query. The filter controls write into the presenter's
 * queryParam map, and the query button reloads the list from that map. Results come back through
 * getStatisticInfoList, which fills the adapter and switches between the list and the empty view.
 * Export builds its own request map and sends only the shown start and end times.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.export.ExportFileUtils
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.StatisticStuInfoBean
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.StatisticPaperListActivity
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.subject_detail.StatisticSubjectDetailActivity
import java.util.ArrayList
import java.util.Calendar

/**
 * Implements StatisticInfoView itself, so the presenter it is parameterised with can call
 * getStatisticInfoList on it.
 */
class StuStatisticFragment : BasePFragment<StatisticInfoPresenter, StatisticInfoView>(),
    StatisticInfoView {

    /**
     * Assigned in initView, and the listeners set up in bindListener also use it, so reading it
     * before initView runs throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: StatisticStuInfoAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_stu_statistic
    }

    override fun initView(savedInstanceState: Bundle?) {
        adapter = StatisticStuInfoAdapter()
        val layoutManager = LinearLayoutManager(requireContext())
        // Horizontal orientation together with the LinearSnapHelper attached below makes each
        // swipe settle with one card aligned rather than stopping mid-scroll.
        layoutManager.orientation = RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_stu_info).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_stu_info)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {})
        requireView().findViewById<RecyclerView>(R.id.rv_stu_info).adapter = adapter
        LinearSnapHelper().attachToRecyclerView(requireView().findViewById(R.id.rv_stu_info))

        // The three option lists are requested before the first query, because the pickers in
        // bindListener index into them. loadData then runs with whatever queryParam already holds.
        getPresenter()?.loadGrade()
        getPresenter()?.loadGraduated()
        getPresenter()?.loadUserType()
        loadData()
    }

    override fun bindListener() {
        requireView().findViewById<EditText>(R.id.et_keyword)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Stores the trimmed keyword on every edit but sends no request; the list only
                    // refreshes when the query button is tapped.
                    getPresenter()!!.queryParam.put("name_or_mobile", s?.trim().toString())
                }

                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        requireView().findViewById<TextView>(R.id.tv_user_type).setOnClickListener {
            // options1 indexes both userTypeStrList and userTypeList, so the two lists must stay
            // in the same order and length. A null user_type_id is stored as an empty string.
            PickViewManager.showView(
                requireContext(), "请选择用户类型",
                getPresenter()?.userTypeStrList
            ) { options1, option2, options3 ->
                requireView().findViewById<TextView>(R.id.tv_user_type).text =
                    getPresenter()!!.userTypeStrList[options1]
                getPresenter()!!.queryParam["user_type"] =
                    getPresenter()!!.userTypeList[options1].user_type_id ?: ""
            }
        }
        // The same pattern applies here: the picked index selects both the label and the
        // graduated_id, and a null id becomes an empty string.
        requireView().findViewById<TextView>(R.id.tv_jie).setOnClickListener {
            PickViewManager.showView(
                requireContext(),
                "请选择届",
                getPresenter()?.graduatedStrList
            ) { options1, option2, options3 ->
                requireView().findViewById<TextView>(R.id.tv_jie).text =
                    getPresenter()!!.graduatedStrList[options1]
                getPresenter()!!.queryParam["graduated_id"] =
                    getPresenter()!!.graduatedList[options1].graduated_id ?: ""
            }
        }
        // The picked index maps gradeStrList to gradeList, so both lists must line up entry for
        // entry.
        requireView().findViewById<TextView>(R.id.tv_grade).setOnClickListener {
            PickViewManager.showView(
                requireContext(),
                "请选择年级",
                getPresenter()?.gradeStrList
            ) { options1, option2, options3 ->
                requireView().findViewById<TextView>(R.id.tv_grade).text =
                    getPresenter()!!.gradeStrList[options1]
                getPresenter()!!.queryParam["grade_id"] =
                    getPresenter()!!.gradeList[options1].grade_id ?: ""
            }
        }
        requireView().findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            // The picker allows dates from the fixed start date up to now and opens on the current
            // date.
            PickViewManager.showTimeView(
                requireContext(),
                DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!,
                DateUtils.getCurrentCalender()!!,
                DateUtils.getCurrentCalender()!!
            ) { date ->
                val endTime = DateUtils.getStringToLong(
                    requireView().findViewById<TextView>(R.id.tv_end_time).text.toString(),
                    "yyyy-MM-dd HH:mm:ss"
                )
                // The order check applies only when the end-time label parses to a positive value,
                // so an unset end time lets any start time through. A rejected pick leaves both
                // the label and queryParam unchanged.
                if (endTime > 0 && date.time > endTime) {
                    ToastUtils.show("开始时间不能大于结束时间！")
                    return@showTimeView
                }
                // Formats with the same pattern the other picker uses to parse this label, so the
                // two labels can be compared against each other.
                val selectTime = DateUtils.getDateToString(date.time, "yyyy-MM-dd HH:mm:ss")
                Logger.e("Test", "selectTime...." + selectTime)
                requireView().findViewById<TextView>(R.id.tv_start_time).text = selectTime
                getPresenter()!!.queryParam["timeBegin"] = selectTime
            }
        }
        requireView().findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            PickViewManager.showTimeView(
                requireContext(),
                DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!,
                DateUtils.getCurrentCalender()!!,
                DateUtils.getCurrentCalender()!!
            ) { date ->
                val startTime = DateUtils.getStringToLong(
                    requireView().findViewById<TextView>(R.id.tv_start_time).text.toString(),
                    "yyyy-MM-dd HH:mm:ss"
                )
                // This mirrors the start-time check: it is skipped while the start label does not
                // parse to a positive value.
                if (startTime > 0 && date.time < startTime) {
                    ToastUtils.show("结束时间不能小于开始时间！")
                    return@showTimeView
                }
                val selectTime = DateUtils.getDateToString(date.time, "yyyy-MM-dd HH:mm:ss")
                Logger.e("Test", "selectTime...." + selectTime)
                requireView().findViewById<TextView>(R.id.tv_end_time).text = selectTime
                getPresenter()!!.queryParam["timeEnd"] = selectTime
            }
        }
        requireView().findViewById<TextView>(R.id.tv_query).setOnClickListener {
            loadData()
        }
        requireView().findViewById<TextView>(R.id.tv_export).setOnClickListener {
            // The name combines the day with the current milliseconds, so two exports made on the
            // same day get different file names.
            val fileName = DateUtils.getDateToString(
                Calendar.getInstance().timeInMillis,
                "yyyy-MM-dd"
            ) + "_${Calendar.getInstance().timeInMillis}精准备考系统使用情况统计.xlsx"
            // The export request is built from the label texts alone. The keyword, user type,
            // graduation year and grade in queryParam are not sent with it.
            val hashMap = HashMap<String, String>()
            hashMap["submit"] = "export"
            hashMap["timeBegin"] = requireView().findViewById<TextView>(R.id.tv_start_time).text.toString()
            hashMap["timeEnd"] = requireView().findViewById<TextView>(R.id.tv_end_time).text.toString()
            ExportFileUtils().exportFile(
                requireContext(),
                HttpUrl.URL_STUDENT_REPORT_EXPORT,
                fileName,hashMap, lifecycle
            )
        }
        // Both adapter callbacks receive the tapped item and pass only its id to the detail
        // screen.
        adapter.setSubjectDetailListener {
            Logger.e("Test", "跳转至科目详情...")
            StatisticSubjectDetailActivity.toStatisticSubjectDetailActivity(requireContext(), it.id)
        }
        adapter.setPaperListListener {
            Logger.e("Test", "跳转至试卷列表...")
            StatisticPaperListActivity.toStatisticPaperListActivity(requireContext(), it.id)
        }
    }

    /**
     * Sends a request with the current queryParam; it is called both from initView and from the
     * query button.
     */
    fun loadData() {
        getPresenter()?.loadStatisticInfoList()
    }

    override fun getStatisticInfoList(list: ArrayList<StatisticStuInfoBean>) {
        requireView().findViewById<RecyclerView>(R.id.rv_stu_info)
            .setViewVisibilityV_G(list.isNotEmpty())
        // Exactly one of the list and the empty view is shown. For example, an empty result hides
        // the list and shows the empty view.
        requireView().findViewById<EmptyView>(R.id.view_empty).setViewVisibilityV_G(list.isEmpty())
        // totalCount is set before replaceAllData, so the adapter already holds the new size when
        // it redraws with the new items.
        adapter.totalCount = list.size
        adapter.replaceAllData(list)
    }
}

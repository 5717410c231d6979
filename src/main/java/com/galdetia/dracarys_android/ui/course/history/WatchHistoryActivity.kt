/*
 * Lists the user's watch history, opens a tapped entry, and offers an edit mode for deleting
 * selected entries. initView loads the history through the presenter, and getHistoryResult fills
 * the list. The nav bar's right button toggles edit mode, showing or hiding cl_delete and flipping
 * the adapter's editable state together. The delete button sends idList, and the reload that
 * follows arrives in getHistoryResult, which leaves edit mode.
 */
package com.galdetia.dracarys_android.ui.course.history

import android.os.Bundle
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.HistoryCourseBean
import com.galdetia.dracarys_android.ui.course.CoursePresenter
import com.galdetia.dracarys_android.ui.course.CourseViewContract
import com.galdetia.dracarys_android.ui.course.detail.CourseDetailActivity
import com.galdetia.dracarys_android.ui.video.VideoPlayerActivity
import kotlinx.android.synthetic.main.activity_watch_history.*

/**
 * 观看历史
 */
class WatchHistoryActivity :
    BasePActivity<CoursePresenter, CourseViewContract.ICourse>(),
    CourseViewContract.CourseHistoryView {

    override fun getLayoutID(): Int = R.layout.activity_watch_history

    lateinit var view_nav: NavigationStyleBar

    lateinit var adapter: WatchHistoryAdapter

    // The same list instance goes to the adapter constructor and to deleteHistory, so whatever ids
    // the adapter holds in it are the ones deleted.
    var idList = arrayListOf<Int>()

    override fun initView(savedInstanceState: Bundle?) {

        view_nav = findViewById(R.id.view_nav)
        view_nav.setTitle("观看历史")
        view_nav.setRightTxtBtn("编辑")

        adapter = WatchHistoryAdapter(idList)
        rv_course_history.layoutManager = LinearLayoutManager(this)
        rv_course_history.addItemDecoration(LinearItemDecoration(15f, 15f))
        rv_course_history.adapter = adapter

        presenter?.loadCourseHistory()
    }

    override fun bindListener() {

        view_nav.setRightTxtClickListener {

            // Panel visibility and the adapter's mode flip together here; getHistoryResult relies
            // on adapter.editable to know the panel is open.
            cl_delete.setViewVisibilityV_G(!cl_delete.isVisible)
            ck_all.isChecked = false
            adapter.notifyChangeEditable()

        }

        // The adapter reports whether everything is selected; only the box is updated, so this
        // does not feed back into notifyChangeAllChecked.
        adapter.setListener { selected ->

            ck_all.isChecked = selected
        }

        adapter.setItemClickListener { position, bean ->

            if(bean.course?.course_category == 2) {

                CourseDetailActivity.toCourseDetailActivity(this, bean.course!!.id!!, false)
            } else {

                if(bean.course?.video.isNullOrEmpty()) {
                    Toast.makeText(this, "视频地址不存在！", Toast.LENGTH_SHORT).show()
                    return@setItemClickListener
                }

                VideoPlayerActivity.toVideoPlayerActivity(
                    this,
                    bean.course?.video?:"",
                    bean.course?.title?:""
                )

            }
        }

        tv_delete.setOnClickListener {
            Logger.e("Test", idList.toString())
            presenter?.deleteHistory(idList)
        }

        fl_ck_all.setOnClickListener {
            // Flip first, then pass the new state, so the adapter receives the value the box now
            // shows.
            ck_all.isChecked = !ck_all.isChecked

            adapter.notifyChangeAllChecked(ck_all.isChecked)
        }
    }

    override fun getHistoryResult(list: ArrayList<HistoryCourseBean>) {

        view_empty.setViewVisibilityV_G(list.isEmpty())
        rv_course_history.setViewVisibilityV_G(list.isNotEmpty())
        // After a delete the list reloads: leave edit mode, which also drops the deleted ids.
        if (adapter.editable) {
            cl_delete.setViewVisibilityV_G(false)
            ck_all.isChecked = false
            adapter.notifyChangeEditable()
        }

        adapter.replaceAllData(list)
    }
}

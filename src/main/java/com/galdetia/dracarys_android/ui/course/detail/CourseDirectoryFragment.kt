/*
 * Shows a course's catalog as a vertical list and routes taps on its entries. The catalog comes
 * only from the arguments written by newInstance. initView builds the adapter from it, and
 * bindListener then attaches the tap handler, so initView has to run first with arguments present.
 * A tap on a playable entry records the view through the presenter and then opens the video
 * player.
 */
package com.galdetia.dracarys_android.ui.course.detail

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.Catalog
import com.galdetia.dracarys_android.ui.video.VideoPlayerActivity
import kotlinx.android.synthetic.main.fragment_course_directory.*

/**
 * 课程详情-目录
 */
class CourseDirectoryFragment :
    BasePFragment<CourseDetailPresenter, CourseDetailContract.IDetail>(),
    CourseDetailContract.IDetail {

    lateinit var adapter: CourseDirectoryAdapter

    override fun getLayoutId(): Int = R.layout.fragment_course_directory

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            val list = it.getParcelableArrayList<Catalog>(PARAM_LIST)
            adapter = CourseDirectoryAdapter().apply {
                setmData(list)
            }
            rv.layoutManager = LinearLayoutManager(requireContext())
            rv.adapter = adapter
        }
    }

    override fun bindListener() {
        // Items not yet open only show CourseOpenTipsDialog and never reach the player or the record
        // call.
        adapter?.setListener { bean, isPlay ->
            if (isPlay) {
                // An entry with a null or empty video stops here, before the record call, so
                // nothing is counted for it.
                if (bean.lesson_video.isNullOrEmpty()) {
                    Toast.makeText(requireContext(), "视频不存在!", Toast.LENGTH_SHORT).show()
                    return@setListener
                }
                presenter?.statisticCourseRecord(bean.id)

                // The video was checked non-empty above, so only the name can fall back; a null
                // lesson_name gives an untitled player.
                VideoPlayerActivity.toVideoPlayerActivity(
                    requireContext(),
                    bean.lesson_video ?: "",
                    bean.lesson_name ?: ""
                )
            } else {
                CourseOpenTipsDialog() {

                }.show(childFragmentManager, "")
            }
        }
    }

    companion object {

        private const val PARAM_LIST = "param_list"

        /**
         * Keeping the list in the arguments Bundle lets the framework hand it back when it
         * recreates the fragment.
         */
        fun newInstance(list: ArrayList<Catalog>) = CourseDirectoryFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(PARAM_LIST, list)
            }
        }
    }
}

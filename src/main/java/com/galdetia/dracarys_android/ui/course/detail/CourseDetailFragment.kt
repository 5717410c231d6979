/*
 * Shows a course's introduction as one image. newInstance stores the picture string in the
 * fragment arguments, and initView reads it back and passes it to ImageLoader for the iv_detail
 * view.
 */
package com.galdetia.dracarys_android.ui.course.detail

import android.os.Bundle
import android.widget.ImageView

import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.dracarys_android.R

/**
 *  desc: 课程简介 Fragment
 */
class CourseDetailFragment:BasePFragment<CourseDetailPresenter,CourseDetailContract.IDetail>() {
    companion object{
        private const val PARAM_DETAIL = "param_detail"
        fun newInstance(detail_pic:String):CourseDetailFragment{
            val fragment = CourseDetailFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_DETAIL, detail_pic)
            fragment.arguments = bundle
            return fragment
        }
    }



    override fun initView(inState: Bundle?) {
        arguments?.let {
            val detailPic = it.getString(PARAM_DETAIL)
            // This runs only when arguments exist, and view!! requires initView to be called after
            // the layout has been inflated.
            ImageLoader.setImageResource(detailPic, view!!.findViewById<ImageView>(R.id.iv_detail))
        }
    }

    override fun getLayoutId(): Int =R.layout.fragment_course_detail

}

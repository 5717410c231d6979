/*
 * Shows one course by id. initView reads the id from the intent and asks the presenter for
 * details. getCourseDetail fills the header, price, collection icon and buy button, and builds the
 * tabs only on its first call. Collecting and ordering go through the presenter with the same id.
 * A successful order reloads the details, which hides the buy button once is_buy comes back true.
 */
package com.galdetia.dracarys_android.ui.course.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.widget.toast.ToastUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CourseDetailBean
import com.galdetia.dracarys_android.ui.video.VideoPlayerActivity
import kotlinx.android.synthetic.main.activity_course_detail.*

/**
 * 课程详情: intro, directory and (unless opened from the watch history) other courses of its
 * category; collect and buy.
 */
class CourseDetailActivity : BasePActivity<CourseDetailPresenter, CourseDetailContract.IDetail>(),
    CourseDetailContract.DetailView {

    companion object {
        const val PARAM_ID = "param_id"
        const val PARAM_SHOW_OTHER = "param_show_other"

        /**
         * showOther defaults to true; passing false leaves out the third tab.
         */
        fun toCourseDetailActivity(context: Context, id: Int, showOther: Boolean = true) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra(PARAM_ID, id)
            intent.putExtra(PARAM_SHOW_OTHER, showOther)
            context.startActivity(intent)
        }
    }

    // Stays -1 until initView reads the extra. A missing extra also gives -1, and that value is
    // still sent to the presenter.
    var id = -1

    override fun getLayoutID(): Int = R.layout.activity_course_detail

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("课程详情")
        id = intent.getIntExtra(PARAM_ID, -1)
        presenter?.loadCourseDetail(id)
    }

    override fun bindListener() {
        iv_collection.setOnClickListener { presenter?.collectionCourse(id) }
        tv_buy.setOnClickListener { presenter?.orderCourse(id) }
    }

    override fun getCourseDetail(bean: CourseDetailBean) {
        ImageLoader.setImageResource(bean.head_pic, iv_course)
        tv_name.text = bean.title ?: ""
        // The discount price wins over the origin price. Example: discount "99" and origin "199"
        // shows ¥99; both null shows only ¥.
        tv_price.text = "¥${bean.discount_price ?: bean.origin_price ?: ""}"
        // Only an explicit true counts as collected; null shows the uncollected icon.
        iv_collection.setImageResource(if (bean.col == true) R.drawable.ic_quest_collection else R.drawable.ic_quest_uncollection)
        // Passes false only when is_buy is exactly true, so null counts as not bought.
        tv_buy.setViewVisibilityV_G(bean.is_buy != true)
        // A short course has no catalog: its cover plays its video, as the watch history does.
        if (!bean.video.isNullOrEmpty()) iv_course.setOnClickListener { VideoPlayerActivity.toVideoPlayerActivity(this, bean.video, bean.title ?: "") }
        // The tabs are made once; a reload after buying only refreshes the header.
        if (vp.adapter != null) return
        // The page order here must match the titles list below, index for index.
        val fragments = arrayListOf<Fragment>(
            CourseDetailFragment.newInstance(bean.detail_pic ?: ""),
            CourseDirectoryFragment.newInstance(bean.catalog ?: arrayListOf())
        )
        val titles = arrayListOf("简介", "目录")
        // Defaults to true, so only an explicit false extra drops the third tab.
        if (intent.getBooleanExtra(PARAM_SHOW_OTHER, true)) {
            // A null category is sent as 0.
            fragments.add(CourseOtherFragment.newInstance(bean.course_category ?: 0))
            titles.add("推荐")
        }
        // Uses supportFragmentManager because the pages belong to the activity.
        vp.adapter = CourseDetailFragmentAdapter(fragments, titles, supportFragmentManager)
        tabLayout.setViewPager(vp)
    }

    override fun collectionCourse(isCollection: Boolean) {
        // The icon follows the presenter's answer rather than flipping locally.
        ToastUtil.showBlack(this, if (isCollection) "收藏成功" else "取消收藏成功")
        iv_collection.setImageResource(if (isCollection) R.drawable.ic_quest_collection else R.drawable.ic_quest_uncollection)
    }

    override fun orderSuccess() {
        showMessage("下单成功")
        // Refetches so the header and buy button show the purchase. The tabs stay as they were
        // because the adapter is already set.
        presenter?.loadCourseDetail(id)
    }
}

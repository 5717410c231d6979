/*
 * Shows a question that has sub-questions: the parent's HTML goes into a WebView header, and each
 * child question becomes a page of a ViewPager2 inside a bottom drawer. The drawer is moved
 * between half the screen and a collapsed spot by a drag behavior or by tapping the handle.
 * lazzyLoad sizes the drawer once the layout is measured. Whenever the page settles or the
 * fragment resumes, the current child's reserved_field_index is sent to the activity-scoped
 * QuestViewModel, so other screens of that activity see the same progress. curItem links
 * selectTab, the page callback and onResume.
 */
package com.galdetia.dracarys_android.ui.test.detail

import android.animation.ValueAnimator
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.ui.test.detail.behavior.DrawerHandleBehavior
import kotlinx.android.synthetic.main.fragment_question.*

class TitleQuestFragment : BaseFragment() {
    var questData: QuestionData? = null
    private val mViewModel by activityViewModels<QuestViewModel>()
    companion object {
        var EXTRA_PARAM = "quest_data"
        // The data is stored in arguments under EXTRA_PARAM, which initView reads back, so it
        // survives the fragment being recreated.
        fun newInstance(questBean: QuestionData): TitleQuestFragment {
            val questFragment = TitleQuestFragment()
            questFragment.apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_PARAM, questBean)
                }
            }
            return questFragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tv_type.text = "多子题"
        // If the fragment was made without newInstance, this is null: the header loads an empty
        // string and the pager gets no pages.
        questData = arguments?.getParcelable(EXTRA_PARAM)
        // Fit images to the page width and escape '#' so loadData does not cut the content
        val content = questData?.question_content
            ?.replace("<img", "<img style=max-width:100%;height:auto")
            ?.replace("#", "%23")
        webview_quest_header.loadData(content ?: "", "text/html", "utf-8")

        // With no children the adapter reports zero items, and there is nothing to swipe.
        var questionChildren = questData?.question_children ?: ArrayList()

        val fragmentList: ArrayList<Fragment> = ArrayList()
        for (child in questionChildren) {
            fragmentList.add(NoTitleQuestFragment.newInstance(child))
        }

        val pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, lifecycle, fragmentList)
        // The callback is registered before the adapter is set.
        vp.registerOnPageChangeCallback(PageCallBack())
        vp.adapter = pagerAdapter

        val drawerHandleBehavior = DrawerHandleBehavior(requireContext(), null)
        // Drags handled by the behavior update isExplosion, so the next openMenu toggles from the
        // drawer's real state.
        drawerHandleBehavior.setListener {
            isExplosion = it
        }
        val layoutParams =
            (scroll_handle.layoutParams as CoordinatorLayout.LayoutParams)
        layoutParams.behavior = drawerHandleBehavior

        iv_handle.setOnClickListener {
            openMenu()
        }

        // Applies a page chosen with selectTab before the view existed; in that case selectTab
        // could only store curItem.
        vp?.currentItem = curItem
    }

    fun selectTab(position: Int) {
        // vp may still be null here, so curItem is also kept for initView to apply later.
        vp?.currentItem = position
        curItem = position
    }

    var curItem = 0

    override fun getLayoutId(): Int = R.layout.fragment_question

    var anim: ValueAnimator? = null

    var isExplosion = false
    fun openMenu() {
        isExplosion = !isExplosion
        if (isExplosion) {
            iv_arrow.setImageResource(R.drawable.ic_down_arrow)
        } else {
            drawer_content.scrollTo(0, 0)
            iv_arrow.setImageResource(R.drawable.ic_up_arrow)
        }

        val titleHeight = resources.getDimensionPixelSize(R.dimen.dp_50)
        val handleHeight = scroll_handle.measuredHeight
        val parentHeight = coordlayout.measuredHeight

        // Example: a parent of 1600px, a handle of 100px and a title of 150px give topY 800 and
        // downY 1600 - 100 - 150 = 1350.
        val halfHeight = parentHeight/2
        val topY = halfHeight
        val downY = parentHeight - handleHeight - titleHeight

        // The animation starts from the handle's current y, so a half-dragged drawer glides on
        // from where it is.
        anim = ValueAnimator.ofFloat(
            scroll_handle.y,
            (if (isExplosion) topY else downY).toFloat()
        )
        anim?.addUpdateListener {
            val value = it.animatedValue as Float
            scroll_handle.y = value
        }

        anim?.apply {
            // The duration is in milliseconds.
            duration = 240
            start()
        }

    }

    override fun onResume() {
        super.onResume()
        // getOrNull makes an out-of-range curItem or a missing child list skip the update rather
        // than throw.
        var index = questData?.question_children?.getOrNull(curItem)?.reserved_field_index
        if(index != null){
            mViewModel.changeCurentProgress(index)
        }
    }

    override fun lazzyLoad() {
        // sized once laid out (before that every measured height is 0), and after that layout pass:
        // a request made inside it, as in a swipe, is lost
        coordlayout?.doOnLayout { it.post {
        if (scroll_handle != null && coordlayout != null) {
            val handleHeight = scroll_handle.measuredHeight
            val parentHeight = coordlayout.measuredHeight
            // Example: with a 1600px parent and a 100px handle, the content gets 700px, so the
            // handle plus the content fill the lower half when the drawer is raised to y 800.
            val height = parentHeight / 2 - handleHeight
            val layoutParams = drawer_content.layoutParams

            layoutParams.height = height
            drawer_content.layoutParams = layoutParams

            // The bottom padding of half the parent keeps the end of the header clear of the half
            // that the raised drawer covers.
            ll_header.setPadding(
                DensityUtil.dp2px(15f), DensityUtil.dp2px(15f),
                DensityUtil.dp2px(15f), coordlayout.measuredHeight/2
            )
        }
        } }
    }

    // Returns the fragments built in initView and does not create new ones, so the page order
    // follows question_children.
    private class ScreenSlidePagerAdapter(
        var fg: FragmentManager,
        var life: Lifecycle,
        var list: ArrayList<Fragment>
    ) : FragmentStateAdapter(fg, life) {
        override fun getItemCount(): Int = list.size

        override fun createFragment(position: Int): Fragment = list[position]
    }

    inner class PageCallBack : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // Each page that settles starts with its drawer content scrolled to the top.
                drawer_content.scrollTo(0, 0)
                // curItem is updated only when the scroll settles, not while a swipe is in
                // progress.
                curItem = vp.currentItem
                val data = questData?.question_children?.get(curItem)
                if (data != null) {
                    mViewModel.changeCurentProgress(data.reserved_field_index!!)
                }
            }
        }
    }
}

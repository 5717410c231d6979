/*
 * Builds the home tab: a sized video card whose cover comes from a video URL, a banner, a news
 * list and a row of shortcut entries. initView sizes the card, loads the cover, shows the sprint
 * entry only for student logins, sets up the news adapter and then asks the presenter for news and
 * banners. The presenter replies through getNewsList and showBannerList. bindListener routes all
 * six shortcut views to onClick, which either starts another activity or switches a tab in the
 * host MainActivity.
 */
package com.galdetia.dracarys_android.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.commonlib.widget.banner.BannerBean
import com.galdetia.commonlib.widget.banner.BannerType
import com.galdetia.commonlib.widget.banner.ImageAdapter3
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.bean.NewsInfoBean
import com.galdetia.dracarys_android.ui.home.categrory.CategoryActivity
import com.galdetia.dracarys_android.ui.information.InformationDetailActivity
import com.galdetia.dracarys_android.ui.test.TestActivity
import com.galdetia.dracarys_android.ui.video.VideoPlayerActivity
import com.galdetia.dracarys_android.ui.volunteer_report.AspirationReportActivity
import com.galdetia.dracarys_android.ui.volunteer_report.detail.AspirationDetailActivity
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.ScaleInTransformer

class HomeFragment : BasePFragment<HomePresenter, HomeView>(), View.OnClickListener, HomeView {
    /**
     * Kept as a var with a fixed default; nothing in this class reassigns it, and the cover image
     * and the player both read it.
     */
    var videoUrl: String =
        "https://video-cdn.example/advertisement/%E9%A6%96%E9%A1%B5%E5%AE%A3%E4%BC%A0%E8%A7%86%E9%A2%91.mp4"

    /**
     * Assigned in initView before the presenter is asked for news; getNewsList uses it, so that
     * callback must not arrive before initView has run.
     */
    lateinit var adapter: HomeNewsAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<CardView>(R.id.fl_video).apply {
            val layoutParams = this.layoutParams
            // Card width is 92% of screen width and height a fixed fraction of screen height, each
            // truncated by toInt; on a 1080x2340 screen that gives 993 by 526 pixels.
            layoutParams.width = (ScreenUtil.getScreenWidth(requireContext()) * 0.92f).toInt()
            layoutParams.height = (ScreenUtil.getScreenHeight(requireContext()) * 0.22488755f).toInt()
            this.layoutParams = layoutParams
        }

        ImageLoader.setImageByVideo(
            videoUrl = videoUrl,
            iv_cover = requireView().findViewById<ImageView>(R.id.iv_cover),
            5
        )

        // Reads the saved login way; if nothing is stored, loginData is null, the comparison below
        // is false and the sprint entry stays hidden.
        val loginData =
            IoUtils.getInstance().getParcelable(IoUtils.KEY_LOGIN_WAY, LoginWayItemBean::class.java)
        requireView().findViewById<TextView>(R.id.tv_sprint).setViewVisibilityV_G(
            loginData?.loginType == LoginWayType.STUDENT
        )

        adapter = HomeNewsAdapter()
        // A news item with no new_id still opens the detail screen, with -1 as its id.
        adapter.setOnItemClickListener { v, item, position ->
            item.run {
                InformationDetailActivity.toInformationDetailActivity(
                    requireContext(),
                    new_id ?: -1
                )
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // Results come back through getNewsList and showBannerList; if getPresenter() returns
        // null, nothing is requested.
        getPresenter()?.getNewsCategory()
        getPresenter()?.loadBanner()

    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_volunteer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_sprint).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_course).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_category).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_all_info).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.fl_video).setOnClickListener(this)
    }


    /**
     * The label and the all-info link hide when the list is empty, but the title is set either way
     * and the adapter is handed the list even when it is empty.
     */
    override fun getNewsList(title: String, list: ArrayList<NewsInfoBean>) {
        requireView().findViewById<TextView>(R.id.tv_label_info).setViewVisibilityV_G(!list.isEmpty())
        requireView().findViewById<TextView>(R.id.tv_all_info).setViewVisibilityV_G(!list.isEmpty())
        requireView().findViewById<TextView>(R.id.tv_label_info).text = title

        adapter.replaceAllData(list)
    }

    override fun showBannerList(list: ArrayList<BannerBean>) {
        requireView().findViewById<Banner<BannerBean, ImageAdapter3>>(R.id.banner_test)
            .apply {

                // Each call installs a new ImageAdapter3 over the list and jumps to the first page
                // without animation.
                setAdapter(ImageAdapter3(list))
                setPageTransformer(ScaleInTransformer())
                setCurrentItem(0, false)
                // Registers this fragment as the lifecycle owner that the banner observes.
                addBannerLifecycleObserver(this@HomeFragment)
                setIndicator(CircleIndicator(requireContext()))
                // Banner taps dispatch on the item's type: the test and form types open their
                // activities, the third type opens an aspiration detail with fixed arguments, and
                // any other type is ignored.
                setOnBannerListener { data, position ->
                    when (data.type) {
                        BannerType.BANNER_TEST -> {
                            startActivity(Intent(requireContext(), TestActivity::class.java))
                        }
                        BannerType.BANNER_FORM -> {
                            startActivity(
                                Intent(
                                    requireContext(),
                                    AspirationReportActivity::class.java
                                )
                            )
                        }
                        BannerType.BANNER_ZHONG -> {
                            AspirationDetailActivity.toVolunteerDetailActivity(
                                requireContext(),
                                "钟老师",
                                2
                            )
                        }
                        else -> {

                        }
                    }

                }
            }
    }

    /**
     * Each branch looks up its view to read its id, so matching uses the same ids that
     * bindListener registered; unlisted ids do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            requireView().findViewById<TextView>(R.id.tv_volunteer).id -> {
                startActivity(Intent(requireContext(), AspirationReportActivity::class.java))
            }
            requireView().findViewById<TextView>(R.id.tv_sprint).id -> {
                startActivity(Intent(requireContext(), TestActivity::class.java))
            }
            // Course and all-info switch tabs in the host instead of starting activities; the cast
            // assumes the fragment sits in MainActivity and throws ClassCastException otherwise.
            requireView().findViewById<TextView>(R.id.tv_course).id -> {
                (requireActivity() as MainActivity).selectTab(R.id.courseFragment)
            }
            requireView().findViewById<TextView>(R.id.tv_category).id -> {
                startActivity(Intent(requireContext(), CategoryActivity::class.java))
            }
            requireView().findViewById<TextView>(R.id.tv_all_info).id -> {
                (requireActivity() as MainActivity).selectTab(R.id.infomationFragment)
            }
            // Opens the full player for the same URL whose frame was used as the card's cover.
            requireView().findViewById<CardView>(R.id.fl_video).id -> {
                VideoPlayerActivity.toVideoPlayerActivity(
                    requireContext(),
                    videoUrl
                )
            }
            else -> {

            }
        }
    }

}

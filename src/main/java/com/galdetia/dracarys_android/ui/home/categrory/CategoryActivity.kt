/*
 * Builds a category screen with two 4-column grids of tappable items and, for students only, a
 * banner. The items in the first grid depend on the login role read from IoUtils. Teacher items
 * arrive later, because initView asks CategoryPresenter for the bind status and the presenter
 * answers through hasBindAccount, which appends to the shared firstList and resubmits it. Each tap
 * is routed by CategoryType to a target activity; for the analysis item the target also depends on
 * the role.
 */
package com.galdetia.dracarys_android.ui.home.categrory

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.net.StudentInfoManager
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.widget.banner.ImageAdapter2
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CategoryItemBean
import com.galdetia.dracarys_android.bean.CategoryType
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.ui.analysis.AnalysisActivity
import com.galdetia.dracarys_android.ui.analysis.AnalysisActivity2
import com.galdetia.dracarys_android.ui.forum.ForumActivity
import com.galdetia.dracarys_android.ui.teach.analysis.TeachAnalysisActivity
import com.galdetia.dracarys_android.ui.teach.correct.TeachCorrectPaperActivity
import com.galdetia.dracarys_android.ui.test.TestActivity
import com.galdetia.dracarys_android.ui.test.detail.answer.GridSpaceItemDecoration
import com.galdetia.dracarys_android.ui.volunteer_report.AspirationReportActivity
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.ScaleInTransformer

class CategoryActivity : BasePActivity<CategoryPresenter, CategoryView>(), CategoryView {

    /**
     * Banner pages as drawable resource ids, handed to ImageAdapter2; with one entry the banner
     * shows a single page.
     */
    var images = mutableListOf(
            R.mipmap.banner_test)
    var prepareAdapter = CategoryItemAdapter()
    var otherAdapter = CategoryItemAdapter()
    /**
     * Shared between initView and hasBindAccount, so it must stay the same list object that the
     * late teacher items are appended to.
     */
    var firstList = ArrayList<CategoryItemBean>()

    override fun getLayoutID(): Int {
        return R.layout.activity_category
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("全部分类")
        // The stored login bean may be null; then loginType is null, the banner block is skipped
        // and the when below falls into else.
        val loginBean = IoUtils.getInstance().getParcelable(IoUtils.KEY_LOGIN_WAY, LoginWayItemBean::class.java)
        if (loginBean?.loginType == LoginWayType.STUDENT) {
            findViewById<Banner<Int, ImageAdapter2>>(R.id.banner_test).setViewVisibilityV_G(true)
            findViewById<Banner<Int, ImageAdapter2>>(R.id.banner_test).apply {
                //设置适配器
                setAdapter(ImageAdapter2(images))
                setPageTransformer(ScaleInTransformer())
                setCurrentItem(0, false)
                // Registers the banner as an observer of this activity's lifecycle, so the banner
                // follows that lifecycle.
                addBannerLifecycleObserver(this@CategoryActivity)
                indicator = CircleIndicator(this@CategoryActivity)
                // Tapping any banner page opens MainActivity on the test tab and closes this
                // screen.
                setOnBannerListener { data, position ->
                    val intent = Intent(this@CategoryActivity, MainActivity::class.java)
                    intent.putExtra(MainActivity.PARAM_PAGE_ID, R.id.testFragment)
                    startActivity(intent)
                    // Finishing here keeps this screen off the back stack, unlike the grid taps
                    // below, which leave it open.
                    finish()
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_sprint).addItemDecoration(GridSpaceItemDecoration(DensityUtil.dp2px(20F), DensityUtil.dp2px(20F)))
        findViewById<RecyclerView>(R.id.rv_sprint).layoutManager = GridLayoutManager(this, 4)
        // Course comes first for every role, including a missing one. Resulting lists: student
        // gives course, sprint, analysis; parent gives course, analysis; teacher gives course only
        // until binding is confirmed.
        firstList.add(CategoryItemBean("课程", R.mipmap.ic_course, CategoryType.TYPE_COURSE))
        when (loginBean?.loginType) {
            LoginWayType.STUDENT -> {
                firstList.add(CategoryItemBean("冲刺备考", R.mipmap.ic_sprint, CategoryType.TYPE_SPRINT))
                firstList.add(CategoryItemBean("分析", R.mipmap.ic_analysize, CategoryType.TYPE_ANALYSIS))
            }
            LoginWayType.PARENT -> {
                firstList.add(CategoryItemBean("分析", R.mipmap.ic_analysize, CategoryType.TYPE_ANALYSIS))
            }
            LoginWayType.TEACHER -> {
                // Teacher items depend on the bind status, added in hasBindAccount
                presenter?.queryBindStatus()
            }
            else -> {
            }
        }

        findViewById<RecyclerView>(R.id.rv_sprint).adapter = prepareAdapter
        // The adapter gets the current contents now; hasBindAccount submits the grown list again
        // later.
        prepareAdapter.replaceAllData(firstList)

        findViewById<RecyclerView>(R.id.rv_other).addItemDecoration(GridSpaceItemDecoration(DensityUtil.dp2px(20F), DensityUtil.dp2px(20F)))
        findViewById<RecyclerView>(R.id.rv_other).layoutManager = GridLayoutManager(this, 4)
        val data = ArrayList<CategoryItemBean>()
        // The second grid is the same for every role.
        data.add(CategoryItemBean("志愿填报", R.mipmap.ic_volunteer, CategoryType.TYPE_VOLUNTARY))
        data.add(CategoryItemBean("论坛", R.mipmap.ic_forum, CategoryType.TYPE_FORUM))
        findViewById<RecyclerView>(R.id.rv_other).adapter = otherAdapter
        otherAdapter.replaceAllData(data)
    }

    override fun bindListener() {
        prepareAdapter.setOnItemClickListener { adapter, data, position ->
            when (data.type) {
                CategoryType.TYPE_SPRINT -> {
                    val intent = Intent(this@CategoryActivity, TestActivity::class.java)
                    startActivity(intent)
                }
                CategoryType.TYPE_ANALYSIS -> {
                    // The role is read again at tap time rather than captured from initView.
                    val loginBean = IoUtils.getInstance().getParcelable(IoUtils.KEY_LOGIN_WAY, LoginWayItemBean::class.java)
                    when (loginBean?.loginType) {
                        LoginWayType.STUDENT -> {
                            val intent1 = Intent(this@CategoryActivity, AnalysisActivity::class.java)
                            startActivity(intent1)
                        }
                        LoginWayType.PARENT -> {
                            val child = StudentInfoManager.getInstance().currentStudentInfo
                            // A parent with no current student gets a toast, and the early return
                            // skips navigation.
                            if (child == null) {
                                ToastUtils.show("绑定学生后，才可查看分析报告")
                                return@setOnItemClickListener
                            }
                            val intent1 = Intent(this@CategoryActivity, AnalysisActivity2::class.java)
                            startActivity(intent1)
                        }
                        LoginWayType.TEACHER -> {
                            val intent1 = Intent(this@CategoryActivity, TeachAnalysisActivity::class.java)
                            startActivity(intent1)
                        }
                        else -> {
                            // Fallback for a missing or unrecognised role.
                            ToastUtils.show("暂无分析数据")
                        }
                    }

                }
                CategoryType.TYPE_COURSE -> {
                    val intent = Intent(this@CategoryActivity, MainActivity::class.java)
                    // Course reuses MainActivity, opened on its course tab.
                    intent.putExtra(MainActivity.PARAM_PAGE_ID, R.id.courseFragment)
                    startActivity(intent)
                }
                CategoryType.TYPE_CORRECT -> {
                    val intent = Intent(this@CategoryActivity, TeachCorrectPaperActivity::class.java)
                    startActivity(intent)
                }
                else -> {}
            }
        }
        otherAdapter.setOnItemClickListener { adapter, data, position ->
            when (data.type) {
                CategoryType.TYPE_VOLUNTARY -> {
                    val intent = Intent(this@CategoryActivity, AspirationReportActivity::class.java)
                    startActivity(intent)
                }
                CategoryType.TYPE_FORUM -> {
                    val intent2 = Intent(this@CategoryActivity, ForumActivity::class.java)
                    startActivity(intent2)
                }
                else -> {}
            }
        }
    }

    /**
     * Called by CategoryPresenter after queryBindStatus. For true, each call appends correct then
     * analysis, giving the teacher course, correct, analysis. For false, nothing changes.
     */
    override fun hasBindAccount(hasBind: Boolean) {
        if (hasBind) {
            firstList.add(CategoryItemBean("批改", R.mipmap.ic_correct, CategoryType.TYPE_CORRECT))
            firstList.add(CategoryItemBean("分析", R.mipmap.ic_analysize, CategoryType.TYPE_ANALYSIS))
            prepareAdapter.replaceAllData(firstList)

        }
    }

}

/*
 * Shows a paper's questions as swipeable fragment pages in a ViewPager2, in one of five modes
 * chosen by the PARAM_TYPE extra. initView picks the mode and builds the adapter over
 * fragmentList, with a leading StartFragment only in TYPE_DO. loadData then either asks
 * QuestViewModel to fetch by PARAM_ID or hands it a QuestionData parcel. The LiveData observers
 * set up in bindListener rebuild the pages, drive the progress bar, collection icon and error
 * toasts. Both page-settle events and answer-card results map between pager positions and
 * question_data indices, with a shift of one in TYPE_DO.
 */
package com.galdetia.dracarys_android.ui.test.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.ui.test.detail.answer.AnswerCardActivity

class QuestActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the same fragmentList reference that the activity later mutates in place.
     */
    var pagerAdapter: ScreenSlidePagerAdapter? = null
    /**
     * Backing list for the pager, shared with pagerAdapter; any change needs notifyDataSetChanged
     * to reach the view.
     */
    var fragmentList: ArrayList<Fragment> = arrayListOf()
    /**
     * Stays -1 until initView reads the launch extra; every branch below compares against it.
     */
    var type = -1

    override fun getLayoutID(): Int {
        return R.layout.activity_quest
    }

    /**
     * Created in initView; bindListener only registers its observers if VM is already set when it
     * runs.
     */
    var VM: QuestViewModel? = null

    override fun initView(savedInstanceState: Bundle?) {
        // With no PARAM_TYPE extra the screen opens in TYPE_DO.
        type = intent.getIntExtra(PARAM_TYPE, TYPE_DO)
        VM = ViewModelProvider(this).get(QuestViewModel::class.java)
        VM?.type = type
        fragmentList = arrayListOf()
        if (type == TYPE_DO) {
            fragmentList?.add(StartFragment())
        }
        pagerAdapter = ScreenSlidePagerAdapter(this, fragmentList)
        findViewById<ViewPager2>(R.id.vp).adapter = pagerAdapter
        // In TYPE_DO the progress row starts hidden and is shown later by PageCallBack once the
        // start page is left.
        setViewVisibilityV_G(findViewById<LinearLayout>(R.id.ll_progress), type == TYPE_CONTINUE_DO || type == TYPE_ANSWER_ANALYSIZE)
        setViewVisibilityV_G(findViewById<TextView>(R.id.tv_clock), type == TYPE_DO)
        // The answer-card icon stays hidden only in TYPE_RE_DO and TYPE_QUERY_ANALYSIZE.
        setViewVisibilityV_G(
            findViewById<ImageView>(R.id.iv_anwser),
            type == TYPE_DO || type == TYPE_CONTINUE_DO || type == TYPE_ANSWER_ANALYSIZE
        )
        loadData()
    }

    /**
     * Id-based modes load asynchronously and get their pages from the questInfo observer.
     * Parcel-based modes pass the parcel to the VM and add its single page directly. A missing
     * PARAM_ID reaches the VM as -1.
     */
    fun loadData() {
        if (type == TYPE_DO) {
            val id = intent.getIntExtra(PARAM_ID, -1)
            VM?.getPaperDetail(id, lifecycle)
        } else if (type == TYPE_CONTINUE_DO) {
            val id = intent.getIntExtra(PARAM_ID, -1)
            VM?.getPaperDetail(id, lifecycle)
            setViewVisibilityV_G(findViewById<ImageView>(R.id.iv_collection), true)
        } else if (type == TYPE_RE_DO) {
            var data: QuestionData? = intent.getParcelableExtra(PARAM_QUESTDATA)
            VM?.loadQuestData(data!!)
            // No StartFragment exists in these modes, so this page sits at index 0.
            data?.let { NoTitleQuestFragment.newInstance(data) }?.let { fragmentList.add(it) }
            setViewVisibilityV_G(findViewById<ImageView>(R.id.iv_collection), true)
        } else if (type == TYPE_QUERY_ANALYSIZE) {
            var data: QuestionData? = intent.getParcelableExtra(PARAM_QUESTDATA)
            VM?.loadQuestData(data!!)
            data?.let { NoTitleQuestFragment.newInstance(data) }?.let { fragmentList.add(it) }
            // Query analysis is the only mode that hides the collection icon.
            setViewVisibilityV_G(findViewById<ImageView>(R.id.iv_collection), false)
        } else if (type == TYPE_ANSWER_ANALYSIZE) {
            val id = intent.getIntExtra(PARAM_ID, -1)
            VM?.queryQuestAnalyzi(id, lifecycle)
            setViewVisibilityV_G(findViewById<ImageView>(R.id.iv_collection), true)
        }
    }

    var countTimer: CountDownTimer? = null
    /**
     * Counts down from the given minutes in one-second ticks, writing HH:MM:SS into tv_clock.
     * Example: 90 minutes gives 5,400,000 ms. A tick at 5,399,000 ms gives hour 1, minute 29
     * (1,799,000 / 60,000) and second 59, so the text reads "01:29:59".
     */
    fun openCountTimer(minute: Int) {
        countTimer = object : CountDownTimer((minute * 60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var hour = millisUntilFinished / (1000 * 60 * 60L)
                var minute = (millisUntilFinished - hour * 60 * 60 * 1000) / (1000 * 60L)
                var second = (millisUntilFinished - hour * 60 * 60 * 1000L - minute * 60 * 1000L) / (1000L)
                // Each part below 10 gets a leading zero so the clock keeps two digits per field.
                var timestr = if (hour >= 10L) hour.toString() else "0$hour"
                timestr = if (minute >= 10L) "$timestr:$minute" else "$timestr:0$minute"
                timestr = if (second >= 10L) "$timestr:$second" else "$timestr:0$second"

                findViewById<TextView>(R.id.tv_clock).text =
                    timestr
            }

            // Also invoked directly from onDestroy, so the clock shows zeros after teardown too.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_clock).text =
                    "00:00:00"
            }

        }
        countTimer?.start()
    }
    /**
     * The activity itself handles clicks for the close, clock, answer-card and collection views;
     * page movement goes to PageCallBack.
     */
    override fun bindListener() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this@QuestActivity)
        findViewById<TextView>(R.id.tv_clock).setOnClickListener(this@QuestActivity)
        findViewById<ImageView>(R.id.iv_anwser).setOnClickListener(this@QuestActivity)
        findViewById<ImageView>(R.id.iv_collection).setOnClickListener(this@QuestActivity)
        findViewById<ViewPager2>(R.id.vp).registerOnPageChangeCallback(PageCallBack())
        // Each emission replaces the question pages after any start page. In TYPE_DO it also starts
        // a new countdown, with a null duration becoming 0. Questions without children get a
        // single page; those with children get a tabbed page.
        VM?.questInfo?.observe(this, Observer {
            if (type == TYPE_DO) {
                openCountTimer(it.paper_duration ?: 0)
            }
            // subList returns a view, so clear() removes that range from fragmentList itself; in
            // TYPE_DO index 0, the start page, survives.
            fragmentList?.subList(if (type == TYPE_DO) 1 else 0, fragmentList.size)?.clear()
            it.question_data!!.forEach { data ->
                if (data.question_children == null || data.question_children?.isEmpty() == true) {
                    fragmentList?.add(NoTitleQuestFragment.newInstance(data))
                } else {
                    fragmentList?.add(TitleQuestFragment.newInstance(data))
                }
            }
            // Needed because the adapter reads the same list that was just edited.
            pagerAdapter?.notifyDataSetChanged()

        })

        // The emitted map carries a numeric value and a display text under QuestViewModel keys; a
        // null or empty map leaves the views unchanged.
        VM?.maxProgress?.observe(this, Observer {
            if (it != null && !it.isEmpty()) {
                findViewById<ProgressBar>(R.id.progressBar).max = (it.get(
                    QuestViewModel.KEY_MAX_PROGRESS_VALUE
                ) as Int)
                findViewById<TextView>(R.id.tv_progress_max).text = it.get(
                    QuestViewModel.KEY_MAX_PROGRESS_DESC
                )!!.toString()
            }

        })

        // Besides moving the bar, each progress change pushes the current question's collection
        // state back through changeCollectState, so the icon follows the question shown.
        VM?.currentProgress?.observe(this, Observer {
            if (it != null && !it.isEmpty()) {
                findViewById<ProgressBar>(R.id.progressBar).progress =
                    (it.get(QuestViewModel.KEY_CUR_PROGRESS_VALUE) as Int)
                findViewById<TextView>(R.id.tv_progress_current).text =
                    it.get(QuestViewModel.KEY_CUR_PROGRESS_DESC)!!.toString()
                VM?.changeCollectState(VM?.getCollectionState()!!)
            }

        })

        VM?.error?.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        // A null state is ignored; true shows the collected drawable, false the uncollected one.
        VM?.collectState?.observe(this, Observer {
            it?.let {
                findViewById<ImageView>(R.id.iv_collection).setImageResource(
                    if (it) R.drawable.ic_quest_collection else R.drawable.ic_quest_uncollection
                )
            }

        })
    }

    /**
     * onPageSelected and onPageScrolled only log; the real work runs when scrolling settles.
     */
    inner class PageCallBack : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Logger.e("Test","onPageSelected......position...."+position)

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            Logger.e("Test","onPageScrolled......position...."+position+"    positionOffset....."+positionOffset+"   positionOffsetPixels.....$positionOffsetPixels")
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            Logger.e("Test","onPageScrollStateChanged.......position...."+state)
            // Reads currentItem at idle rather than the positions seen mid-scroll, so only the
            // page the pager rests on updates progress.
            if(state == ViewPager2.SCROLL_STATE_IDLE){
                var position: Int =findViewById<ViewPager2>(R.id.vp).currentItem
                var isQuestPage = true
                if(type == TYPE_DO){
                    // the start page comes first, so questions are shifted by one
                    val progress = position - 1
                    // Position 0 is the start page; there the progress row and collection icon are
                    // hidden and progress is not touched.
                    isQuestPage = position > 0
                    setViewVisibilityV_G(
                        findViewById<LinearLayout>(R.id.ll_progress),
                        position > 0
                    )
                    setViewVisibilityV_G(
                        findViewById<ImageView>(R.id.iv_collection),
                        position > 0
                    )
                    if(isQuestPage) {
                        // Example: pager position 3 reads question_data[2].
                        var data = VM?.questInfo?.value?.question_data?.get(progress)
                        // Only questions without children report progress here; questions with
                        // children are left alone by this callback.
                        if(data?.question_children == null || data?.question_children?.isEmpty() == true) {
                            var index = VM?.questInfo?.value?.question_data?.get(progress)?.reserved_field_index
                            index?.let {
                                // The question's reserved_field_index is what the VM takes as the
                                // new progress value.
                                VM?.changeCurentProgress(it)
                            }
                        }
                    }
                    // Returning keeps the unshifted branch below from running a second time with
                    // the raw position.
                    return
                }


                // Outside TYPE_DO isQuestPage stays true, so the pager position is used directly as
                // the question_data index.
                if(isQuestPage){
                    var data = VM?.questInfo?.value?.question_data?.get(position)
                    if(data?.question_children == null || data?.question_children?.isEmpty() == true) {
                        var index = VM?.questInfo?.value?.question_data?.get(position)?.reserved_field_index
                        index?.let {
                            VM?.changeCurentProgress(it)
                        }
                    }
                }
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                finish()
            }
            // Tapping the clock does nothing.
            R.id.tv_clock -> {

            }
            R.id.iv_anwser -> {
                // The card opens only once answerList exists. The last flag is true in every mode
                // except answer analysis. Its result returns through onActivityResult under
                // REQUEST_CODE_ANSWERCARD.
                if (VM != null && VM?.answerList != null) {
                    AnswerCardActivity.toAnswerCardActivity(
                        this@QuestActivity,
                        VM?.answerList as ArrayList<QuestionData>,
                        VM?.questInfo?.value!!.user_paper_id!!,
                        VM?.userAnswerImgs,
                        VM?.questInfo?.value?.is_choose,
                        type != TYPE_ANSWER_ANALYSIZE,
                        REQUEST_CODE_ANSWERCARD
                    )
                }
            }
            R.id.iv_collection -> {
                // getCurProgressValue is one-based, hence the minus one: progress 5 collects
                // answerList[4].
                VM?.apply {
                    this.collectQuestion(
                        this.answerList!![(getCurProgressValue()) - 1].question_id!!, lifecycle
                    )
                }

            }


        }
    }

    /**
     * Returns the prebuilt fragments from list instead of creating new ones, and the item count
     * tracks the list size.
     */
    inner class ScreenSlidePagerAdapter(fa: FragmentActivity, var list: ArrayList<Fragment>) :
        FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = list.size
        override fun createFragment(position: Int): Fragment = list[position]
    }

    /**
     * The TYPE_ values are what PARAM_TYPE carries; PARAM_ID and PARAM_QUESTDATA select the
     * id-based or parcel-based load.
     */
    companion object {
        val REQUEST_CODE_ANSWERCARD = 0x00010200
        var TYPE_DO: Int = 0
        var TYPE_CONTINUE_DO: Int = 1
        var TYPE_RE_DO: Int = 2
        var TYPE_ANSWER_ANALYSIZE: Int = 3
        var TYPE_QUERY_ANALYSIZE: Int = 4
        var PARAM_TYPE: String = "param_type"
        var PARAM_ID: String = "param_id"
        var PARAM_QUESTDATA: String = "param_questdata"
        /**
         * Id-based launch for the fetching modes; no result is expected.
         */
        fun toQuestActivity(context: Context, id: Int, type: Int) {
            val intent = Intent(context, QuestActivity::class.java)
            intent.putExtra(PARAM_ID, id)
            intent.putExtra(PARAM_TYPE, type)
            context.startActivity(intent)
        }

        /**
         * Parcel-based launch; the caller gets a result under its own requestCode.
         */
        fun toQuestActivity(context: Activity, requestCode: Int, questData: QuestionData, type: Int) {
            val intent = Intent(context, QuestActivity::class.java)
            intent.putExtra(PARAM_QUESTDATA, questData)
            intent.putExtra(PARAM_TYPE, type)
            context.startActivityForResult(intent, requestCode)
        }

    }

    /**
     * Cancels the ticks, then calls onFinish by hand to reset the clock text before dropping the
     * reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        countTimer?.cancel()
        countTimer?.onFinish()
        countTimer = null
    }

    /**
     * Stores the card's images, then finds the question whose reserved_field_index equals
     * answer_index. A top-level match is checked first, then a match among its children. The pager
     * jumps to that question's page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ANSWERCARD && resultCode == Activity.RESULT_OK) {
            val index = data?.getIntExtra("answer_index",-1)
            val imgListstr = data?.getStringArrayListExtra("imgList")
            // A missing image list becomes an empty list rather than null.
            VM?.userAnswerImgs = imgListstr ?: arrayListOf()
            VM?.questInfo?.value?.question_data?.let {
                var dataIndex = 0
                it.forEach {
                    // the start page shifts question pages by one when doing a paper
                    val page = if (type == TYPE_DO) dataIndex + 1 else dataIndex
                    dataIndex += 1
                    if(it.reserved_field_index == index){
                        findViewById<ViewPager2>(R.id.vp).currentItem = page
                        // A top-level match that has children opens its first tab.
                        if(it.question_children?.isNotEmpty() == true){
                            (fragmentList[page] as TitleQuestFragment).selectTab(0)
                        }
                        // This return leaves onActivityResult entirely, so only the first match
                        // moves the pager.
                        return
                    }else{
                        // tabIndex is the child's position. Example: the third child of
                        // question_data[1] in TYPE_DO selects page 2, tab 2.
                        it.question_children?.let {
                            var tabIndex = 0
                            it.forEach {
                                if(it.reserved_field_index == index){
                                    findViewById<ViewPager2>(R.id.vp).currentItem = page
                                    (fragmentList[page] as TitleQuestFragment).selectTab(tabIndex)
                                    // If nothing matches, the pager stays where it was.
                                    return
                                }
                                tabIndex+=1
                            }
                        }
                    }
                }
            }
        }
    }

}

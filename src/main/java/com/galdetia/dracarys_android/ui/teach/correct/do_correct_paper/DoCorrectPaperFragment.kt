/*
 * Shows one question of a paper being graded (its text, reference answer, explanation and the
 * student's answer images) and lets the grader set a score and a comment, then submit through the
 * presenter. The inputs come from the arguments bundle built by newInstance, plus a callback held
 * in a field. initView reads them and fills the views, and bindListener wires the buttons and text
 * fields. The score and comment fields write straight back into the shared paperDetail bean, so
 * the object later passed to the presenter carries the latest edits. The presenter reports success
 * through submitCorrectPaperSuccess, which either closes the activity or pages the host ViewPager2
 * forward.
 */
package com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean
import com.galdetia.dracarys_android.ui.test.detail.answer.GridSpaceItemDecoration
import com.galdetia.dracarys_android.ui.test.detail.answer.ImgAdapter
import kotlinx.android.synthetic.main.fragment_do_correct_paper.*

/**
 * 批改详情/开始批改 Fragment
 */
class DoCorrectPaperFragment : BasePFragment<DoCorrectPaperPresenter, DoCorrectPaperContract.IDoCorrectPaper>(),
    DoCorrectPaperContract.DoCorrectPaperChildView {

    companion object {

        /**
         * These are the bundle keys and the two status values. Only STATUS_EDIT is compared in
         * this class, so any other status, such as STATUS_QUERY, gives the read-only layout.
         */
        val PARAM_STATUS = "param_status"
        val PARAM_SINGLEQUEST = "param_singlequest"
        val PARAM_PAPER_DETAIL = "param_paper_detail"
        val PARAM_OTHER_ANSWER = "param_other_answer" //如果有多个小题/多个答案
        val STATUS_EDIT = "satus_edit"
        val STATUS_QUERY = "satus_query"


        /**
         * Puts the plain values into the arguments bundle, while the callback goes into the
         * parentListener field, since a function type is not put in the Bundle.
         */
        fun newInstance(
            status:String,
            isSingleQuest:Boolean,
            other_answer:ArrayList<String>,
            bean: TeachCorrectPaperDetailBean,
            listener: () -> Unit
        ): DoCorrectPaperFragment {
            var mFragment = DoCorrectPaperFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_STATUS,status)
            bundle.putStringArrayList(PARAM_OTHER_ANSWER,other_answer)
            bundle.putBoolean(PARAM_SINGLEQUEST,isSingleQuest)
            bundle.putParcelable(PARAM_PAPER_DETAIL,bean)
            mFragment.arguments = bundle
            // The main submit button invokes this callback when the fragment is not in
            // single-question mode.
            mFragment.parentListener = listener
            return mFragment
        }
    }

    //是不是单答案
    var isSingleQuest: Boolean? = false

    var paperDetail:TeachCorrectPaperDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_do_correct_paper
    }


    // Reads the arguments, then fills the views. The three HTML fields get an inline img style so
    // images fit the width. Each "#" is encoded as %23 because loadData treats the text as a URL,
    // where "#" would start a fragment. Backslashes are removed.
    override fun initView(savedInstanceState: Bundle?) {
        val status = arguments?.getString(PARAM_STATUS)
        isSingleQuest = arguments?.getBoolean(PARAM_SINGLEQUEST, false)
        paperDetail = arguments?.getParcelable(PARAM_PAPER_DETAIL)
        // A missing list falls back to an empty one, so the image grid simply shows nothing.
        val answers = arguments?.getStringArrayList(PARAM_OTHER_ANSWER) ?: ArrayList<String>()

        //界面展示
        //设置是否可编辑
        scroll_opration.setViewVisibilityV_G(TextUtils.equals(status,STATUS_EDIT))

        //按钮
        tv_submit_single_quest.setViewVisibilityV_G(!isSingleQuest!!)
        // In single-question mode the per-question, ignore and recorrect buttons all hide, leaving
        // only the main submit button.
        tv_ignore.setViewVisibilityV_G(!isSingleQuest!!)
        tv_submit_recorrect.setViewVisibilityV_G(!isSingleQuest!!)
        //最右边最大的 提交这个小题 提交整个试卷
        tv_submit_all_quest.text = if(isSingleQuest!!) "提交" else "提交整个试卷"

        //题 第x小题
        tv_quest_no.text = paperDetail?.question_id ?: ""
        //分值
        tv_quest_score.text = paperDetail?.question_score ?: ""
        //题目
        wv_quest_content.loadData(paperDetail?.question_content?.replace("<img", "<img style=max-width:100%;height:auto")?.replace("#", "%23")?.replace("\\","") ?: "","text/html","utf-8")
        //正确答案
        wv_quest_answer.loadData(paperDetail?.question_answer?.replace("<img", "<img style=max-width:100%;height:auto")?.replace("#", "%23")?.replace("\\","") ?: "","text/html","utf-8")
        //解析
        wv_quest_analysis.loadData(paperDetail?.question_explain?.replace("<img", "<img style=max-width:100%;height:auto")?.replace("#", "%23")?.replace("\\","") ?: "","text/html","utf-8")
        //其他答案
        rv_img_answer.run {
            val mImgAdapter = ImgAdapter()
            mImgAdapter.setmData(answers)
            adapter = mImgAdapter
            layoutManager = GridLayoutManager(requireContext(), 3)
            // Lays the images out in a three-column grid, with the spacing given in dp and
            // converted to pixels.
            addItemDecoration(GridSpaceItemDecoration(DensityUtil.dp2px(20f), DensityUtil.dp2px(15f)))
        }
        //分值 最大值是paperDetail!!.question_score
        et_score.setText(paperDetail?.user_score ?: "0")
        //评语
        et_comment.setText(paperDetail?.comment_to_user ?: "")
        //是否有问题


        if(isSingleQuest != true && TextUtils.equals(status,STATUS_EDIT)){
            // Only a multi-question paper in edit status applies the ignored flag. An is_ignored
            // value of "1" leaves only the recorrect button visible.
            isIgnoreQuest(TextUtils.equals(paperDetail?.is_ignored,"1"))
        }

    }


    override fun bindListener() {
        //提交该小题 或者 提交错误的 或者 忽略错误
        tv_submit_all_quest.setOnClickListener {
            // Single mode submits this question; otherwise the parent callback handles the whole
            // paper.
            if (isSingleQuest == true){
                submitCorrect("single")
            }else{
                parentListener.invoke()
            }
        }
        // The string picks the kind of submit passed to the presenter: "single", "ignore", or ""
        // for recorrect.
        tv_submit_single_quest.setOnClickListener { submitCorrect("single") }
        tv_ignore.setOnClickListener { submitCorrect("ignore") }
        tv_submit_recorrect.setOnClickListener { submitCorrect("") }

        //分数加减
        iv_slice.run {
            setOnClickListener {
                judgeScore(false)
            }
        }
        iv_add.run {
            setOnClickListener {
                judgeScore(true)
            }
        }
        //分值编辑限制
        et_score.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val content = s.toString()
                    // Caps the entry at question_score, which counts as 0 when blank. Example:
                    // with a maximum of "10", typing "12" resets the text to "10.0". That setText
                    // runs this watcher again, which now sees 10.0 ≤ 10 and stores "10.0". An
                    // empty entry or "." becomes "0" and is stored as "0.0".
                    var score = if(paperDetail?.question_score.isNullOrEmpty()) 0f else paperDetail?.question_score!!.toFloat()
                    var userScore = 0f
                    if(content.isNotEmpty() && content != "."){
                        userScore = content.toFloat()
                    }

                    if(userScore > score){
                        et_score.setText(score.toString())
                    }else{
                        if(content.isEmpty() || content == "."){
                            et_score.setText("0")
                        }
                        score = userScore
                    }
                    // Stores whatever score now holds: the cap when it was exceeded, otherwise the
                    // typed value.
                    paperDetail?.user_score = score.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }

            })
        }
        //评语编辑
        et_comment.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val content = s.toString()
                    // Keeps the bean's comment in step with every edit.
                    paperDetail?.comment_to_user = content
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }

    }


    lateinit var parentListener: () -> Unit

    //提交这个小题
    fun submitCorrect(submit:String) {
        // Without a user_paper_id nothing is sent, and a toast tells the grader.
        if (paperDetail?.user_paper_id == null){
            ToastUtils.show("user_paper_id不能为空！")
            return
        }
        getPresenter()?.submitPaperCorrect(submit,paperDetail?.user_paper_id!!,paperDetail)
    }

    fun judgeScore(isAdd: Boolean){
        // Steps by one point from the stored user_score, clamped to the range 0 to question_score.
        // Example: "9.5" out of "10" plus one gives 10.5, clamped to 10.0, and "0.5" minus one
        // gives 0.0. The setText then runs the score watcher, which writes the value back to the
        // bean.
        var score = if(paperDetail?.user_score.isNullOrEmpty()) 0f else paperDetail?.user_score!!.toFloat()
        var maxScore = if(paperDetail?.question_score.isNullOrEmpty()) 0f else paperDetail?.question_score!!.toFloat()

        score = if(isAdd) score + 1 else score - 1
        score = if(score > maxScore) maxScore else if(score < 0f) 0f else score
        et_score.setText(score.toString())
    }

    override fun submitCorrectPaperSuccess(submit: String) {
        // The activity closes only after a "single" submit in single-question mode. In
        // multi-question mode it moves on to the next question.
        if(submit == "single" && isSingleQuest == true){
            requireActivity().finish()
        } else if (submit == "single") {
            // Moves the host activity's ViewPager2 (id vp) on by one page. Submits of kind
            // "ignore" or "" change neither the page nor the activity.
            requireActivity().findViewById<ViewPager2>(R.id.vp).run { currentItem += 1 }
        }
    }

    //修改“有问题”内容和按钮
    override fun isIgnoreQuest(ignore: Boolean) {
        // When ignore is true, the submit and ignore buttons hide and the recorrect button shows;
        // when it is false, the reverse happens.
        tv_submit_single_quest.setViewVisibilityV_G(!ignore)
        tv_ignore.setViewVisibilityV_G(!ignore)
        tv_submit_recorrect.setViewVisibilityV_G(ignore)
    }

}

/*
 * Shows one choice-style question without its title area. initView reads a QuestionData from the
 * fragment arguments and fills in the type label, the score and the HTML question text. For topics
 * 1–4 it builds options A–D, and for topic 9 options A–G, each checked from user_answer. It then
 * shows or hides the answer and explanation depending on viewModel.type. A click on an option
 * edits questData.user_answer in place, hands it to the activity-scoped QuestViewModel through
 * changeAnswer, and redraws the list.
 */
package com.galdetia.dracarys_android.ui.test.detail

import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.bean.SelectQuestionBean

/**
 * 代表一个无标题题目。（选择题）。不包括选择题标题区域
 *
 */
class NoTitleQuestFragment : BaseFragment() {

    companion object {
        /**
         * Key that newInstance writes and initView reads; because it is a var, changing it between
         * the two calls would leave initView finding no question.
         */
        var EXTRA_PARAM_CHILD =
            "quest_data_child"

        /**
         * Passes the question as a Parcelable argument, so it is restored together with the
         * fragment's arguments when the fragment is recreated.
         */
        fun newInstance(questBean: QuestionData) =
            NoTitleQuestFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_PARAM_CHILD, questBean)
                }
            }
    }

    /**
     * Shared by every fragment of the same activity; type selects the mode and changeAnswer
     * receives each edited question.
     */
    private val viewModel: QuestViewModel by activityViewModels()

    /**
     * Null until initView reads the arguments. If it stays null, initView returns early and
     * updateRv never runs.
     */
    var questData: QuestionData? = null
    /**
     * Option rows rebuilt by initView and toggled by the click handler, then redrawn with
     * notifyDataSetChanged.
     */
    var itemList = arrayListOf<SelectQuestionBean>()//数据源

    override fun getLayoutId() = R.layout.fragment_select_questions
    override fun initView(savedInstanceState: Bundle?) {
        questData = arguments?.getParcelable<QuestionData>(EXTRA_PARAM_CHILD)
        // With no question, every view keeps its layout defaults.
        if (questData == null) return

        val tvType = requireView().findViewById<TextView>(R.id.tv_type)
        // Maps the topic code to a label; a code with no branch, such as 6, gives an empty label.
        tvType.text = when (questData?.topic) {
            1 -> "单选"
            2 -> "多选"
            3 -> "不定项选"
            4 -> "双项选"
            5 -> "填空"
            9 -> "阅读七选五"
            7 -> "非选择题"
            8 -> "判断正误"
            10 -> "名句名篇默写"
            11 -> "写作"

            else -> ""
        }
        val tvScore = requireView().findViewById<TextView>(R.id.tv_score)
        tvScore.text = "分数:${questData?.question_score ?: ""}"

        // The style lets images shrink to the WebView width. The '#' is escaped because loadData
        // treats the text as a data URL, where a raw '#' would start a fragment and cut off the
        // rest.
        val content = questData?.question_content?.replace("<img", "<img style=max-width:100%;height:auto")
            ?.replace("#", "%23")
        // 加载内容
        val webviewQuestion = requireView().findViewById<WebView>(R.id.webview_question)
        webviewQuestion
            .loadData(content ?: "", "text/html", "utf-8")

        // Clearing first keeps a repeated initView from adding the options twice.
        itemList.clear()

        //单选 || 多选 || 不定项选 || 双项选 || 阅读七选五
        if (questData?.topic == 1
            || questData?.topic == 2 ||
            questData?.topic == 3 ||
            questData?.topic == 4 ||
            questData?.topic == 9
        ) {
            //单选需要初始化所有选项
            itemList.add(SelectQuestionBean("A", questData?.user_answer?.contains("A") == true))
            // Like A, each option is checked when its letter appears anywhere in user_answer; "AC"
            // starts A and C checked and B and D unchecked.
            itemList.add(SelectQuestionBean("B", questData?.user_answer?.contains("B") == true))
            itemList.add(SelectQuestionBean("C", questData?.user_answer?.contains("C") == true))
            itemList.add(SelectQuestionBean("D", questData?.user_answer?.contains("D") == true))

            //阅读七选五
            if (questData?.topic == 9) {
                // Only topic 9 gets the three extra options, seven in all.
                itemList.add(SelectQuestionBean("E", questData?.user_answer?.contains("E") == true))
                itemList.add(SelectQuestionBean("F", questData?.user_answer?.contains("F") == true))
                itemList.add(SelectQuestionBean("G", questData?.user_answer?.contains("G") == true))
            }

            // Must run after itemList is filled, because updateRv hands that list to the adapter.
            updateRv()
            setViewVisibilityV_G(requireView().findViewById<RecyclerView>(R.id.rv_answer), true)
        } else {
            setViewVisibilityV_G(requireView().findViewById<RecyclerView>(R.id.rv_answer), false)
        }

        // 答案和解析（不是做题模式时）
        if (viewModel.type == viewModel.TYPE_DO || viewModel.type == viewModel.TYPE_CONTINUE_DO) {
            // In do and continue-do modes nothing of the answer or explanation is loaded, and the
            // section stays hidden.
            setViewVisibilityV_G(requireView().findViewById<LinearLayout>(R.id.ll_question_analysize), false)
        } else {
            // Answer and explanation get the same image and '#' handling as the question text, and
            // are loaded now even when shown later.
            val questionAnswer = questData?.question_answer ?: ""
            // 加载内容
            val answer = questionAnswer.replace("<img", "<img style=max-width:100%;height:auto").replace("#", "%23")
            val webviewQuestionAnswer = requireView().findViewById<WebView>(R.id.webview_question_answer)
            webviewQuestionAnswer
                .loadData(answer, "text/html", "utf-8")


            val explain = questData?.question_explain?.replace("<img", "<img style=max-width:100%;height:auto")
                ?.replace("#", "%23") ?: ""
            // 加载内容
            val webviewQuestionAnalysize = requireView().findViewById<WebView>(R.id.webview_question_analysize)
            webviewQuestionAnalysize
                .loadData(explain, "text/html", "utf-8")

            // 答案解析(重做模式下先隐藏，点击答案后再显示解析)
            setViewVisibilityV_G(requireView().findViewById<LinearLayout>(R.id.ll_question_analysize), viewModel.type != viewModel.TYPE_RE_DO)

            // 是重做模式且不是选择题时显示查看按钮  选择题点选后直接显示答案
            setViewVisibilityV_G(requireView().findViewById<TextView>(R.id.tv_query), viewModel.type == viewModel.TYPE_RE_DO && questData?.topic != 1 && questData?.topic != 2 &&
                    questData?.topic != 3 &&
                    questData?.topic != 4 &&
                    questData?.topic != 9)

            // Query-analysis mode hides the options that the choice branch above had made visible.
            if (viewModel.type == viewModel.TYPE_QUERY_ANALYSIZE) {
                setViewVisibilityV_G(requireView().findViewById<RecyclerView>(R.id.rv_answer), false)//不显示选项
            }
        }
    }

    /**
     * The button is visible only in redo mode for non-choice questions, and a tap just reveals the
     * analysis.
     */
    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_query).setOnClickListener { view ->
            setViewVisibilityV_G(requireView().findViewById<LinearLayout>(R.id.ll_question_analysize), true)
        }
    }

    private fun updateRv() {
        val rvAnswer = requireView().findViewById<RecyclerView>(R.id.rv_answer)
        rvAnswer.layoutManager = LinearLayoutManager(requireContext())
        // questData is non-null here because initView returns before calling this method when it
        // is null. The two flags are always opposite, based on TYPE_ANSWER_ANALYSIZE.
        val adapter =
            AnswerItemAdapter(questData!!.user_answer ?: "", questData!!.question_answer ?: "", viewModel.type == viewModel.TYPE_ANSWER_ANALYSIZE, viewModel.type != viewModel.TYPE_ANSWER_ANALYSIZE)

        requireView().findViewById<RecyclerView>(R.id.rv_answer).adapter = adapter
        // 设置RecyclerView自身不能滚动
        requireView().findViewById<RecyclerView>(R.id.rv_answer).setNestedScrollingEnabled(false)
        adapter.setmData(itemList)

        // Adds the decoration only once, so calling updateRv again does not stack decorations.
        if (requireView().findViewById<RecyclerView>(R.id.rv_answer).itemDecorationCount == 0) {
            // 第一次初始化才设置分割线
            requireView().findViewById<RecyclerView>(R.id.rv_answer)
                .addItemDecoration(object : RecyclerView.ItemDecoration() {})
        }// 单选多选题目选项


        adapter.setOnItemClickListener { view, item, position ->
            // 查答案解析模式不能触发点击事件
            if (viewModel.type == viewModel.TYPE_ANSWER_ANALYSIZE || viewModel.type == viewModel.TYPE_QUERY_ANALYSIZE) {
                // The two analysis modes are view-only, so clicks change nothing.
                return@setOnItemClickListener
            }

            // 只可以选择一个
            if (questData?.topic == 1) {
                // Single choice: A checked and C tapped clears A, checks C and sets user_answer to
                // "C"; tapping C again leaves nothing checked and sets user_answer to "".
                val checkData = itemList.firstOrNull {
                    it.isCheck
                }
                checkData?.isCheck = false
                if (checkData?.item != item.item) {
                    itemList[position].isCheck = !itemList[position].isCheck
                }

                // 赋值
                questData?.user_answer = if ((item.item == questData?.user_answer)) "" else item.item
            } else if (questData?.topic == 2 || questData?.topic == 3) {
                // Multiple and indefinite choice allow any number of picks.
                limitCheck(item, -1)
            } else if (questData?.topic == 4) {
                // Double choice allows at most two letters.
                limitCheck(item, 2)
            } else if (questData?.topic == 9) {
                // Topic 9 allows at most five letters.
                limitCheck(item, 5)
            }
            // 重做模式显示解析
            if (viewModel.type == viewModel.TYPE_RE_DO) {
                // In redo mode the first tap switches the adapter to analysis with the new answer
                // and reveals the explanation.
                adapter.isAnalysize = true
                adapter.userAnswer = questData?.user_answer ?: ""
                setViewVisibilityV_G(requireView().findViewById<LinearLayout>(R.id.ll_question_analysize), true)
            }
            // 更新数据
            viewModel.changeAnswer(questData!!)
            // Redraws every row, since a single tap can change two of them.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 有限制的选择
     *
     * @param bean  被选中的数据
     * @param limit 最多可以选择多少个
     * 如果limit = -1标识有无限个
     */
    fun limitCheck(bean: SelectQuestionBean, limit: Int) {
        // Substring test; each option letter is one character.
        val isContain = questData?.user_answer?.contains(bean.item) == true
        if (!isContain) {
            // Length equals the number of picked letters. With limit 2 and "AB", tapping C returns
            // here, so neither the answer nor isCheck changes.
            if (limit != -1 && (questData?.user_answer?.length ?: 0) >= limit) {
                return
            }
            // Letters are added in tap order, so the answer can read "CA".
            questData?.user_answer = (questData?.user_answer ?: "") + bean.item
        } else {
            // Removing the letter unpicks the option.
            questData?.user_answer = questData?.user_answer?.replace(bean.item, "")
        }
        // Reached only when the limit did not reject the pick, so the flag matches user_answer.
        bean.isCheck = !isContain
    }
}

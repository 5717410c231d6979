/*
 * Contract between the paper-correcting presenter and its views. It has a base view type, a screen
 * view that gets details and walks the submit, comment and close steps, and a child view for each
 * page. Both extend IDoCorrectPaper, so one presenter typed against it can serve either.
 */
package com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean

interface DoCorrectPaperContract {


    interface IDoCorrectPaper: IBaseView{

    }

    interface DoCorrectPaperView: IDoCorrectPaper{

        /**
         * other_answer is shared by all pages, and list holds one bean per page.
         */
        fun getPaperDetail(other_answer: ArrayList<String>,list: ArrayList<TeachCorrectPaperDetailBean>)

        /**
         * Called after the whole paper is submitted. The activity fetches the comment next.
         */
        fun submitAllPaperSuccess()

        fun getPaperComment(comment: String)

        fun submitPaperCommentSuccess()

    }

    interface DoCorrectPaperChildView: IDoCorrectPaper{

        /**
         * 提交当前页面成功，是否自动跳转下一页面
         */
        fun submitCorrectPaperSuccess(submit: String)

        /**
         * 设置是否忽略显示多余题目
         */
        fun isIgnoreQuest(ignore: Boolean)

    }
}

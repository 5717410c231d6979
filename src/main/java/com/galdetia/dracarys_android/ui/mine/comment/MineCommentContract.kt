/*
 * Groups the comment screens' view callbacks; both views extend IComment, an IBaseView, so
 * presenters can target either.
 */
package com.galdetia.dracarys_android.ui.mine.comment

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.CommentBean

interface MineCommentContract {
    interface IComment : IBaseView

    interface CommentListView : IComment {
        fun getCommentList(list: ArrayList<CommentBean>)
    }

    interface WriteCommentView : IComment {
        fun submitCommentSuccess()
    }
}

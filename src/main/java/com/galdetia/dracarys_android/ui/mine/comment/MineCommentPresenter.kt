/*
 * Makes the network calls for both comment screens. loadComments fetches the rows for one tab type
 * and pushes them to the list view. submitComment checks the rating and text, then posts them.
 * Failures from either call are shown through view().showMessage, and the view's lifecycle is
 * passed along with each request. Each success callback casts view() to the contract interface its
 * screen implements, so the list call is made from a CommentListView and the submit call from a
 * WriteCommentView.
 */
package com.galdetia.dracarys_android.ui.mine.comment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.CommentBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

/**
 * desc   :  评论--Presenter
 */

class MineCommentPresenter : BasePresenter<MineCommentContract.IComment>() {

    /**
     * The type is appended as a path segment; for example, type 1 requests the list URL followed
     * by "/1".
     */
    fun loadComments(type: Int) {
        HttpProxy.proxy?.getNoParams(
            HttpUrl.URL_AMBITION_EVALUATE_List + "/" + type,
            object :
                CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // Reads the response's "list" array into CommentBean objects; the TypeToken
                    // keeps the generic ArrayList type for Gson.
                    val list = Gson().fromJson<ArrayList<CommentBean>>(
                        result?.getJSONArray("list").toString(),
                        object : TypeToken<ArrayList<CommentBean>>() {}.type
                    )
                    (view() as MineCommentContract.CommentListView).getCommentList(list)
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg?:"")
                }
            },
            object : TypeReference<JSONObject>() {}.type, view()?.getLifeCycycle()
        )
    }

    fun submitComment(id: Int?, evaluate: String?, stars: Int?) {
        // A null stars means no rating button was checked, so nothing is sent and the user is
        // asked to choose a rating.
        if (stars == null) {
            view()?.showMessage("请选择满意程度")
            return
        }
        // Rejects text that is null, empty or only whitespace, such as "   ".
        if (evaluate.isNullOrEmpty() or evaluate.isNullOrBlank()) {
            view()?.showMessage("请填写评价内容")
            return
        }
        // The body carries the order id, the text and a stars value from -2 to 2 as mapped by
        // WriteCommentActivity.
        HttpProxy.proxy?.post(
            HttpUrl.URL_AMBITION_EVALUATE_SUBMIT,
            hashMapOf<String, Any>("id" to id!!, "evaluate" to evaluate!!, "stars" to stars),
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    (view() as MineCommentContract.WriteCommentView).submitCommentSuccess()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg?:"")
                }

            },
            object : TypeReference<JSONObject>() {}.type, view()?.getLifeCycycle()
        )

    }
}

/*
 * Loads the current user's corrected papers page by page and posts an edited final comment for one
 * paper, reporting results through MineCorrectPaperView. Refresh and load-more share pageNum. It
 * is changed before the request and moved back when a load-more fails or returns nothing.
 * correctPaperList keeps every page loaded since the last successful refresh.
 */
package com.galdetia.dracarys_android.ui.teach.correct.mine_correct

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.TeachMineCorrectBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONObject

class MineCorrectPaperPresenter : BasePresenter<MineCorrectPaperView>() {

    /**
     * 1-based page sent as "page"; after a load settles it equals the last page that returned
     * data.
     */
    var pageNum=1

    var pageLimit=10

    /**
     * The same list instance is handed to the view on each load, so the view sees it grow or be
     * cleared.
     */
    var correctPaperList= ArrayList<TeachMineCorrectBean>()

    /**
     * A refresh restarts at page 1 and, once it answers, drops the accumulated list. A load-more
     * requests the next page and appends to it.
     */
    fun loadMineCorrectPaper(isRefresh:Boolean,begin:String,end:String) {

        if(isRefresh){
            pageNum=1
        }else{
            pageNum++
        }
        // Example: after two pages, a load-more sends page 3 with limit 10; if page 3 comes back
        // empty, pageNum returns to 2 and the list is left unchanged.
        HttpProxy.proxy?.get(HttpUrl.URL_CORRECT_MY_LIST,hashMapOf("timeBegin" to begin,"timeEnd" to end,
            "page" to pageNum,
            "limit" to pageLimit
        ),object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                result?.apply {
                    view()?.abortRefreshAnim(isRefresh)
                    val jsonArray=getJSONArray("list")
                    val list=Gson().fromJson<ArrayList<TeachMineCorrectBean>>(jsonArray.toString(),object :
                        TypeToken<ArrayList<TeachMineCorrectBean>>() {}.type)
                    if(!isRefresh){
                        if(list.isNullOrEmpty()){
                            pageNum--
                            view()?.showMessage("到底部了，亲!")
                            return
                        }
                    }
                    // Clearing only once a refresh succeeds keeps the old rows in place if the
                    // refresh fails.
                    if(isRefresh) correctPaperList.clear()
                    correctPaperList.addAll(list?: ArrayList())
                    view()?.getMineCorrectPaperList(correctPaperList)
                }
            }

            override fun onFail(msg: String?) {
                // Undo the increment so the next load-more asks for the same page again; a refresh
                // has already reset to 1.
                if(!isRefresh){
                    pageNum--
                }
                view()?.abortRefreshAnim(isRefresh)
                view()?.showMessage(msg?:"")
            }
        }, object : TypeReference<JSONObject>() {}.type,this.view()?.getLifeCycycle())
    }

    fun submitPaperLastComment(user_paper_id:String?,comment:String){
        // A null or empty id shows a message and sends no request.
        if(user_paper_id.isNullOrEmpty()){
            view()?.showMessage("试卷ID不能为空!")
            return
        }
        HttpProxy.proxy?.post(HttpUrl.URL_CORRECT_EVALUATE,hashMapOf("user_paper_id" to user_paper_id,
            "paper_comment" to comment
        ),object : CallBackImp<JSONObject>(){

            override fun onSuccess(result: JSONObject?) {
                view()?.showMessage("修改成功")
                view()?.submitPaperCommentSuccess()
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }

        },object : TypeReference<JSONObject>() {}.type,this.view()?.getLifeCycycle())
    }

}

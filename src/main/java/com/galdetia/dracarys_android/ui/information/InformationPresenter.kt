/*
 * Fetches news categories, paged news lists and single news details, and posts likes and
 * collections, handing each result to the current view cast to the matching contract
 * sub-interface. Each method sends one request through HttpProxy.proxy with a CallBackImp. On
 * success it parses either the "list" array or the whole response with Gson; on failure it shows
 * the message on the view. pageNum, pageLimit and newsList are shared across getNewsList calls, so
 * a refresh has to run first to reset them, and each load-more builds on the list gathered since
 * then.
 */
package com.galdetia.dracarys_android.ui.information

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.NewsCategoryBean
import com.galdetia.dracarys_android.bean.NewsInfoBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class InformationPresenter : BasePresenter<InformationContract.IInfoView>() {
    /**
     * Page sent with the next list request: reset to 1 on refresh, raised before each load-more,
     * and lowered again when that load-more fails or returns nothing.
     */
    var pageNum = 1
    var pageLimit = 10
    /**
     * Holds every page loaded since the last refresh; the view always gets this whole list, so
     * after pages 1 and 2 of 10 items it receives 20.
     */
    var newsList = arrayListOf<NewsInfoBean>()
    //获取资讯分类
     fun getNewsCategory(){
        // If proxy is null the safe call skips the request, so neither callback runs and the view
        // is never told.
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_NEWS_CATEGORY,object :CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                 // A null result makes the null array print as "null", which Gson turns into null,
                 // hence the empty-list fallback; a response without "list" makes getJSONArray
                 // throw instead.
                 val list = Gson().fromJson<ArrayList<NewsCategoryBean>>(
                     result?.getJSONArray("list").toString(),
                     object : TypeToken<ArrayList<NewsCategoryBean>>() {}.type
                )
                (view() as InformationContract.InfoMainView?)?.getNewsCategoryResult(list ?: arrayListOf())
            }
            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }

        },object :TypeReference<JSONObject>(){}.type, view()?.lifeCycycle)
    }
    /**
     *
     * @param isRefresh true刷新 false加载更多
     */
    fun getNewsList(category_id: Int,title:String,isRefresh:Boolean){
        // The page changes before the request is built, so the map below already carries the new
        // page number.
        if(isRefresh){
            pageNum = 1
            newsList.clear()
        }else{
            pageNum++
        }
        HttpProxy.proxy?.get(HttpUrl.URL_NEWS_LIST,
            hashMapOf("category_id" to category_id,
                "title" to title,
                "page" to pageNum,
                "limit" to pageLimit
            ),object :CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    (view() as InformationContract.InfoListView?)?.let { it.abortRefreshAnim(isRefresh) }
                    val infoList = Gson().fromJson<ArrayList<NewsInfoBean>>(
                        result?.getJSONArray("list").toString(),
                        object : TypeToken<ArrayList<NewsInfoBean>>() {}.type
                    )
                    //加载更多没有数据时回退页码
                    if(isRefresh.not() && infoList.isNullOrEmpty()){
                        // For example, if page 3 comes back empty, pageNum returns to 2, so the
                        // next load-more asks for page 3 again.
                        pageNum--

                    }
                    // Appended after the check, so an empty page leaves newsList as it was and the
                    // view gets the same list again.
                    newsList.addAll(infoList?: arrayListOf())
                    (view() as InformationContract.InfoListView?)?.getNewsInfoListResult(newsList)
                }

                override fun onFail(msg: String?) {
                    // Only load-more rolls back; a failed refresh stays on page 1 with newsList
                    // already cleared.
                    if(isRefresh.not()){
                        pageNum--
                    }
                    (view() as InformationContract.InfoListView?)?.let { it.abortRefreshAnim(isRefresh) }
                    view()?.showMessage(msg?:"")
                }

            },object :TypeReference<JSONObject>(){}.type, view()?.lifeCycycle)
    }
    /**
     * 资讯详情
     */
    fun getNewsDetail(new_id:Int){
        HttpProxy.proxy?.get(HttpUrl.URL_NEWS_DETAIL,
            hashMapOf("new_id" to new_id),object :CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // The whole response object is mapped to one NewsInfoBean rather than a "list"
                    // field.
                    val bean = Gson().fromJson<NewsInfoBean>(
                        result.toString(),
                        NewsInfoBean::class.java)
                    (view() as InformationContract.InfoDetailView?)?.getNewsDeatilResult( bean)
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg?:"")
                }

            },object :TypeReference<JSONObject>(){}.type, view()?.lifeCycycle)
    }
    /**
     * 点赞
     */
    fun  doLikes( new_id: Int){
        // The response body is ignored; any success only notifies the detail view.
        HttpProxy.proxy?.post(HttpUrl.URL_THUMBS, hashMapOf("new_id" to new_id),
            object :CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    (view() as InformationContract.InfoDetailView?)?.doLikesSuccess()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg?:"")
                }

            },object :TypeReference<JSONObject>(){}.type, view()?.lifeCycycle)
    }
    /**
     * 收藏
     */
    fun  doCollections( new_id: Int){
        HttpProxy.proxy?.post(HttpUrl.URL_COLLECTION, hashMapOf("new_id" to new_id),
            object :CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    (view() as InformationContract.InfoDetailView?)?.doCollectionSuccess()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg?:"")
                }

            },object :TypeReference<JSONObject>(){}.type, view()?.lifeCycycle)
    }
}

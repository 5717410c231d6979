/*
 * Sends forum HTTP requests through HttpProxy and hands the parsed results to the attached view,
 * casting view() to the view interface each call reports to. Each request passes a JSONObject type
 * token and the view's lifeCycycle to the proxy, and every failure goes to showMessage.
 * loadForumList keeps paging state across calls in pageNum and forumList. A refresh resets to page
 * 1 and clears the list, a load-more moves forward one page, and a failed or empty page moves it
 * back. forumList therefore holds every page loaded since the last refresh and is sent whole to
 * the view each time.
 */
package com.galdetia.dracarys_android.ui.forum

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.ForumBean
import com.galdetia.dracarys_android.bean.ForumCategoryBean
import com.galdetia.dracarys_android.bean.ForumDetailBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class ForumPresenter:BasePresenter<ForumContract.IForum>(){

     /**
      * The page number of the most recent request, starting at 1. Non-refresh loads move it before
      * the request is sent.
      */
     var pageNum=1
     var pageLimit=10
     /**
      * Collects every page since the last refresh. The same instance is passed to the view on each
      * load.
      */
     var forumList=ArrayList<ForumBean>()


    fun loadForumCategory(){

        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_FORUM_CATEGORYD, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {

                // The category array is read as a string under "list" and parsed by Gson into
                // beans.
                val list:ArrayList<ForumCategoryBean> =Gson().fromJson(result?.getString("list").toString(),object :TypeToken<ArrayList<ForumCategoryBean>>(){}.type)

                // Names are added in the same order as list, so index i here matches list[i]. A
                // null name becomes an empty string so those positions stay aligned.
                val categoryStrList=ArrayList<String>()
                list.forEach{

                    categoryStrList.add(it.category_name?:"")
                }

                (view() as ForumContract.ICategoryView?)?.getForumCatogryList(categoryStrList,list)

            }
            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }

        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)

    }

    /**
     * Paging example: a refresh sends page 1. A load-more then sends page 2. If page 2 comes back
     * empty, pageNum returns to 1, so the next load-more asks for page 2 again.
     */
    fun loadForumList(forum_category_id:Int?=null,keyword:String?=null,isRefresh:Boolean,user_id:Int?=null){

        val map=HashMap<String,Any>()
        if (isRefresh){
            pageNum=1
            forumList.clear()
        }else{
            pageNum++
        }

        // page and limit are always sent. The three filters are added only when they are non-null.
        map["page"]=pageNum
        map["limit"]=pageLimit
        if (forum_category_id!=null)map["forum_category_id"]=forum_category_id
        if (keyword!=null)map["keyword"]=keyword
        if (user_id!=null)map["user_id"]=user_id

        HttpProxy.getProxy()?.get(HttpUrl.URL_FORUM_LIST,map, object : CallBackImp<JSONObject>() {

            override fun onSuccess(result: JSONObject?) {

                (view() as ForumContract.ForumListView?)?.abortRefreshAnim(isRefresh)

                // The array under "list" is serialised back to text so Gson can map it onto
                // ForumBean.
                val list:ArrayList<ForumBean>? = Gson().fromJson(result?.getJSONArray("list").toString(),object :
                        TypeToken<ArrayList<ForumBean>>(){}.type)

                // an empty load-more page rolls the page number back
                if (!isRefresh){
                    if (list==null||list.isEmpty())pageNum--
                }
                // On a refresh, the list was already cleared before the request, so this leaves
                // only page 1 in it.
                forumList.addAll(list?: ArrayList())

                (view() as ForumContract.ForumListView?)?.getForumList(forumList)

            }

            override fun onFail(msg: String?) {

                // Undoes the increment made before the request, so a retry asks for the same page.
                if (!isRefresh)pageNum--
                (view() as ForumContract.ForumListView?)?.abortRefreshAnim(isRefresh)
                view()?.showMessage(msg?:"")
            }

        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    fun dolikes(forum_discuss_id:Int){

        // The id is sent as a string here, while loadForumDetail sends it as an Int.
        val map= hashMapOf<String,Any>("forum_discuss_id" to "$forum_discuss_id")
        HttpProxy.getProxy()?.post(HttpUrl.URL_FORUM_LIKES,map, object : CallBackImp<JSONObject>() {

            override fun onSuccess(result: JSONObject?) {

                (view() as ForumContract.ILikesView?)?.doLikesSuccess()
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }

        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)

    }

    fun loadForumDetail(forum_discuss_id:Int){


        HttpProxy.getProxy()?.get(HttpUrl.URL_FORUM_DETAIL,hashMapOf("forum_discuss_id" to forum_discuss_id), object : CallBackImp<JSONObject>() {

            override fun onSuccess(result: JSONObject?) {

                // The whole response object, not a nested field, is mapped onto ForumDetailBean.
                val bean:ForumDetailBean=Gson().fromJson(result.toString(),ForumDetailBean::class.java)

                (view() as ForumContract.ForumDetailView?)?.getForumDetail(bean)

            }

            override fun onFail(msg: String?) {

                view()?.showMessage(msg?:"")
            }

        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    /**
     * isPost chooses between a new post and a reply. A post needs a category id plus either text
     * or images. A reply needs a parent id and non-blank text. A missing id returns silently
     * without any message.
     */
    fun postForum(forum_category_id:Int?=null,content:String?=null,images:ArrayList<String>?=null,forum_discuss_parent_id:Int?=null,isPost:Boolean){
        if (isPost){
            if (forum_category_id==null)return
            // Whitespace-only content counts as empty. For example, "  " with one image still
            // posts.
            if (content?.trim().isNullOrEmpty()){
                if (images.isNullOrEmpty()){
                    view()?.showMessage("请填写要发表的内容！")
                    return
                }

            }
        }else{
            if (forum_discuss_parent_id==null)return
            if (content?.trim().isNullOrEmpty()){
                view()?.showMessage("请填写要发表的评论!")
                return
            }
        }
        // Only non-null fields are sent, and content is sent untrimmed.
        val map=HashMap<String,Any>()
        if (forum_category_id!=null)map["forum_category_id"]=forum_category_id
        if (content!=null)map["content"]=content
        if (images!=null)map["images"]=images
        if (forum_discuss_parent_id!=null)map["forum_discuss_parent_id"]=forum_discuss_parent_id

        HttpProxy.getProxy()?.post(HttpUrl.URL_FORUM_POST,map, object : CallBackImp<JSONObject>() {

            override fun onSuccess(result: JSONObject?) {

                // The success message is shown only for new posts, but postForumSuccess is called
                // for replies too.
                if (isPost) view()?.showMessage("发帖成功!")
                (view() as ForumContract.IPostView?)?.postForumSuccess()
            }

            override fun onFail(msg: String?) {

                view()?.showMessage(msg?:"")
            }

        }, object : TypeReference<JSONObject>() {}.type,view()?.lifeCycycle)
    }

    fun subscribeForum(be_subscribe:String){
        HttpProxy.getProxy()?.post(HttpUrl.URL_FORUM_SUBSCRIBE,hashMapOf<String,Any>("be_subscribe" to be_subscribe), object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                (view() as ForumContract.ForumHomePage?)?.subscribeSuccess(result?.optString("subscribe") == "1")
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }
}

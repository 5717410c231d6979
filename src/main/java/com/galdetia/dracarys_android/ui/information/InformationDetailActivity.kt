/*
 * Shows one news item, fetched by id through InformationPresenter, and lets the user like, collect
 * or share it. The companion launcher passes the id as an Intent extra. initView sizes the header
 * image and requests the detail, and getNewsDeatilResult fills the views and caches the bean. Like
 * and collect clicks send the cached new_id to the presenter. The success callbacks then flip the
 * local flags, icons and like count, which needs the bean to be loaded first.
 */
package com.galdetia.dracarys_android.ui.information

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.commonlib.widget.toast.ToastUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.NewsInfoBean
import com.galdetia.dracarys_android.ui.information.InformationContract.IInfoView
import com.galdetia.dracarys_android.ui.information.InformationContract.InfoDetailView
import com.galdetia.dracarys_android.wxutils.ShareUtils
import kotlinx.android.synthetic.main.activity_information_detail.*

class InformationDetailActivity : BasePActivity<InformationPresenter, IInfoView>(), InfoDetailView,
    View.OnClickListener {

    companion object {

        /**
         * Key for the Int extra; initView reads it back with -1 as the default.
         */
        val PARAM_ID = "param_id"

        fun toInformationDetailActivity(context: Context, id: Int) {
            var intent: Intent = Intent(context, InformationDetailActivity::class.java)
            intent.putExtra(PARAM_ID, id)

            context.startActivity(intent)
        }
    }

    // Set from the loaded bean, then toggled by each success callback, not re-read from the
    // server.
    var isLikes = false

    var isCollections = false

    var id: Int? = null
    // Null until getNewsDeatilResult runs; onClick reads new_id from it and doLikesSuccess changes
    // its thumbs_num.
    var bean: NewsInfoBean? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_information_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra gives -1, which is still passed to getNewsDetail.
        id = intent.getIntExtra(PARAM_ID, -1)

        var params = iv_info.layoutParams

        // Leaves a 15dp margin on each side and keeps a 3:2 ratio; for example, a 1080px screen
        // with 45px margins gives 990 by 660.
        params.width = ScreenUtil.getScreenWidth(this) - resources.getDimensionPixelSize(R.dimen.dp_15) * 2
        params.height = (params.width * 0.6666667f).toInt()

        iv_info.layoutParams = params

        getPresenter()?.getNewsDetail(id!!)
    }

    override fun bindListener() {
        iv_back.setOnClickListener(this)
        iv_share.setOnClickListener(this)

        iv_collection.setOnClickListener(this)

        iv_likes.setOnClickListener(this)
        ll_likes.setOnClickListener(this)
    }

    override fun getNewsDeatilResult(bean: NewsInfoBean) {
        this.bean = bean
        ImageLoader.setImageWithCorner(bean.head_pic, iv_info, 10f)
        tv_title.text = bean.title ?: ""
        tv_time.text = bean.use_time ?: ""
        // An inline max-width style is added to each <img tag so pictures fit the WebView width;
        // null content loads an empty page.
        webview.loadDataWithBaseURL(null, bean.content?.replace("<img", "<img style=max-width:100%;height:auto") ?: "", "text/html", "utf-8", null)
        tv_likes.text = (bean.thumbs_num ?: 0).toString()
        // A non-null thumbs_id or col_id means the item is already liked or collected.
        isLikes = (bean.thumbs_id != null)
        isCollections = (bean.col_id != null)

        when {
            isLikes -> {
                iv_likes.setImageResource(R.drawable.ic_likes)
                iv_likes2.setImageResource(R.drawable.ic_likes)
            }
            !isLikes -> {
                iv_likes.setImageResource(R.drawable.ic_unlikes)
                iv_likes2.setImageResource(R.drawable.ic_unlikes2)
            }
        }
        iv_collection.setImageResource(
            when {
                isCollections -> R.drawable.ic_quest_collection
                else -> R.drawable.ic_quest_uncollection
            }
        )
    }

    // Runs after the server accepts the like request, so state and count flip together. A null
    // thumbs_num counts as 0.
    override fun doLikesSuccess() {
        isLikes = !isLikes
        when {
            isLikes -> {
                iv_likes.setImageResource(R.drawable.ic_likes)
                iv_likes2.setImageResource(R.drawable.ic_likes)
                // Starting from 5, a like shows 6 and a later unlike brings it back to 5.
                bean!!.thumbs_num = (bean!!.thumbs_num ?: 0) + 1
                tv_likes.text = bean!!.thumbs_num.toString()
            }
            !isLikes -> {
                iv_likes.setImageResource(R.drawable.ic_unlikes)
                iv_likes2.setImageResource(R.drawable.ic_unlikes2)
                bean!!.thumbs_num = (bean!!.thumbs_num ?: 0) - 1
                tv_likes.text = bean!!.thumbs_num.toString()
            }
        }
    }

    override fun doCollectionSuccess() {
        // Only local state and the icon change here; the detail is not fetched again.
        isCollections = !isCollections

        when {
            isCollections -> {
                ToastUtil.showBlack(this, "收藏成功")
                iv_collection.setImageResource(R.drawable.ic_quest_collection)
            }
            !isCollections -> {
                ToastUtil.showBlack(this, "取消收藏成功")
                iv_collection.setImageResource(R.drawable.ic_quest_uncollection)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            iv_back.id -> {
                finish()
            }
            iv_share.id -> {
                ShareUtils.getInstance().shareApp(this, lifecycle)
            }
            iv_collection.id -> {
                // Nothing is sent before the detail loads or when new_id is null.
                bean?.new_id?.let {
                    // 收藏
                    getPresenter()?.doCollections(it)
                }
            }

            // The row and the icon send the same like request; iv_likes2 has no listener.
            ll_likes.id, iv_likes.id -> {
                // 点赞
                bean?.new_id?.let {
                    getPresenter()?.doLikes(it)
                }
            }
        }
    }

}

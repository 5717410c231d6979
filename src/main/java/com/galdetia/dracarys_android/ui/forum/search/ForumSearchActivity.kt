/*
 * Lets the user search forum posts by keyword and act on the results in a list. Typed text is
 * mirrored into keyWord. The keyboard search action, the search button, pull-to-refresh,
 * load-more, a successful like and a return from the detail screen each call loadData, which
 * passes keyWord and a refresh flag to the presenter's loadForumList. The presenter answers
 * through getForumList with the rows to show, and through abortRefreshAnim to stop the matching
 * animation. Item and comment clicks open the detail screen for a result, and its return triggers
 * a reload.
 */
package com.galdetia.dracarys_android.ui.forum.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ForumBean
import com.galdetia.dracarys_android.ui.forum.ForumAdapter
import com.galdetia.dracarys_android.ui.forum.ForumContract
import com.galdetia.dracarys_android.ui.forum.ForumPresenter
import com.galdetia.dracarys_android.ui.forum.detail.ForumDetailActivity
import com.galdetia.dracarys_android.wxutils.ShareUtils

/**
 * 论坛搜索页面
 */
class ForumSearchActivity : BasePActivity<ForumPresenter, ForumContract.IForum>(),
    ForumContract.ForumListView {
    /**
     * Created once with the activity; bindListener wires its callbacks and getForumList feeds it
     * rows.
     */
    var adapter = ForumAdapter()
    /**
     * Request code passed to the detail screen; onActivityResult does not check it and reloads for
     * any result.
     */
    val CODE_REQUEST_TO_DETAIL: Int = 65553
    /**
     * Current search text, kept in step with the field by afterTextChanged; it starts empty, so
     * the first load in initView sends an empty keyword.
     */
    var keyWord: String = ""

    override fun getLayoutID(): Int {
        return R.layout.activity_forum_search
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Returning true consumes every editor action, but only the search action loads and hides
        // the keyboard.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadData()
                SystemUi.hideKeyBoard(v)
            }
            true
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is stored as an empty string, so keyWord never holds null.
                keyWord = s?.toString() ?: ""
            }

        })

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            LinearItemDecoration(
                0f,
                15f,
                false
            )
        )
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Pull-down reloads from the start with isRefresh true, and pull-up asks for more with
        // isRefresh false; abortRefreshAnim later ends whichever animation matches.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData(true)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadData(false)
        }

        loadData()
    }

    /**
     * With no argument isRefresh is true, so every plain loadData() call is a refresh with the
     * current keyWord; if getPresenter() returns null nothing loads.
     */
    fun loadData(_isRefresh: Boolean? = true) {
        getPresenter()?.loadForumList(keyword = keyWord, isRefresh = _isRefresh!!)
    }

    override fun bindListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            loadData()
        }
        // A like is sent by the post's forum_discuss_id; the list reloads only after the presenter
        // reports success through doLikesSuccess.
        adapter.setLikesListener { position, item ->
            getPresenter()?.dolikes(item.forum_discuss_id!!)
        }
        adapter.setItemclickListener { position, item ->
            ForumDetailActivity.toForumDetailActivity(
                this@ForumSearchActivity,
                item.forum_discuss_id!!,
                CODE_REQUEST_TO_DETAIL
            )
        }
        adapter.setCommentListener { item ->
            ForumDetailActivity.toForumDetailActivity(
                this@ForumSearchActivity,
                item.forum_discuss_id!!,
                CODE_REQUEST_TO_DETAIL
            )
        }

        // Sharing ignores the tapped post and shares the app, passing the activity's lifecycle to
        // ShareUtils.
        adapter.setShareListener { position, item ->
            ShareUtils.getInstance().shareApp(
                this@ForumSearchActivity,
                lifecycle
            )
        }
    }

    /**
     * Exactly one of the empty view and the list is visible: an empty list shows the empty view
     * and hides the RecyclerView, and a non-empty list does the reverse.
     */
    override fun getForumList(list: ArrayList<ForumBean>) {
        findViewById<EmptyView>(R.id.view_empty).setViewVisibilityV_G(list.isEmpty())
        findViewById<RecyclerView>(R.id.rv).setViewVisibilityV_G(!list.isEmpty())
        adapter.replaceAllData(list)
    }

    override fun doLikesSuccess() {
        loadData()
    }

    override fun abortRefreshAnim(isRefresh: Boolean) {
        if (isRefresh) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    /**
     * Any returning result, whatever its request or result code, reloads the first page so that
     * changes made on the detail screen show up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadData()
    }
}

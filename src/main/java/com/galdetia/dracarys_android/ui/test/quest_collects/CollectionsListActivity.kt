/*
 * Shows a paged list of questions in either wrong-answer or collected mode, picked by an Intent
 * extra read at start-up. initView wires the ViewModel, adapter and refresh layout, then asks for
 * subjects, grades and the first page. bindListener observes the ViewModel's LiveData to fill the
 * list and the picker name lists, and to end a refresh or load-more. Taps on the sort header or on
 * the grade and subject pickers re-query the first page with the new sort or filter id, and
 * returning from a question reloads the list.
 */
package com.galdetia.dracarys_android.ui.test.quest_collects

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.ui.test.detail.QuestActivity
import kotlinx.android.synthetic.main.activity_collections_list.*

class CollectionsListActivity : BaseActivity(), View.OnClickListener {
    // Set in initView; every call goes through ?., so anything invoked before that does nothing.
    var VM: CollectionsListViewModel? = null
    lateinit var adapter: CollectionsAdapter
    // Overwritten in initView from the extra; only TYPE_WRONG is tested, so any other value,
    // including the -1 default when the extra is absent, behaves as collections mode.
    var type = TYPE_WRONG
    // Stays null until the ViewModel posts grades; the matching name list carries one extra
    // leading entry, so name index n maps to bean index n - 1.
    var classList: ArrayList<PaperClassesBean>? = null
    var classNameList: ArrayList<String>? = null
    var subjectList: ArrayList<PaperSubjectBean>? = null
    var subjectNameList: ArrayList<String>? = null
    // Starts as "desc", matching the descending arrow selected in initView; the sort header flips
    // it.
    var sortDefault = "desc"

    companion object {
        val PARAM_TYPE = "param_type"
        val TYPE_WRONG = 0
        val TYPE_COLLECTIONS = 1
        /**
         * Passed when opening QuestActivity; onActivityResult reloads the list on this code.
         */
        val CODE_REQUEST_REFRESH = 0x10010

        /**
         * The type is expected to be TYPE_WRONG or TYPE_COLLECTIONS.
         */
        fun toCollectionsListActivity(context: Context, type: Int) {
            val intent = Intent(context, CollectionsListActivity::class.java).apply {
                putExtra(PARAM_TYPE, type)
            }
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        VM = ViewModelProvider(this)[CollectionsListViewModel::class.java]
        type = intent.getIntExtra(PARAM_TYPE, -1)
        nav_view.setTitle(if (type == TYPE_WRONG) "错题本" else "收藏题目")
        adapter = CollectionsAdapter(type)
        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(
            LinearItemDecoration(
                20f,
                20f
            )
        )
        // Wrong-answer items open in re-do mode; collected items open in analysis mode.
        adapter.setListener { questionData ->
            QuestActivity.toQuestActivity(
                this,
                CODE_REQUEST_REFRESH,
                questionData,
                if (type == TYPE_WRONG) QuestActivity.TYPE_RE_DO else QuestActivity.TYPE_QUERY_ANALYSIZE
            )
        }
        rv.adapter = adapter
        iv_desc.isSelected = true
        iv_asc.isSelected = false
        tv_default_sort.isSelected = true
        VM?.getRollsSubjects(lifecycle)
        VM?.getRollsClasses(lifecycle)
        // A pull-to-refresh reloads from the start; a load-more asks for the next page.
        refreshLayout.setOnRefreshListener {
            VM?.getCollectionsList(type, lifecycle, isRefresh = true)
        }
        refreshLayout.setOnLoadMoreListener {
            VM?.getCollectionsList(type, lifecycle, isRefresh = false)
        }
        VM?.getCollectionsList(type, lifecycle, isRefresh = true)
    }

    override fun bindListener() {
        ll_default_sort.setOnClickListener(this)
        rb_classes.setOnClickListener(this)
        rb_subject.setOnClickListener(this)
        // A null or empty list shows the empty view and hides the RecyclerView.
        VM?.resultList?.observe(this) { list ->
            view_empty.setViewVisibilityV_G(list.isNullOrEmpty())
            rv.setViewVisibilityV_G(!list.isNullOrEmpty())
            adapter.replaceAllData(list)
        }
        // Element 0 holds the display names, element 1 the matching beans
        VM?.classList?.observe(this) { list ->
            list?.takeIf { it.isNotEmpty() }?.let {
                classNameList = it[0] as ArrayList<String>?
                classList = it[1] as ArrayList<PaperClassesBean>?
                classNameList?.add(0, "全部")
            }
        }
        VM?.subjectList?.observe(this) { list ->
            list?.takeIf { it.isNotEmpty() }?.let {
                subjectNameList = it[0] as ArrayList<String>?
                subjectList = it[1] as ArrayList<PaperSubjectBean>?
                subjectNameList?.add(0, "全部")
            }
        }
        VM?.errorMsg?.observe(this) { error ->
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
        // True ends a refresh; false or null ends a load-more.
        VM?.dataLoadFinish?.observe(this) { refresh ->
            if (refresh == true) {
                refreshLayout.finishRefresh()
            } else {
                refreshLayout.finishLoadMore()
            }
        }
    }

    // Clears every control's selected state first, so only the tapped one shows as active; tapping
    // a filter also clears the sort arrows.
    override fun onClick(v: View) {
        rb_subject.isChecked = false
        rb_classes.isChecked = false
        tv_default_sort.isSelected = false
        iv_asc.isSelected = false
        iv_desc.isSelected = false
        when (v.id) {
            ll_default_sort.id -> {
                tv_default_sort.isSelected = true
                tv_default_sort.isSelected = true
                // Each tap flips the order, desc to asc or asc to desc, and the arrows follow.
                sortDefault = if ("desc" == sortDefault) "asc" else "desc"
                iv_asc.isSelected = "asc" == sortDefault
                iv_desc.isSelected = "desc" == sortDefault
                VM?.getCollectionsList(type, lifecycle, sort = sortDefault, isRefresh = true)
            }
            rb_classes.id -> {
                rb_classes.isChecked = true
                // Index 0 is the prepended "全部" entry, so beans are shifted by one
                PickViewManager.showView(this, "年级", classNameList) { index, _, _ ->
                    rb_classes.text = classNameList?.get(index) ?: ""
                    // Picking index 0 sends -1 for all grades; picking index 2, for example, sends
                    // the grade_id of classList[1].
                    VM?.getCollectionsList(
                        type,
                        lifecycle,
                        grade_id = if (index > 0) classList?.get(index - 1)?.grade_id else -1,
                        isRefresh = true
                    )
                }
            }
            rb_subject.id ->{
                rb_subject.isChecked = true
                PickViewManager.showView(this, "科目", subjectNameList) { index, _, _ ->
                    rb_subject.text = subjectNameList?.get(index) ?: ""
                    // Uses the same shift by one as the grade picker, with index 0 giving -1.
                    VM?.getCollectionsList(
                        type,
                        lifecycle,
                        if (index > 0) subjectList?.get(index - 1)?.subject_id else -1,
                        isRefresh = true
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so returning by cancel also reloads with the current sort.
        if (requestCode == CODE_REQUEST_REFRESH) {
            VM?.getCollectionsList(type, lifecycle, sort = sortDefault, isRefresh = true)
        }
    }

    override fun getLayoutID() = R.layout.activity_collections_list

}

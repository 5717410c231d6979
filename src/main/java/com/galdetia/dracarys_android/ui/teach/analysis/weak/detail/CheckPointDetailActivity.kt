/*
 * Shows one check point: its name above a list of students with their question counts and score
 * rates. A caller starts the screen through toCheckPointDetailActivity, which packs seven nullable
 * filter strings into the Intent. initView wires up the RecyclerView, and loadData reads the same
 * keys back and hands them to WeakDetailPresenter. The presenter answers through getWeakDetail,
 * which sets the check point text and fills the adapter. Tapping a student row's operation opens
 * MakePaperActivity.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.KnowledgeDataBean
import com.galdetia.dracarys_android.bean.WeakDetailBean
import com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper.MakePaperActivity

import java.util.ArrayList

/**
 * 描    述：薄弱知识点 考点详细页面
 * <p>
 * ================================================
 */

class CheckPointDetailActivity : BasePActivity<WeakDetailPresenter, WeakDetailView>(),
    WeakDetailView {


    /**
     * The starter and loadData share these extra keys. If one side is renamed alone, loadData
     * reads null for that filter.
     */
    companion object {
        val PARAM_EDU_SCHOOL_ID = "param_edu_school_id"
        val PARAM_GRADUATED_ID = "param_graduated_id"
        val PARAM_SUBJECT_ID = "param_subject_id"
        val PARAM_GRADE_ID = "param_grade_id"
        val PARAM_BEGIN_TIME = "param_begin_time"
        val PARAM_END_TIME = "param_end_time"
        val PARAM_KNOWLEDGE_ID = "param_knowledge_id"

        /**
         * 考点详细
         */
        fun toCheckPointDetailActivity(
            context: Context,
            edu_school_id: String?,
            graduated_id: String?,
            subject_id: String?,
            grade_id: String?,
            begin_time: String?,
            end_time: String?,
            knowledge_id: String?,
        ) {
            // Null arguments are stored as null extras, so getStringExtra later yields null. The
            // presenter then either rejects the request or leaves that parameter out.
            val intent = Intent(context, CheckPointDetailActivity::class.java)
            intent.putExtra(PARAM_EDU_SCHOOL_ID, edu_school_id)
            intent.putExtra(PARAM_GRADUATED_ID, graduated_id)
            intent.putExtra(PARAM_SUBJECT_ID, subject_id)
            intent.putExtra(PARAM_GRADE_ID, grade_id)
            intent.putExtra(PARAM_BEGIN_TIME, begin_time)
            intent.putExtra(PARAM_END_TIME, end_time)
            intent.putExtra(PARAM_KNOWLEDGE_ID, knowledge_id)

            context.startActivity(intent)
        }
    }


    /**
     * The adapter is created with the activity, so bindListener and getWeakDetail can use it
     * without a null check.
     */
    var adapter: WeakDetailDataAdapter = WeakDetailDataAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("考点详细")

        // The list is attached before loadData runs, so the rows that getWeakDetail later supplies
        // have a view to appear in.
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_data).adapter = adapter

        loadData()
    }

    fun loadData() {
        val edu_school_id: String? = intent.getStringExtra(PARAM_EDU_SCHOOL_ID)
        val graduated_id: String? = intent.getStringExtra(PARAM_GRADUATED_ID)
        val subject_id: String? = intent.getStringExtra(PARAM_SUBJECT_ID)
        val grade_id: String? = intent.getStringExtra(PARAM_GRADE_ID)
        val begin_time: String? = intent.getStringExtra(PARAM_BEGIN_TIME)
        val end_time: String? = intent.getStringExtra(PARAM_END_TIME)
        val knowledge_id: String? = intent.getStringExtra(PARAM_KNOWLEDGE_ID)

        // presenter is nullable here, and if it is null nothing is requested and the list stays
        // empty. The presenter, not this method, checks that school, subject and grade are
        // present.
        presenter?.loadWeakDetail(
            edu_school_id,
            graduated_id,
            subject_id,
            grade_id,
            begin_time,
            end_time,
            knowledge_id
        )
    }

    override fun getWeakDetail(
        knowledgeBean: KnowledgeDataBean,
        list: ArrayList<WeakDetailBean>,
    ) {
        // check_point_desc is joined directly to the label, so a null description shows as
        // "考点名称：null".
        findViewById<TextView>(R.id.tv_checkpoint).text =
            "考点名称：" + knowledgeBean.check_point_desc

        adapter.replaceAllData(list)

    }

    /**
     * MakePaperActivity is started with no extras, and the tapped WeakDetailBean is not passed to
     * it.
     */
    override fun bindListener() {
        // a student row's operation composes a paper on this check point
        adapter.setListener { startActivity(Intent(this, MakePaperActivity::class.java)) }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_check_point_detail
    }
}

/*
 * Lists consultants filtered by province and a search keyword, and opens a consultant's detail
 * page on tap. AspirationViewModel holds the state the listeners share: city beans and their
 * display names in two parallel lists, the selected city id, and the LiveData feeding the adapter
 * and error toasts. bindListener relies on VM having been created in initView; with VM still null
 * its safe calls would register no observers. Searches and province picks both send the current
 * city id together with the search text, so the two filters stay combined.
 */
package com.galdetia.dracarys_android.ui.volunteer_report

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ConsultantBean
import com.galdetia.dracarys_android.ui.volunteer_report.detail.AspirationDetailActivity

class AspirationReportActivity : BaseActivity() {
    var adapter = AspirationAdapter()
    var VM: AspirationViewModel? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_volunteer_report
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("志愿填报")
        VM = ViewModelProvider(this).get(AspirationViewModel::class.java)
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(LinearItemDecoration(15f, 15f))
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // The first load uses no city or keyword filter; getCity fills the lists that the province
        // picker reads.
        VM?.getCity(lifecycle)
        VM?.loadConsultant(lifecycle)
    }

    override fun bindListener() {
        adapter.setOnItemClickListener { _, data, _ ->
            val bean = (data as ConsultantBean)
            val teacherName = if (bean.truename.isNullOrEmpty()) "" else
                bean.truename!![0].toString() + "老师"
            AspirationDetailActivity.toVolunteerDetailActivity(this, teacherName, bean.consultant_id
                ?: -1)
        }
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SystemUi.hideKeyBoard(v)
                VM?.loadConsultant(lifecycle, VM?.selCityId, v.text.toString())
            }
            // Returning true consumes every editor action, not only search.
            true
        }
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            SystemUi.hideKeyBoard(it)
            // Prepend a "nationwide" entry to both lists once
            if (VM?.cityList?.isNotEmpty() == true) {
                // Checking the first element stops repeated taps from inserting more than one
                // entry; the two lists must stay index-aligned because the picker's opt1 indexes
                // both.
                if (VM?.cityList?.get(0) != null) {
                    VM?.cityList?.add(0, null)
                }
            }
            if (VM?.cityStrList?.isNotEmpty() == true) {
                if (VM?.cityStrList?.get(0) != "全国") {
                    VM?.cityStrList?.add(0, "全国")
                }
            }
            PickViewManager.showView(this, "请选择省份", VM?.cityStrList) { opt1, _, _ ->
                findViewById<TextView>(R.id.tv_address).text = VM?.cityStrList?.get(opt1) ?: "全国"
                // Choosing "全国" at index 0 reads the inserted null bean, so selCityId becomes null
                // before the reload.
                VM?.selCityId = VM?.cityList?.get(opt1)?.city_id
                VM?.loadConsultant(
                    lifecycle,
                    VM?.selCityId,
                    findViewById<EditText>(R.id.et_search).text.toString()
                )
            }
        }
        VM?.apply {
            consultantList?.observe(this@AspirationReportActivity, Observer {
                if (it != null) {
                    // Null emissions are ignored, so the list keeps its previous rows.
                    adapter.replaceAllData(it)
                }
            })
            error?.observe(this@AspirationReportActivity, Observer {
                if (it != null) {
                    Toast.makeText(this@AspirationReportActivity, it, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
